package com.ixlara.book.bookstore;

import java.util.List;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlara.book.adapter.BaseItemState;

/**
 * 书城数据对象: 书籍简介、在线书籍详情(移动/开放书城)、栏目、排行。
 * 各对象都可经 Parcel 在界面之间传递; 读写顺序由 writeToParcel 与 (Parcel) 构造函数共同约定。
 */
public class BookMeta {

	/**
	 * 书籍简介。列表项的类型(index)由 setItemType 设定, 供 MultiTypeAdapter 选择显示样式。
	 * bookId 为 Integer.MAX_VALUE 表示书单(合辑)入口, Integer.MAX_VALUE - 1 表示图片链接。
	 */
	public static class MBookSimpleInfo extends BaseItemState implements Parcelable {

		/**
		 * Each Parcelable class here declares its own CREATOR, so the reading side rebuilds the
		 * matching type.
		 */
		public static final Parcelable.Creator<MBookSimpleInfo> CREATOR = new BookSimpleInfoCreator();

		/** 书城内的书籍编号 */
		public long bookId;
		/** 另一书城中的编号 (开放书城书籍在移动书城的编号, 反之亦然) */
		public long extId;
		/** 书架记录编号 */
		public long uniqueId;
		/** 所属书单编号 */
		public long bookSetId;
		/** 1/2 移动书城, 3 开放书城 */
		public int onlineType = 1;
		public String name;
		/** 推荐语标题, 为空时显示 name */
		public String displayName;
		public String author;
		public String intro;
		public String category;
		public String coverUrl;
		public String bigCoverUrl;
		/** 旧封面地址, 用于读取缓存 */
		public String coverKey;
		public String status;
		public String wordCount;
		public String subtitle;
		public String publisher;
		public String providerName;
		public String format;
		public String encryptKey;
		public String tagText;
		public String rankingName;
		public String extraText;
		public String fileName;
		public int chapterCount;
		public int currentChapter;
		public long clickCount;
		public float rating;
		/** 图片高宽比 */
		public float ratio;
		public int priority;
		public long timestamp;
		public float progress;
		public int state;

		public MBookSimpleInfo() {
		}

		/**
		 * Fields are read in exactly the order writeToParcel writes them. A new field must go at
		 * the same position in both, or every later field is read wrong.
		 */
		public MBookSimpleInfo(Parcel in) {
			bookId = in.readLong();
			extId = in.readLong();
			uniqueId = in.readLong();
			bookSetId = in.readLong();
			onlineType = in.readInt();
			name = in.readString();
			displayName = in.readString();
			author = in.readString();
			intro = in.readString();
			category = in.readString();
			coverUrl = in.readString();
			bigCoverUrl = in.readString();
			coverKey = in.readString();
			status = in.readString();
			wordCount = in.readString();
			subtitle = in.readString();
			publisher = in.readString();
			providerName = in.readString();
			format = in.readString();
			encryptKey = in.readString();
			tagText = in.readString();
			rankingName = in.readString();
			extraText = in.readString();
			fileName = in.readString();
			chapterCount = in.readInt();
			currentChapter = in.readInt();
			clickCount = in.readLong();
			rating = in.readFloat();
			ratio = in.readFloat();
			priority = in.readInt();
			timestamp = in.readLong();
			progress = in.readFloat();
			state = in.readInt();
			// index and enabled belong to BaseItemState and are written last; index holds the item
			// type.
			index = in.readInt();
			// The boolean travels as an int: 1 for true, 0 for false.
			enabled = in.readInt() != 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeLong(bookId);
			out.writeLong(extId);
			out.writeLong(uniqueId);
			out.writeLong(bookSetId);
			out.writeInt(onlineType);
			out.writeString(name);
			out.writeString(displayName);
			out.writeString(author);
			out.writeString(intro);
			out.writeString(category);
			out.writeString(coverUrl);
			out.writeString(bigCoverUrl);
			out.writeString(coverKey);
			out.writeString(status);
			out.writeString(wordCount);
			out.writeString(subtitle);
			out.writeString(publisher);
			out.writeString(providerName);
			out.writeString(format);
			out.writeString(encryptKey);
			out.writeString(tagText);
			out.writeString(rankingName);
			out.writeString(extraText);
			out.writeString(fileName);
			out.writeInt(chapterCount);
			out.writeInt(currentChapter);
			out.writeLong(clickCount);
			out.writeFloat(rating);
			out.writeFloat(ratio);
			out.writeInt(priority);
			out.writeLong(timestamp);
			out.writeFloat(progress);
			out.writeInt(state);
			out.writeInt(index);
			out.writeInt(enabled ? 1 : 0);
		}

