package com.ixlara.book.resstore;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for MResInfo. The fields are read by the MResInfo(Parcel) constructor, so
 * their order must match the order in which MResInfo writes them.
 */
class ResMetaCreator implements Parcelable.Creator<ResMeta.MResInfo>
{
    @Override
    public ResMeta.MResInfo createFromParcel( Parcel parcel ) 
    {
         return new ResMeta.MResInfo( parcel );
    }
    
    @Override
    public ResMeta.MResInfo[] newArray( int size )
    {
        return new ResMeta.MResInfo[size];
    }
}
