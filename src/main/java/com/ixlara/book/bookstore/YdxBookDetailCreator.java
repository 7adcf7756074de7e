/*
 * Android Parcelable.Creator for BookMeta.MYdxBookDetailInfo: createFromParcel rebuilds an
 * instance through its Parcel constructor, and newArray gives an all-null typed array of the
 * requested length.
 */
package com.ixlara.book.bookstore;

import android.os.Parcel;
import android.os.Parcelable;

class YdxBookDetailCreator
  implements Parcelable.Creator<BookMeta.MYdxBookDetailInfo>
{
  public BookMeta.MYdxBookDetailInfo createFromParcel(Parcel paramParcel)
  {
    return new BookMeta.MYdxBookDetailInfo(paramParcel);
  }

  public BookMeta.MYdxBookDetailInfo[] newArray(int paramInt)
  {
    return new BookMeta.MYdxBookDetailInfo[paramInt];
  }
}