		@Override
		public int describeContents() {
			// Nothing in the parcel is a file descriptor, so this returns 0.
			return 0;
		}

		/** 列表项类型, 即 MultiTypeAdapter 的 view type */
		public void setItemType(int type) {
			// The type is stored in BaseItemState's index, so setItemType and setIndex overwrite
			// each other.
			setIndex(type);
		}

		public int getType() {
			return getIndex();
		}
	}

	/**
	 * 在线书籍详情: 章节列表(正序/倒序)、相关书籍与价格。章节和相关书籍不随 Parcel 传递。
	 */
	public static class MOnlineBookDetailInfo extends MBookSimpleInfo {

		public static final Parcelable.Creator<MOnlineBookDetailInfo> CREATOR = new OnlineBookDetailCreator();

		public List chapters;
		public List reversedChapters;
		public List relatedBooks;
		public String priceText;

		public MOnlineBookDetailInfo() {
		}

		public MOnlineBookDetailInfo(Parcel in) {
			// Base fields come first, then this class's own, so writeToParcel must call super
			// before writing priceText.
			super(in);
			priceText = in.readString();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeString(priceText);
		}
	}

	/**
	 * 开放书城(BookstoreClient)书籍详情: 订购与下载地址、购买记录。
	 */
	public static class MYdxBookDetailInfo extends MOnlineBookDetailInfo {

		public static final Parcelable.Creator<MYdxBookDetailInfo> CREATOR = new YdxBookDetailCreator();

		public String orderUrl;
		public String bookUrl;
		public String purchaseRecord;

		public MYdxBookDetailInfo() {
		}

		public MYdxBookDetailInfo(Parcel in) {
			// Read after priceText, matching the order in which writeToParcel calls super and then
			// writes these three.
			super(in);
			orderUrl = in.readString();
			bookUrl = in.readString();
			purchaseRecord = in.readString();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeString(orderUrl);
			out.writeString(bookUrl);
			out.writeString(purchaseRecord);
		}
	}

	/**
	 * 移动书城(BookstoreApi)书籍详情与章节页; 章节页结果同时由详情界面按 MOnlineBookDetailInfo 读取。
	 */
	public static class MCmccBookDetailInfo extends MOnlineBookDetailInfo {

		/** 本页第一章的序号 */
		public int startIndex;

		public MCmccBookDetailInfo() {
		}
	}

	/**
	 * 书城栏目: 编号、标题与栏目下的书籍。
	 */
	public static class MCnetBookColumn implements Parcelable {

		public static final Parcelable.Creator<MCnetBookColumn> CREATOR = new CnetBookColumnCreator();

		public int id;
		public String title;
		public int style;
		/**
		 * books is not written to the parcel, so a column passed through a Parcel arrives with
		 * books null.
		 */
		public List books;

		public MCnetBookColumn() {
		}

		/**
		 * Same order as writeToParcel: id, title, style.
		 */
		public MCnetBookColumn(Parcel in) {
			id = in.readInt();
			title = in.readString();
			style = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(id);
			out.writeString(title);
			out.writeInt(style);
		}

		@Override
		public int describeContents() {
			return 0;
		}
	}

	/**
	 * 栏目摘要: 栏目编号、名称与书籍数。
	 */
	public static class MCnetBookSummary implements Parcelable {

		public static final Parcelable.Creator<MCnetBookSummary> CREATOR = new CnetBookSummaryCreator();

		public int id;
		public String name;
		public int count;

		public MCnetBookSummary() {
		}

		public MCnetBookSummary(Parcel in) {
			// Same order as writeToParcel: id, name, count.
			id = in.readInt();
			name = in.readString();
			count = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(id);
			out.writeString(name);
			out.writeInt(count);
		}

		@Override
		public int describeContents() {
			return 0;
		}
	}

	/**
	 * 排行榜: 类型编号、名称与时间段代码。
	 */
	public static class MRankingInfo implements Parcelable {

		public static final Parcelable.Creator<MRankingInfo> CREATOR = new RankingInfoCreator();

		public int type;
		public String name;
		public int period;

		public MRankingInfo() {
		}

		public MRankingInfo(Parcel in) {
			// Same order as writeToParcel: type, name, period.
			type = in.readInt();
			name = in.readString();
			period = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(type);
			out.writeString(name);
			out.writeInt(period);
		}

		@Override
		public int describeContents() {
			return 0;
		}
	}
}
