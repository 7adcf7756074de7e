/*
 * Android Parcelable.Creator for BookMeta.MBookSimpleInfo: createFromParcel hands the Parcel to
 * that class's Parcel constructor, and newArray returns an all-null array of the requested length.
 */
package com.ixlara.book.bookstore;

import android.os.Parcel;
import android.os.Parcelable;

class BookSimpleInfoCreator
  implements Parcelable.Creator<BookMeta.MBookSimpleInfo>
{
  public BookMeta.MBookSimpleInfo createFromParcel(Parcel paramParcel)
  {
    return new BookMeta.MBookSimpleInfo(paramParcel);
  }

  public BookMeta.MBookSimpleInfo[] newArray(int paramInt)
  {
    return new BookMeta.MBookSimpleInfo[paramInt];
  }
}
