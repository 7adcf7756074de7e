/*
 * Android Parcelable.Creator for BookMeta.MCnetBookSummary: createFromParcel delegates to that
 * class's Parcel constructor, and newArray gives an all-null typed array of the requested length.
 */
package com.ixlara.book.bookstore;

import android.os.Parcel;
import android.os.Parcelable;

class CnetBookSummaryCreator
  implements Parcelable.Creator<BookMeta.MCnetBookSummary>
{
  public BookMeta.MCnetBookSummary createFromParcel(Parcel paramParcel)
  {
    return new BookMeta.MCnetBookSummary(paramParcel);
  }

  public BookMeta.MCnetBookSummary[] newArray(int paramInt)
  {
    return new BookMeta.MCnetBookSummary[paramInt];
  }
}
