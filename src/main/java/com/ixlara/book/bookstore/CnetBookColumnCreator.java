/*
 * Android Parcelable.Creator for BookMeta.MCnetBookColumn: createFromParcel rebuilds an instance
 * through its Parcel constructor, and newArray gives an all-null typed array of the requested
 * length.
 */
package com.ixlara.book.bookstore;

import android.os.Parcel;
import android.os.Parcelable;

class CnetBookColumnCreator
  implements Parcelable.Creator<BookMeta.MCnetBookColumn>
{
  public BookMeta.MCnetBookColumn createFromParcel(Parcel paramParcel)
  {
    return new BookMeta.MCnetBookColumn(paramParcel);
  }

  public BookMeta.MCnetBookColumn[] newArray(int paramInt)
  {
    return new BookMeta.MCnetBookColumn[paramInt];
  }
}
