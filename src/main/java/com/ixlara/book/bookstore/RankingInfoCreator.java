/*
 * Android Parcelable.Creator for BookMeta.MRankingInfo: createFromParcel delegates to its Parcel
 * constructor, and newArray returns an all-null typed array of the requested length.
 */
package com.ixlara.book.bookstore;

import android.os.Parcel;
import android.os.Parcelable;

class RankingInfoCreator
  implements Parcelable.Creator<BookMeta.MRankingInfo>
{
  public BookMeta.MRankingInfo createFromParcel(Parcel paramParcel)
  {
    return new BookMeta.MRankingInfo(paramParcel);
  }

  public BookMeta.MRankingInfo[] newArray(int paramInt)
  {
    return new BookMeta.MRankingInfo[paramInt];
  }
}
