/*
 * Android Parcelable.Creator for BookMeta.MOnlineBookDetailInfo: createFromParcel passes the
 * Parcel to that class's Parcel constructor, and newArray returns an all-null typed array of the
 * requested length.
 */
package com.ixlara.book.bookstore;

import android.os.Parcel;
import android.os.Parcelable;

class OnlineBookDetailCreator
  implements Parcelable.Creator<BookMeta.MOnlineBookDetailInfo>
{
  public BookMeta.MOnlineBookDetailInfo createFromParcel(Parcel paramParcel)
  {
    return new BookMeta.MOnlineBookDetailInfo(paramParcel);
  }

  public BookMeta.MOnlineBookDetailInfo[] newArray(int paramInt)
  {
    return new BookMeta.MOnlineBookDetailInfo[paramInt];
  }
}
