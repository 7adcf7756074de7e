package com.ixlara.book.bookstore;

import android.os.Parcel;

public class BookMeta {
	public static class MBookSimpleInfo { public MBookSimpleInfo(){} public MBookSimpleInfo(Parcel p){} }
	public static class MOnlineBookDetailInfo extends MBookSimpleInfo { public MOnlineBookDetailInfo(){} public MOnlineBookDetailInfo(Parcel p){} }
	public static class MYdxBookDetailInfo extends MOnlineBookDetailInfo { public MYdxBookDetailInfo(){} public MYdxBookDetailInfo(Parcel p){} }
	public static class MCmccBookDetailInfo { }
	public static class MCnetBookColumn { public MCnetBookColumn(){} public MCnetBookColumn(Parcel p){} }
	public static class MCnetBookSummary { public MCnetBookSummary(){} public MCnetBookSummary(Parcel p){} }
	public static class MRankingInfo { public MRankingInfo(){} public MRankingInfo(Parcel p){} }
}
