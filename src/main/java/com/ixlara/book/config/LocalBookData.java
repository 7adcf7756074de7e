/*
 * Persists the reader's local data in three stores: Books, BookMarks and BookShelves rows through
 * BookDatabaseHelper, JSON files in the app's private files directory, and single values in the
 * default SharedPreferences. The JSON files hold reader config, themes, chapter lists, fonts,
 * banners and download tasks. Settings flow both ways through the static fields of GlobalConfig,
 * AppState and AnimConfig: loadReadConfig fills them from the config file or falls back to
 * resetDefaultSettings, and saveReaderSettings writes them back under the same keys. Book rows
 * become String-keyed maps through bookRecordToMap, which loadAllBooks, loadShelfBooks and
 * queryBookMap share, while saveBookRecord and upsertBook write rows using the file path as the
 * lookup key. Most file writes go through writeFileAtomically and most reads through readFileText.
 * Every member is static and gets its Context from PluginManager, so PluginManager must hold a
 * context before this class is first touched.
 */
package com.ixlara.book.config;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.ixlara.book.bookstore.BookChapter;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.file.FileUtils;
import com.ixlara.book.layout.DownloadRecord;
import com.ixlara.book.model.ChapterInfo;
import com.ixlara.book.utils.DebugLog;
import com.ixlara.book.utils.DeviceEnvironment;
import com.ixlara.book.utils.DeviceId;
import com.ixlara.book.utils.FilePath;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.StringUtils;
import com.ixlara.book.utils.UiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalBookData {
	/**
	 * Initialized when the class is first loaded, from the context PluginManager holds at that
	 * moment. Every getPref and putPref method reads or edits this one default SharedPreferences
	 * instance.
	 */
	public static SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PluginManager.getInstance().getContext());
	public static int getPrefInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}
	/**
	 * Looks up the Books row for a file path and returns its id, or -1 when no row matches or the
	 * query throws. When cookies is non-null, its first slot receives the hasSyn column of the
	 * same row, so callers pass an array with at least one slot. For types 4 and 5 several rows
	 * can match the prefix, and only the first row the cursor yields is used.
	 */
	public static long queryBookId(String newFilePath, int formatType, int[] cookies) {
		long bookId = -1;
		try {
			BookCursor c = null;
			// Types 4 and 5 are stored per directory, so the match is a prefix on the parent path.
			// Other types match the whole path, so two books with the same file name in different
			// folders are two rows. In the prefix, single quotes are doubled to keep the LIKE literal
			// intact; '%' and '_' in names still act as wildcards.
			if (formatType == 4 || formatType == 5) {
				c = BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).query("SELECT id, hasSyn FROM Books WHERE file_path LIKE '" + String.valueOf(FilePath.getParentDirPath(newFilePath)).replace("'", "''") + "%'", null);
			} else {
				c = BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).query("SELECT id, hasSyn FROM Books WHERE file_path = ?", new String[] { newFilePath });
			}
			if (c != null) {
				if (c.moveToNext()) {
					bookId = c.getLongOrDefault(0, -1);
					if (cookies != null) {
						cookies[0] = c.getInt(1);
					}
				}
				c.close();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return bookId;
	}
	/**
	 * Reads a file from the app's private files directory through Context.openFileInput and
	 * decodes it with the platform default charset. The buffer is sized from available(), so an
	 * empty file yields null rather than an empty string. A missing file or any exception also
	 * yields null. Callers such as loadChapterList and loadThemes treat null as no saved data.
	 */
	public static String readFileText(Context ctx, String fileName) {
		String content = null;
		FileInputStream fis = null;
		try {
			fis = ctx.openFileInput(fileName);
			int count = fis.available();
			if (count > 0) {
				byte[] buff = new byte[count];
				while (fis.read(buff) != -1)
					;
				content = new String(buff);
			}
		} catch (Exception e) {
			content = null;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return content;
	}
	public static String getPrefString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}
	/**
	 * Returns the user-added bookmarks of one book, meaning rows with last_read = 0, and leaves
	 * out the last_read = 1 row that saveBookmark keeps as the reading position. Each row is
	 * packed into a DownloadRecord by reusing its fields: startTime holds the book id, endTime the
	 * row id, progress the percent, chapterUrl the content, pageCount the pos, retryCount the
	 * offset, title the chapter name and filePath the time string.
	 */
	public static List loadBookmarks(long bookId) {
		List<DownloadRecord> bookmarks = null;
		try {
			BookCursor c = BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).query("SELECT id, percent, content, pos, offset, chapter_name, time FROM BookMarks WHERE last_read = 0 AND book_id = " + bookId, null);
			// getCount is checked first so that a book without user bookmarks returns null, not an
			// empty list. The cursor is closed below in either case.
			if (c.getCount() > 0) {
				bookmarks = new ArrayList<DownloadRecord>();
				while (c.moveToNext()) {
					DownloadRecord rec = new DownloadRecord();
					rec.startTime = bookId;
					rec.endTime = c.getLong(0);
					rec.progress = c.getDouble(1);
					rec.chapterUrl = c.getStringOrDefault(2, "");
					rec.pageCount = c.getInt(3);
					rec.retryCount = c.getInt(4);
					rec.title = c.getStringOrDefault(5, null);
					rec.filePath = c.getStringOrDefault(6, null);
					bookmarks.add(rec);
				}
			}
			c.close();
		} catch (Exception e1) {
			e1.printStackTrace();
			bookmarks = null;
		}
		return bookmarks;
	}
	/**
	 * Reads the chapter list that saveChapterList cached for a book and turns each contents entry
	 * into a BookChapter. The file name is the book path plus a fixed suffix and a type-specific
	 * ending, so both sides must use the same bookType. extraInfo needs at least three slots; it
	 * receives count, bookid and type, but only when the list is non-empty. Returns null when the
	 * file is missing or empty, when contents is absent or empty, or when any entry fails to
	 * parse.
	 */
	public static List loadChapterList(String bookPath, int bookType, Object[] extraInfo) {
		List<BookChapter> res = null;
		bookPath += "_ibe_c1o2n3tent";
		String fn = null;
		// Type 2 uses the _cnet ending, type 3 the _open ending, and every other type plain .json.
		// For example, path "x" with type 3 reads "x" plus the suffix plus "_open.json".
		// saveChapterList and deleteChapterFile pick the name the same way.
		if (bookType == 2) {
			fn = bookPath + "_cnet.json";
		} else if (bookType == 3) {
			fn = bookPath + "_open.json";
		} else {
			fn = bookPath + ".json";
		}
		String json = LocalBookData.readFileText(PluginManager.getInstance().getContext(), fn);
		if (json != null) {
			try {
				boolean _force_save = false;
				JSONObject jobj = new JSONObject(json);
				JSONArray array = jobj.optJSONArray("contents");
				if (array != null && array.length() > 0) {
					res = new ArrayList<BookChapter>(array.length());
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						BookChapter chap = new BookChapter();
						// name is read with getString, so an entry without it throws and the whole
						// list comes back null. The other text fields fall back to empty strings
						// through optString.
						chap.title = obj.getString("name");
						chap.parentName = obj.optString("parentname");
						chap.url = obj.optString("url");
						chap.price = obj.optString("price");
						// Only type 1 tolerates a missing charpternum. The entry's position
						// becomes its index and is written back into the JSON object, and
						// _force_save makes the repaired file be saved after the loop. Other types
						// read the number with getInt, so a missing one discards the list.
						if (bookType == 1) {
							int v = obj.optInt("charpternum", -1);
							if (v == -1) {
								obj.put("charpternum", i);
								_force_save = true;
								chap.index = i;
							} else {
								chap.index = v;
							}
						} else {
							chap.index = obj.getInt("charpternum");
						}
						// A missing charpterid becomes -1.
						chap.chapterId = obj.optInt("charpterid", -1);
						res.add(chap);
					}
					// optInt gives 0 for a missing count. type falls back to -1, which pairs with
					// saveChapterList omitting type when contentType is negative.
					extraInfo[0] = jobj.optInt("count");
					extraInfo[1] = jobj.opt("bookid");
					extraInfo[2] = jobj.optInt("type", -1);
					// The repaired JSON is written back, so later loads find the chapter numbers
					// stored and skip this step.
					if (_force_save) {
						LocalBookData.writeFileAtomically(PluginManager.getInstance().getContext(), fn, jobj.toString());
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				res = null;
			}
		}
		return res;
	}
	/**
	 * Returns the book list of the ShelfInfo whose position equals shelfId, so callers add books
	 * straight into that shelf's own list. When no shelf matches, books go to the first shelf in
	 * the list. An empty newShelves therefore throws IndexOutOfBoundsException, which loadAllBooks
	 * catches and which ends its load early.
	 */
	private static List findShelfBooks(List newShelves, int shelfId) {
		int _l = newShelves.size();
		for (int i = 0; i < _l; i++) {
			ShelfInfo shelf = (ShelfInfo) newShelves.get(i);
			if (shelf.position == shelfId) {
				return shelf.books;
			}
		}
		return ((ShelfInfo) newShelves.get(0)).books;
	}
	/**
	 * Converts the cursor's current Books row into the String-keyed map the shelf code uses.
	 * Columns are read by name, so this works with SELECT * and with queries that add columns such
	 * as content. Some keys differ from their columns (chapter_count becomes charptercount, bid
	 * becomes bookid, colorful_cover becomes colorfulcover), and updateBookFields maps the
	 * writable ones back. Raw values sit next to formatted ones, such as read_percentage_raw
	 * beside the display label. The row's shelf id goes out through cookies[0] when cookies is
	 * non-null.
	 */
	private static Map bookRecordToMap(BookCursor c, boolean includeContent, int[] cookies) {
		Map newBook = new HashMap();
		int columnName = c.getColumnIndex("id");
		newBook.put("uniqueid", c.getLongOrDefault(columnName, -1));
		columnName = c.getColumnIndex("hasSyn");
		newBook.put("hasSyn", c.getIntOrDefault(columnName, 0) != 0);
		columnName = c.getColumnIndex("file_type");
		// A missing file type defaults to 100, which none of the 4 or 5 checks below match, so
		// such rows take the plain-file branches.
		int fileType = c.getIntOrDefault(columnName, 100);
		newBook.put("file_type_raw", fileType);
		columnName = c.getColumnIndex("record_id");
		long recordId = c.getLongOrDefault(columnName, 0);
		columnName = c.getColumnIndex("update_version");
		int updateVer = c.getIntOrDefault(columnName, 0);
		newBook.put("record_id", recordId);
		newBook.put("update_version", updateVer);
		columnName = c.getColumnIndex("file_path");
		String filepath = c.getStringOrDefault(columnName, "");
		FilePath tfp = new FilePath(filepath);
		columnName = c.getColumnIndex("book_name");
		String _bn = c.getStringOrDefault(columnName, "");
		// A stored book_name wins. Otherwise types 4 and 5 take the name of the folder holding
		// file_path, and other types use the file's base name.
		if (_bn.length() > 0) {
			newBook.put("file_name", _bn);
		} else {
			if (fileType == 4 || fileType == 5) {
				newBook.put("file_name", FilePath.getParentDirName(filepath));
			} else {
				newBook.put("file_name", tfp.getBaseName());
			}
		}
		newBook.put("file_fullname", filepath);
		columnName = c.getColumnIndex("last_read");
		newBook.put("last_read", c.getStringOrDefault(columnName, ""));
		newBook.put("check_type", 0);
		columnName = c.getColumnIndex("chapter_count");
		int chapter_count = c.getIntOrDefault(columnName, 0);
		newBook.put("charptercount", chapter_count);
		columnName = c.getColumnIndex("current_chapter");
		int current_chapter = c.getIntOrDefault(columnName, 0);
		newBook.put("current_chapter", current_chapter);
		columnName = c.getColumnIndex("mapsize");
		String mapsize = c.getStringOrDefault(columnName, "");
		newBook.put("mapsize", mapsize);
		columnName = c.getColumnIndex("read_percentage");
		double read_percentage = c.getDoubleOrDefault(columnName, 0);
		newBook.put("read_percentage_raw", read_percentage);
		// The percentage is rounded half-up to two decimals for display, so 37.5 becomes 37.50.
		// new BigDecimal(double) keeps the exact binary value, so 12.345, which is stored as
		// slightly less, rounds to 12.34.
		BigDecimal b = new BigDecimal(read_percentage).setScale(2, BigDecimal.ROUND_HALF_UP);
		// Types 4 and 5 show chapters. With chapter_count 120 and current_chapter 30 the label is
		// "37.50%  [30/120章]". When either value is 0, only the total appears, as "37.50%
		// [120章]". Other types show the mapsize text inside the brackets instead.
		if (fileType == 4 || fileType == 5) {
			if (chapter_count > 0 && current_chapter > 0) {
				newBook.put("read_percentage", b.toString() + "%" + "  [" + current_chapter + "/" + chapter_count + "章" + "]");
			} else {
				newBook.put("read_percentage", b.toString() + "%" + "  [" + (chapter_count) + "章" + "]");
			}
		} else {
			newBook.put("read_percentage", b.toString() + "%" + "  [" + mapsize + "]");
		}
		columnName = c.getColumnIndex("cover_path");
		newBook.put("cover_path", c.getStringOrDefault(columnName, ""));
		columnName = c.getColumnIndex("cover_type");
		newBook.put("cover_type", c.getIntOrDefault(columnName, 1));
		columnName = c.getColumnIndex("bid");
		newBook.put("bookid", c.getStringOrDefault(columnName, "-1"));
		columnName = c.getColumnIndex("uniform_id");
		newBook.put("uniform_id", c.getLongOrDefault(columnName, -1));
		columnName = c.getColumnIndex("onlinetype");
		newBook.put("onlinetype", c.getIntOrDefault(columnName, 0));

		columnName = c.getColumnIndex("havenew");
		newBook.put("havenew", c.getIntOrDefault(columnName, 0) != 0);

		columnName = c.getColumnIndex("colorful_cover");
		// The fallback passed for a missing cover style is a random style from randomCoverStyle,
		// in the range 0 to 8.
		newBook.put("colorfulcover", c.getIntOrDefault(columnName, LocalBookData.randomCoverStyle()));
		columnName = c.getColumnIndex("bookshelf_id");
		// A missing shelf id counts as Integer.MAX_VALUE, the shelf id that loadBookShelves
		// creates. The value one below it, 2147483646, is folded into that same shelf.
		int newShelfId = c.getIntOrDefault(columnName, Integer.MAX_VALUE);
		if (newShelfId == 2147483646) {
			newShelfId = Integer.MAX_VALUE;
		}
		// Only books on the MAX_VALUE shelf keep their stored top value. On any other shelf, top
		// is reported as 0.
		if (newShelfId == Integer.MAX_VALUE) {
			columnName = c.getColumnIndex("top");
			newBook.put("top", c.getIntOrDefault(columnName, 0));
		} else {
			newBook.put("top", 0);
		}
		if (cookies != null) {
			cookies[0] = newShelfId;
		}
		columnName = c.getColumnIndex("author");
		newBook.put("author", c.getStringOrDefault(columnName, ""));
		columnName = c.getColumnIndex("category");
		newBook.put("category", c.getStringOrDefault(columnName, ""));
		columnName = c.getColumnIndex("status");
		newBook.put("status", c.getStringOrDefault(columnName, ""));
		columnName = c.getColumnIndex("wordcount");
		newBook.put("wordcount", c.getStringOrDefault(columnName, ""));
		columnName = c.getColumnIndex("intro");
		String intro = c.getStringOrDefault(columnName, null);
		if (intro != null) {
			newBook.put("intro", intro);
		}
		// content exists only in queries that add the bookmark subquery, so loadAllBooks and
		// loadShelfBooks pass true and queryBookMap passes false. The default is a fixed
		// placeholder text for rows where the subquery finds no content.
		if (includeContent) {
			// read book content
			columnName = c.getColumnIndex("content");
			newBook.put("content", c.getStringOrDefault(columnName, "您还未开始阅读本书~~"));
		}
		columnName = c.getColumnIndex("encrypt_key");
		newBook.put("encrypt_key",c.getStringOrDefault(columnName, "")); 
		return newBook;
	}
	/**
	 * Name of the reader config file in the private files directory. loadReadConfig reads it and
	 * saveReaderSettings writes it through writeFileAtomically.
	 */
	public static String configFileName = "imreadconfig.json";
	/**
	 * Shared generator for randomCoverStyle, seeded with the clock when the class loads.
	 */
	private static Random random = new Random(System.currentTimeMillis());

	/**
	 * Fills the static settings in GlobalConfig, AppState and AnimConfig from the config file,
	 * using the section layout saveReaderSettings writes. The text is parsed only if it contains
	 * the rd_version key name. A missing, empty or unmarked file resets all four setting groups
	 * through resetDefaultSettings(15). A file with a version other than 2 resets groups 1, 2 and
	 * 4 (flag 7) and leaves AnimConfig as it was. A JSONException, such as a missing section, is
	 * only logged, so fields assigned before it keep their new values and the rest keep their old
	 * ones.
	 */
	public static void loadReadConfig() {
		JSONObject jobj = null;
		// ReadConfig load
		String content = LocalBookData.readFileText(PluginManager.getInstance().getContext(), configFileName);
		boolean _loadDefault = false;
		if (content != null && content.length() > 0 && content.contains(ReaderPref.rd_version.name())) {
			try {
				jobj = new JSONObject(content);
				// getJSONObject throws when a section is absent, which ends parsing at that point.
				JSONObject readCfg = jobj.getJSONObject(ReaderPref.readerSec.name());
				GlobalConfig.configVersion = readCfg.getInt(ReaderPref.rd_version.name());
				if (GlobalConfig.configVersion == 2) {
					GlobalConfig.nightMode = readCfg.optBoolean(ReaderPref.rd_nightmode.name(), false);
					GlobalConfig.fontUnderline = readCfg.optInt(ReaderPref.rd_fontunderline.name(), 0);
					GlobalConfig.fontItalic = readCfg.optBoolean(ReaderPref.rd_fontitalic.name(), false);
					GlobalConfig.fontAntiAlias = readCfg.optBoolean(ReaderPref.rd_fontantialias.name(), true);
					GlobalConfig.fontShadow = readCfg.optBoolean(ReaderPref.rd_fontshadow.name(), false);
					GlobalConfig.fontShadowXOffset = readCfg.optInt(ReaderPref.rd_fontshadowxoffset.name(), 3);
					GlobalConfig.fontShadowYOffset = readCfg.optInt(ReaderPref.rd_fontshadowyoffset.name(), 1);
					GlobalConfig.fontShadowRadius = readCfg.optInt(ReaderPref.rd_fontshadowradius.name(), 1);
					GlobalConfig.fontBold = readCfg.optBoolean(ReaderPref.rd_fontbold.name(), false);
					GlobalConfig.fontHeight = readCfg.optInt(ReaderPref.rd_fontheight.name(), -1);
					GlobalConfig.readInfoFontHeight = readCfg.optInt(ReaderPref.rd_readinfofontheight.name(), -1);
					GlobalConfig.paraSpaceRate = readCfg.optInt(ReaderPref.rd_paraspacerate.name(), 18);
					GlobalConfig.charDistance = readCfg.optInt(ReaderPref.rd_chardistance.name(), 0);
					GlobalConfig.pageTopMargin = readCfg.optInt(ReaderPref.rd_pagetopmargin.name(), 6);
					GlobalConfig.pageBottomMargin = readCfg.optInt(ReaderPref.rd_pagebottommargin.name(), 10);
					// The page animation default depends on a device check in DeviceId: 0 when the
					// check is true, 1 otherwise. The gesture type default below uses the same
					// check.
					GlobalConfig.pageAnim = readCfg.optInt(ReaderPref.rd_pageanim.name(), DeviceId.isMeizuDevice() ? 0 : 1);
					GlobalConfig.fontShadowColor = readCfg.optInt(ReaderPref.rd_fontshadowcolor.name(), 0xffe6e6e6);
					GlobalConfig.textColor = readCfg.optInt(ReaderPref.rd_textcolor.name(), -12435134);
					GlobalConfig.bgColor = readCfg.optInt(ReaderPref.rd_bgcolor.name(), 0xfffffbe7);

					GlobalConfig.nightTextColor = readCfg.optInt(ReaderPref.rd_nighttextcolor.name(), -12697537);
					GlobalConfig.nightBgColor = readCfg.optInt(ReaderPref.rd_nightbgcolor.name(), 0xff0b0c10);

					GlobalConfig.brightness = readCfg.optInt(ReaderPref.rd_brightness2.name(), 70);
					GlobalConfig.autoBrightness = readCfg.optBoolean(ReaderPref.rd_autobrightness.name(), true);
					GlobalConfig.ttsIdleQuit = readCfg.optBoolean(ReaderPref.rd_ttsidlequit.name(), false);
					
					GlobalConfig.ttsIdleQuitAlways = readCfg.optBoolean(ReaderPref.rd_ttsidlequitalways.name(), true);
					GlobalConfig.ttsIdleExitMode = readCfg.optInt(ReaderPref.rd_ttsidleexitmode.name(), 0);
					GlobalConfig.ttsIdleExitType = readCfg.optInt(ReaderPref.rd_ttsidleexittype.name(), 0);
					GlobalConfig.ttsIdleExitTime = readCfg.optString(ReaderPref.rd_ttsidleexittime.name(), "");

					GlobalConfig.ttsAutoStop = readCfg.optBoolean(ReaderPref.rd_ttsautostop.name(), true);
					GlobalConfig.ttsAutoResume = readCfg.optBoolean(ReaderPref.rd_ttsautoresume.name(), true);
					GlobalConfig.ttsFloatBtnHide = readCfg.optBoolean(ReaderPref.rd_ttsfloatbtnhide.name(), false);
					GlobalConfig.defaultRemarkColor = readCfg.optInt(ReaderPref.rd_defaultremarkcolor.name(), 0);

					GlobalConfig.ttsFilterEnable = readCfg.optBoolean(ReaderPref.rd_ttsfilterenable.name(), false);
					GlobalConfig.ttsFilterChars = readCfg.optString(ReaderPref.rd_ttsfilterchars.name(), "");
					GlobalConfig.ttsSpeakRate = (float) readCfg.optDouble(ReaderPref.rd_ttsspeakrate.name(), 1.0);
					GlobalConfig.xunfeiTtsSpeakRate = readCfg.optInt(ReaderPref.rd_xunfeittsspeakrate.name(), 50);
					GlobalConfig.ttsFloatBtnPos = readCfg.optString(ReaderPref.rd_ttsfloatbtnpos.name(), "-1.0f,-1.0f");
					GlobalConfig.nightBrightness = readCfg.optInt(ReaderPref.rd_nightbrightness2.name(), 30);
					GlobalConfig.fontScaleX = readCfg.optInt(ReaderPref.rd_fontscalex.name(), 100);
					GlobalConfig.horizontalMargin = readCfg.optInt(ReaderPref.rd_horizontalmargin.name(), 12);
					GlobalConfig.useImgBg = readCfg.optBoolean(ReaderPref.rd_useimgbg.name(), true);
					GlobalConfig.fullScreen = readCfg.optBoolean(ReaderPref.rd_fullscreen.name(), true);
					GlobalConfig.readBgImg = readCfg.optString(ReaderPref.rd_readbgimg.name(), "read_bg1");
					GlobalConfig.nightUseImgBg = readCfg.optBoolean(ReaderPref.rd_nightuseimgbg.name(), false);

					GlobalConfig.nightReadBgImg = readCfg.optString(ReaderPref.rd_nightreadbgimg.name(), null);
					GlobalConfig.fontName = readCfg.optString(ReaderPref.rd_fontname.name(), "");

					GlobalConfig.themeStyleType = readCfg.optInt(ReaderPref.rd_themestyletype.name(), 0);
					// A stored theme style of 3 is read as 0, so no theme of type 3 is selected by
					// this load.
					if (GlobalConfig.themeStyleType == 3)
						GlobalConfig.themeStyleType = 0;

					GlobalConfig.filterSpline = readCfg.optBoolean(ReaderBehaviorPref.srdpref_filterspline.name(), true);
					GlobalConfig.topReadInfo = readCfg.optBoolean(ReaderBehaviorPref.srdpref_topreadinfo.name(), true);
					GlobalConfig.bottomReadInfo = readCfg.optBoolean(ReaderBehaviorPref.srdpref_bottomreadinfo.name(), true);

					GlobalConfig.reserveLine = readCfg.optBoolean(ReaderBehaviorPref.srdpref_reserveline.name(), false);
					GlobalConfig.chapterNewBegin = readCfg.optBoolean(ReaderBehaviorPref.srdpref_charpternewbegin.name(), true);
					GlobalConfig.paragraphIndented = readCfg.optBoolean(ReaderBehaviorPref.srdpref_prginded.name(), true);
					GlobalConfig.infoBarClickable = readCfg.optBoolean(ReaderBehaviorPref.srdpref_infobarclickable.name(), false);

					GlobalConfig.keepScreenOn = readCfg.optBoolean(ReaderBehaviorPref.srdpref_keepscreenon.name(), true);
					GlobalConfig.directToRead = readCfg.optBoolean(ReaderBehaviorPref.srdpref_directtoread.name(), false);
					GlobalConfig.keyboardLightOn = readCfg.optBoolean(ReaderBehaviorPref.srdpref_keyboardlighton.name(), true);
					GlobalConfig.gravity = readCfg.optBoolean(ReaderBehaviorPref.srdpref_gravity.name(), false);

					GlobalConfig.layoutOrientation = readCfg.optInt(ReaderBehaviorPref.srdpref_layoutorientation.name(), 0);
					GlobalConfig.layoutRotation = readCfg.optInt(ReaderBehaviorPref.srdpref_layoutrotation.name(), 0);
					GlobalConfig.rotationOrientation = readCfg.optInt(ReaderBehaviorPref.srdpref_rotationorientation.name(), 0);

					GlobalConfig.readMode = readCfg.optInt(ReaderBehaviorPref.srdpref_readmode2.name(), 0);
					GlobalConfig.gestureType = readCfg.optInt(ReaderBehaviorPref.srdpref_gesturetype.name(), DeviceId.isMeizuDevice() ? 0 : 1);
					// A stored gesture type of 3 is read as 1. Likewise, a book name style of 2 or
					// more is read as 0 a few lines below.
					if (GlobalConfig.gestureType == 3)
						GlobalConfig.gestureType = 1;
					GlobalConfig.pageEdgeOn = readCfg.optBoolean(ReaderBehaviorPref.srdpref_pageedgeon.name(), true);
					GlobalConfig.movePageAction = readCfg.optInt(ReaderBehaviorPref.srdpref_movepageaction.name(), 1);
					GlobalConfig.volumePageAction = readCfg.optInt(ReaderBehaviorPref.srdpref_volumepageaction.name(), 2);
					GlobalConfig.defaultTts = readCfg.optInt(ReaderBehaviorPref.srdpref_deftts.name(), 1);
					GlobalConfig.xunfeiTtsVoiceName = readCfg.optString(ReaderBehaviorPref.srdpref_xunfeittsvoicename.name(), null);
					GlobalConfig.bookNameStyle = readCfg.optInt(ReaderBehaviorPref.srdpref_booknamestyle.name(), 0);
					if (GlobalConfig.bookNameStyle >= 2) {
						GlobalConfig.bookNameStyle = 0;
					}
					GlobalConfig.bookNameScope = readCfg.optBoolean(ReaderBehaviorPref.srdpref_booknamescope.name(), false);

					GlobalConfig.bookPercentStyle = readCfg.optInt(ReaderBehaviorPref.srdpref_bookpercentstyle.name(), 0);
					GlobalConfig.bookDefaultCoverStyle = readCfg.optInt(ReaderBehaviorPref.srdpref_bookdefaultcoverstyle.name(), 1);

					GlobalConfig.pageAnimTime = readCfg.optInt(ReaderBehaviorPref.srdpref_pageanimtime.name(), 800);

					GlobalConfig.autoReadType = readCfg.optInt(ReaderBehaviorPref.srdpref_autoreadtype.name(), 0);
					GlobalConfig.lastShelfIndex = readCfg.optInt(ReaderBehaviorPref.srdpref_lastbookshelfindex.name(), 0);

					GlobalConfig.restTime = readCfg.optInt(ReaderBehaviorPref.srdpref_resttime.name(), 60);
					GlobalConfig.layoutPanelLastIndex = readCfg.optInt(ReaderBehaviorPref.srdpref_layoutpanelastindex.name(), 0);
					GlobalConfig.idleExitMode = readCfg.optInt(ReaderBehaviorPref.srdpref_idleexitmode2.name(), 0);

					// The three defaultPaddings slots use the autoreaddelay key name with the slot
					// index appended, for example that name followed by 0 for slot 0.
					// saveReaderSettings writes the same three keys.
					GlobalConfig.defaultPaddings[0] = readCfg.optInt(ReaderBehaviorPref.srdpref_autoreaddelay.name() + 0, 30);
					GlobalConfig.defaultPaddings[1] = readCfg.optInt(ReaderBehaviorPref.srdpref_autoreaddelay.name() + 1, 10);
					GlobalConfig.defaultPaddings[2] = readCfg.optInt(ReaderBehaviorPref.srdpref_autoreaddelay.name() + 2, 10);

					GlobalConfig.paddingConfig.loadFromJson(readCfg.optString(ReaderBehaviorPref.srdpref_readinfoconfig.name(), ""));

					// Themes are applied after the individual values, so the theme whose type
					// equals themeStyleType overwrites the colors, font, spacing and margins read
					// above. If no theme has that type, the file values stay. paragraphSpacing is
					// set only from the theme here, not from the file. Shadow values come from the
					// theme's night or day set, depending on the nightMode just loaded.
					GlobalConfig.themes = loadThemes();
					for (AccountInfo ai : (List<AccountInfo>) GlobalConfig.themes) {
						if (ai.type == GlobalConfig.themeStyleType) {
							GlobalConfig.account = ai;
							GlobalConfig.textColor = ai.textColor;
							GlobalConfig.useImgBg = ai.useImgBg;
							GlobalConfig.readBgImg = ai.imgBgPath;
							GlobalConfig.bgColor = ai.bgColor;
							GlobalConfig.nightTextColor = ai.nightTextColor;
							GlobalConfig.nightUseImgBg = ai.nightUseImgBg;
							GlobalConfig.nightReadBgImg = ai.nightImgBgPath;
							GlobalConfig.nightBgColor = ai.nightBgColor;
							GlobalConfig.fontName = ai.fontPath;
							GlobalConfig.fontHeight = ai.textSize;
							GlobalConfig.readInfoFontHeight = ai.readInfoTextSize;
							GlobalConfig.charDistance = ai.wordSpace;
							GlobalConfig.paragraphSpacing = ai.lineSpace;
							GlobalConfig.paraSpaceRate = ai.paraSpaceRate;
							GlobalConfig.horizontalMargin = ai.leftPadding;
							GlobalConfig.pageTopMargin = ai.topPadding;
							GlobalConfig.pageBottomMargin = ai.bottomPadding;
							GlobalConfig.fontUnderline = ai.underline;
							GlobalConfig.fontScaleX = ai.fontScaleX;
							if (GlobalConfig.nightMode) {
								GlobalConfig.fontShadow = ai.nightFontShadow;
								GlobalConfig.fontShadowColor = ai.nightFontShadowColor;
								GlobalConfig.fontShadowXOffset = ai.nightFontShadowX;
								GlobalConfig.fontShadowYOffset = ai.nightFontShadowY;
								GlobalConfig.fontShadowRadius = ai.nightFontShadowR;
							} else {
								GlobalConfig.fontShadow = ai.fontShadow;
								GlobalConfig.fontShadowColor = ai.fontShadowColor;
								GlobalConfig.fontShadowXOffset = ai.fontShadowX;
								GlobalConfig.fontShadowYOffset = ai.fontShadowY;
								GlobalConfig.fontShadowRadius = ai.fontShadowR;
							}
							GlobalConfig.fontBold = ai.fontBold;
							GlobalConfig.fontAntiAlias = ai.fontSmooth;
							break;
						}
					}

					// The file-manager section fills AppState. Each key pairs with the AppState
					// field that saveReaderSettings writes under it, and the path values default
					// to the external storage root plus a slash.
					readCfg = jobj.getJSONObject(FileManagerPref.filemanSec.name());
					AppState.currentUser = readCfg.optString(FileManagerPref.fm_lastdir.name(), DeviceEnvironment.externalStoragePath + "/");
					AppState.currentBook = readCfg.optString(FileManagerPref.fm_userinitdir.name(), DeviceEnvironment.externalStoragePath + "/");
					AppState.readMode = readCfg.optInt(FileManagerPref.fm_filefolderordertype.name(), 0);
					AppState.sortMode = readCfg.optInt(FileManagerPref.fm_sorttype.name(), 0);
					AppState.autoSave = readCfg.optBoolean(FileManagerPref.fm_sortascend.name(), true);
					AppState.showHints = readCfg.optBoolean(FileManagerPref.fm_toolbarvisible.name(), true);
					AppState.wifiSync = readCfg.optBoolean(FileManagerPref.fm_hidefilesvisible.name(), false);
					AppState.adsEnabled = readCfg.optBoolean(FileManagerPref.fm_lockstart.name(), false);
					AppState.viewMode = readCfg.optInt(FileManagerPref.fm_backaction3.name(), 2);
					AppState.layoutMode = readCfg.optInt(FileManagerPref.fm_sysbackuptype.name(), 2);
					AppState.theme = readCfg.optInt(FileManagerPref.fm_shakefunctype.name(), 2);
					AppState.defaultTextSize = readCfg.optInt(FileManagerPref.fm_shakefuncsens.name(), 12);

					// read system configs
					readCfg = jobj.getJSONObject(SystemPref.systemSec.name());
					AnimConfig.bookSortType = readCfg.optInt(SystemPref.syspref_booksorttype.name(), 0);
					AnimConfig.shelfViewType = readCfg.optInt(SystemPref.syspref_bookshelfviewtype.name(), 1);
					AnimConfig.beginSearchPath = readCfg.optString(SystemPref.syspref_beginsearchpath.name(), DeviceEnvironment.externalStoragePath + "/");
					AnimConfig.fullScreenFlag = readCfg.optBoolean(SystemPref.syspref_appfullscreen.name(), true);
					AnimConfig.toolbarVisible = readCfg.optBoolean(SystemPref.syspref_toolbarvisible.name(), true);
					AnimConfig.bookAscend = readCfg.optBoolean(SystemPref.syspref_bookascend.name(), false);
					AnimConfig.wifiSyncPath = readCfg.optString(SystemPref.syspref_wifisyncpath.name(), DeviceEnvironment.externalStoragePath + "/");
					AnimConfig.setActivityAnimStyle(readCfg.optInt(SystemPref.syspref_activityanimstyle.name(), 0));
				} else {
					// A version other than 2 resets flags 1, 2 and 4. _loadDefault stays false, so
					// the full reset below does not also run.
					resetDefaultSettings(7);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			_loadDefault = true;
		}
		// Reached only when the text was missing, empty or lacked the version key. A parse failure
		// above does not trigger a reset.
		if (_loadDefault) {
			resetDefaultSettings(15);
		}
	}
	/**
	 * Restores default settings by group, one bit of flag per group: 1 for font and page metrics,
	 * 2 for colors, speech, behavior and the active theme, 4 for AppState, and 8 for AnimConfig.
	 * Bits combine, so 7 resets the first three groups and 15 resets all four. Bit 2 reloads the
	 * themes and applies the type 0 theme, which replaces values that bit 1 set, such as
	 * fontHeight and paragraphSpacing. When a type 0 theme exists, the final metrics therefore
	 * come from it.
	 */
	public static void resetDefaultSettings(int flag) {
		if ((flag & 1) > 0) {
			GlobalConfig.configVersion = 2;
			GlobalConfig.fontItalic = false;
			GlobalConfig.fontUnderline = 0;
			GlobalConfig.fontAntiAlias = true;
			GlobalConfig.fontBold = false;

			if (DeviceId.isMeizuDevice())
				GlobalConfig.pageAnim = 0;
			else
				GlobalConfig.pageAnim = 1;
			GlobalConfig.charDistance = 0;
			GlobalConfig.pageTopMargin = 6;
			GlobalConfig.pageBottomMargin = 10;
			// Font height and paragraph spacing follow screen density: 120 dpi gives 17 and 8, 160
			// gives 20 and 10, and 240 gives 33 and 12. Any other density, such as 320, gives 46
			// and 15. getDefaultMetric uses the same table.
			switch (DeviceEnvironment.getDisplayMetrics2().densityDpi) {
				case 120:
					GlobalConfig.fontHeight = 17;
					GlobalConfig.paragraphSpacing = 8;
					break;
				case 160:
					GlobalConfig.fontHeight = 20;
					GlobalConfig.paragraphSpacing = 10;
					break;
				case 240:
					GlobalConfig.fontHeight = 33;
					GlobalConfig.paragraphSpacing = 12;
					break;
				default:
					GlobalConfig.fontHeight = 46;
					GlobalConfig.paragraphSpacing = 15;
					break;
			}
			GlobalConfig.paraSpaceRate = 18;
		}
		if ((flag & 2) > 0) {
			GlobalConfig.nightMode = false;
			GlobalConfig.textColor = -12435134;
			GlobalConfig.bgColor = -2169865;
			GlobalConfig.nightTextColor = -12697537;
			GlobalConfig.nightBgColor = 0xff0b0c10;
			GlobalConfig.brightness = 70;
			GlobalConfig.autoBrightness = true;
			GlobalConfig.ttsIdleQuit = false;

			GlobalConfig.ttsIdleQuitAlways = true;
			GlobalConfig.ttsIdleExitMode = 0;
			GlobalConfig.ttsIdleExitType = 0;
			GlobalConfig.ttsIdleExitTime = "";

			GlobalConfig.ttsAutoStop = true;
			GlobalConfig.ttsAutoResume = true;
			GlobalConfig.ttsFloatBtnHide = false;
			GlobalConfig.defaultRemarkColor = 0;

			GlobalConfig.ttsFilterEnable = false;
			GlobalConfig.ttsFilterChars = "";
			GlobalConfig.ttsSpeakRate = 1.0f;
			GlobalConfig.xunfeiTtsSpeakRate = 50;
			GlobalConfig.ttsFloatBtnPos = "-1.0f,-1.0f";
			GlobalConfig.nightBrightness = 30;
			GlobalConfig.fontScaleX = 100;
			GlobalConfig.horizontalMargin = 12;
			GlobalConfig.reserveLine = false;

			GlobalConfig.chapterNewBegin = true;
			GlobalConfig.paragraphIndented = true;
			GlobalConfig.infoBarClickable = true;

			GlobalConfig.filterSpline = true;
			GlobalConfig.topReadInfo = true;
			GlobalConfig.bottomReadInfo = true;
			GlobalConfig.readMode = 0;
			if (DeviceId.isMeizuDevice())
				GlobalConfig.gestureType = 0;
			else
				GlobalConfig.gestureType = 1;
			GlobalConfig.pageEdgeOn = true;
			GlobalConfig.movePageAction = 1;
			GlobalConfig.volumePageAction = 2;
			GlobalConfig.defaultTts = 1;
			GlobalConfig.xunfeiTtsVoiceName = null;
			GlobalConfig.bookNameStyle = 0;

			GlobalConfig.bookNameScope = false;
			GlobalConfig.bookPercentStyle = 0;
			GlobalConfig.bookDefaultCoverStyle = 1;
			GlobalConfig.pageAnimTime = 800;
			GlobalConfig.lastShelfIndex = 0;
			GlobalConfig.restTime = 60;

			GlobalConfig.layoutPanelLastIndex = 0;
			GlobalConfig.defaultPaddings[0] = 30;
			GlobalConfig.defaultPaddings[1] = 10;
			GlobalConfig.defaultPaddings[2] = 10;

			GlobalConfig.autoReadType = 0;
			GlobalConfig.idleExitMode = 0;
			GlobalConfig.keepScreenOn = true;
			GlobalConfig.directToRead = false;
			GlobalConfig.keyboardLightOn = true;
			GlobalConfig.gravity = false;
			GlobalConfig.layoutOrientation = 0;
			GlobalConfig.layoutRotation = 0;
			GlobalConfig.rotationOrientation = 0;
			GlobalConfig.useImgBg = true;
			GlobalConfig.fullScreen = true;
			GlobalConfig.readBgImg = "read_bg1";
			GlobalConfig.nightUseImgBg = false;
			GlobalConfig.nightReadBgImg = null;
			GlobalConfig.fontName = "";
			// paddingConfig is taken from PaddingConfig.defaultValues(), and account is cleared
			// before the theme loop, so without a type 0 theme account stays null.
			GlobalConfig.paddingConfig = PaddingConfig.defaultValues();
			GlobalConfig.themeStyleType = 0;
			GlobalConfig.account = null;
			// loadThemes may read or create themestyle.json, so resetting this group can touch the
			// files directory.
			GlobalConfig.themes = loadThemes();
			for (AccountInfo ai : (List<AccountInfo>) GlobalConfig.themes) {
				if (ai.type == GlobalConfig.themeStyleType) {
					GlobalConfig.account = ai;
					GlobalConfig.textColor = ai.textColor;
					GlobalConfig.useImgBg = ai.useImgBg;
					GlobalConfig.readBgImg = ai.imgBgPath;
					GlobalConfig.bgColor = ai.bgColor;
					GlobalConfig.nightTextColor = ai.nightTextColor;
					GlobalConfig.nightUseImgBg = ai.nightUseImgBg;
					GlobalConfig.nightReadBgImg = ai.nightImgBgPath;
					GlobalConfig.nightBgColor = ai.nightBgColor;
					GlobalConfig.fontName = ai.fontPath;
					GlobalConfig.fontHeight = ai.textSize;
					GlobalConfig.readInfoFontHeight = ai.readInfoTextSize;
					GlobalConfig.charDistance = ai.wordSpace;
					GlobalConfig.paragraphSpacing = ai.lineSpace;
					GlobalConfig.paraSpaceRate = ai.paraSpaceRate;
					GlobalConfig.horizontalMargin = ai.leftPadding;
					GlobalConfig.pageTopMargin = ai.topPadding;
					GlobalConfig.pageBottomMargin = ai.bottomPadding;
					GlobalConfig.fontUnderline = ai.underline;
					GlobalConfig.fontScaleX = ai.fontScaleX;
					if (GlobalConfig.nightMode) {
						GlobalConfig.fontShadow = ai.nightFontShadow;
						GlobalConfig.fontShadowColor = ai.nightFontShadowColor;
						GlobalConfig.fontShadowXOffset = ai.nightFontShadowX;
						GlobalConfig.fontShadowYOffset = ai.nightFontShadowY;
						GlobalConfig.fontShadowRadius = ai.nightFontShadowR;
					} else {
						GlobalConfig.fontShadow = ai.fontShadow;
						GlobalConfig.fontShadowColor = ai.fontShadowColor;
						GlobalConfig.fontShadowXOffset = ai.fontShadowX;
						GlobalConfig.fontShadowYOffset = ai.fontShadowY;
						GlobalConfig.fontShadowRadius = ai.fontShadowR;
					}
					GlobalConfig.fontBold = ai.fontBold;
					GlobalConfig.fontAntiAlias = ai.fontSmooth;
					break;
				}
			}
		}
		// Group 4 resets the AppState values that loadReadConfig reads from the file-manager
		// section, plus pageCount, which that section does not carry.
		if ((flag & 4) > 0) {
			AppState.currentUser = DeviceEnvironment.externalStoragePath + "/";
			AppState.currentBook = DeviceEnvironment.externalStoragePath + "/";
			AppState.readMode = 0;
			AppState.sortMode = 0;
			AppState.autoSave = true;
			AppState.showHints = true;
			AppState.wifiSync = false;
			AppState.adsEnabled = false;

			AppState.pageCount = 0;
			AppState.viewMode = 2;
			AppState.layoutMode = 2;
			AppState.theme = 2;
			AppState.defaultTextSize = 86;
		}
		// Group 8 resets the AnimConfig values that saveReaderSettings stores in the system
		// section.
		if ((flag & 8) > 0) {
			AnimConfig.bookSortType = 0;
			AnimConfig.bookAscend = false;
			AnimConfig.shelfViewType = 1;
			AnimConfig.beginSearchPath = DeviceEnvironment.externalStoragePath + "/";
			AnimConfig.fullScreenFlag = true;
			AnimConfig.toolbarVisible = true;
			AnimConfig.wifiSyncPath = DeviceEnvironment.externalStoragePath + "/";
			AnimConfig.setActivityAnimStyle(0);
		}
	}
	/**
	 * Writes the top value of one Books row. loadAllBooks and loadShelfBooks sort on top
	 * descending, and bookRecordToMap reports it only for books on the MAX_VALUE shelf. Failures
	 * are logged and ignored.
	 */
	public static void updateBookTop(long bookId, int top) {
		try {
			ContentValues tp = new ContentValues();
			tp.put("top", top);
			BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).update("Books", tp, "id = ?", new String[] { String.valueOf(bookId) });
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Sets a book's cover type, and its cover path only when coverPath is non-null. Passing null
	 * changes the type and keeps the stored path.
	 */
	public static void updateBookCover(long bookId, int coverType, String coverPath){
		try {
			ContentValues cv = new ContentValues();
			cv.put("cover_type", coverType);
			if (coverPath != null)
				cv.put("cover_path", coverPath);
			BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).update("Books", cv, "id = ?", new String[] { String.valueOf(bookId) });
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Stores a book's reading position in its single BookMarks row with last_read = 1, which
	 * loadBookmark reads back with the same column mapping. If that row exists, it is updated and
	 * its time set to now as "YYYY-MM-DD HH:MM:SS". Otherwise a new row is inserted without a time
	 * value. Errors are logged and the call returns normally.
	 */
	public static void saveBookmark(long bookId, DownloadRecord bookmark) {
		long preId = -1;
		try {
			BookCursor c = BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).query("SELECT id FROM BookMarks WHERE last_read = 1 AND book_id = " + bookId, null);
			if (c.moveToNext()) {
				preId = c.getLong(0);
			}
			c.close();
			ContentValues bm = new ContentValues();
			// DownloadRecord fields carry bookmark data under other names: pageCount is pos,
			// retryCount is offset, progress is percent, errorCode is target_encode, status is
			// content_pattern, finished is remove_err_break (as 1 or 0), chapterUrl is content,
			// and byteCount is filesize.
			bm.put("book_id", bookId);
			bm.put("pos", bookmark.pageCount);
			bm.put("offset", bookmark.retryCount);
			bm.put("percent", bookmark.progress);
			bm.put("target_encode", bookmark.errorCode);
			bm.put("content_pattern", bookmark.status);
			bm.put("remove_err_break", bookmark.finished ? 1 : 0);
			bm.put("content", bookmark.chapterUrl);
			bm.put("last_read", 1);
			bm.put("filesize", bookmark.byteCount);
			// Only an id above 0 counts as found. preId stays -1 when the query returns no row.
			if (preId > 0) {
				Time tt = new Time();
				tt.setToNow();
				bm.put("time", tt.format("%Y-%m-%d %H:%M:%S"));
				BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).update("BookMarks", bm, "id = ?", new String[] { "" + preId });
			} else {
				BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).insert("BookMarks", bm);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Saves content to a private file by first writing a sibling file with a .bak suffix, then
	 * renaming it over the target, so a failed write leaves the previous file as it was. The
	 * target is created if missing before the rename. The rename happens only after the full write
	 * and flush succeeded. Bytes use the platform default charset, matching readFileText. If the
	 * rename fails, the new content stays in the .bak file and the old file is kept.
	 */
	public static void writeFileAtomically(Context ctx, String fileName, String content) {
		FileOutputStream fos = null;
		String bakFileName = fileName + ".bak";
		boolean written = false;
		try {
			fos = ctx.openFileOutput(bakFileName, Context.MODE_PRIVATE);
			fos.write(content.getBytes());
			fos.flush();
			written = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// The rename runs inside finally and only when the stream was opened, since a
				// failed openFileOutput leaves nothing to move.
				if (fos != null) {
					fos.close();
					File bakFile = ctx.getFileStreamPath(bakFileName);
					File orgFile = ctx.getFileStreamPath(fileName);
					if (written && !orgFile.exists()) {
						orgFile.createNewFile();
					}
					if (written && bakFile.renameTo(orgFile)) {
						bakFile.delete();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Inserts a user bookmark for the book id held in startTime. last_read is not set, so the row
	 * takes the column's default. loadBookmarks lists only rows whose last_read is 0, and
	 * deleteBookmarks removes them by the same test.
	 */
	public static void addBookmark(DownloadRecord bookmark) {
		try {
			ContentValues bm = new ContentValues();
			bm.put("book_id", bookmark.startTime);
			bm.put("percent", bookmark.progress);
			bm.put("pos", bookmark.pageCount);
			bm.put("offset", bookmark.retryCount);
			bm.put("content", bookmark.chapterUrl);
			bm.put("chapter_name", bookmark.title);
			BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).insert("BookMarks", bm);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Stores the given JSON text as-is in navigationpartdata.json; the text is not parsed or
	 * checked.
	 */
	public static void saveNavigationData(String json) {
		LocalBookData.writeFileAtomically(PluginManager.getInstance().getContext(), "navigationpartdata.json", json);
	}

	/**
	 * Removes a book's files. With deleteFile set, a path ending in "ibe" removes the whole parent
	 * directory, and any other path removes only that file. Whatever deleteFile is, a path that
	 * FileUtils reports as format 4 also has its cached chapter list deleted. That file is named
	 * after the parent directory, with its ending chosen by bookFormat the same way as in
	 * saveChapterList. A null or empty path does nothing.
	 */
	public static void deleteBookFile(String realPath, int bookFormat, boolean deleteFile) {
		if (!TextUtils.isEmpty(realPath)) {
			if (deleteFile) {
				if (realPath.endsWith("ibe")) {
					FileUtils.deleteDirectory(FilePath.getParentDirPath(realPath));
				} else {
					new File(realPath).delete();
				}
			}
			if (FileUtils.getFormatType(realPath) == 4) {
				deleteChapterFile(FilePath.getParentDirName(realPath), bookFormat);
			}
		}
	}

	/**
	 * Writes a book's chapter list to the file loadChapterList reads, replacing any previous one.
	 * Types 1 and 3 store parentname with each chapter, and type 2 leaves it out. Any other type
	 * writes an empty contents array, which loadChapterList then reads as null. bookid is written
	 * only when non-null, count only when above 0, and type only when 0 or more. JSON errors are
	 * logged and nothing is written.
	 */
	public static void saveChapterList(String bookName, List cp, int count, Object bookId, int contentType, int bookType) {
		bookName += "_ibe_c1o2n3tent";
		String fn = null;
		if (bookType == 2) {
			fn = bookName + "_cnet.json";
		} else if (bookType == 3) {
			fn = bookName + "_open.json";
		} else {
			fn = bookName + ".json";
		}
		try {
			JSONObject jobj = new JSONObject();
			// A new JSONObject has no contents array, so this always starts from an empty array,
			// and the list is never merged with the saved file.
			JSONArray array = jobj.optJSONArray("contents");
			if (array == null) {
				array = new JSONArray();
			}
			if (bookType == 1 || bookType == 3) {
				int i = 0, _l = cp.size();
				for (; i < _l; i++) {
					BookChapter b = (BookChapter) cp.get(i);
					JSONObject cptItem = new JSONObject();
					cptItem.put("name", b.title);
					cptItem.put("parentname", b.parentName);
					cptItem.put("url", b.url);
					cptItem.put("price", b.price);
					cptItem.put("charpternum", b.index);
					cptItem.put("charpterid", b.chapterId);
					array.put(cptItem);
				}
			} else if (bookType == 2) {
				int i = 0, _l = cp.size();
				for (; i < _l; i++) {
					BookChapter b = (BookChapter) cp.get(i);
					JSONObject cptItem = new JSONObject();
					cptItem.put("name", b.title);
					cptItem.put("url", b.url);
					cptItem.put("price", b.price);
					cptItem.put("charpternum", b.index);
					cptItem.put("charpterid", b.chapterId);
					array.put(cptItem);
				}
			}
			if (bookId != null) {
				jobj.put("bookid", bookId);
			}
			if (count > 0) {
				jobj.put("count", count);
			}
			if (contentType >= 0) {
				jobj.put("type", contentType);
			}
			jobj.put("contents", array);
			writeFileAtomically(PluginManager.getInstance().getContext(), fn, jobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("<iBook_debug>", "SaveTxtContents" + " exception:" + e.getMessage());
		}
	}
	
	/**
	 * Reads every Books row and appends its map to the book list of its shelf, so newShelves must
	 * already hold ShelfInfo objects. Rows are sorted by top, then by last_read, both descending.
	 * last_read is stored as "YYYY-MM-DD HH:MM:SS" text, so string order is time order. The
	 * subquery adds a content column holding bookmark content for the book, or null when it has
	 * none. A failure partway through is logged and keeps the books already added.
	 */
	public static void loadAllBooks(List newShelves) {
		try {
			// cookies carries each row's shelf id out of bookRecordToMap and into findShelfBooks,
			// and the same array is reused for every row.
			int[] cookies = new int[] { -1 };
			BookCursor c = BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).query("SELECT *, (SELECT B.[content] FROM BookMarks AS B WHERE B.[book_id]=A.[id]) AS content FROM Books AS A ORDER BY top DESC, last_read DESC", null);
			while (c.moveToNext()) {
				Map newBook = bookRecordToMap(c, true, cookies);
				List shelfBooks = findShelfBooks(newShelves, cookies[0]);
				shelfBooks.add(newBook);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes selected values of a book map, as built by bookRecordToMap, back to its Books row,
	 * keyed by the map's uniqueid. Only five map keys are recognised and renamed to their columns,
	 * such as read_percentage_raw to read_percentage and charptercount to chapter_count. Other
	 * keys in keyFields are ignored. Values must have the boxed types bookRecordToMap stored;
	 * otherwise the cast throws and the error is only logged.
	 */
	public static void updateBookFields(Map book, String[] keyFields) {
		try {
			long bookId = (Long) book.get("uniqueid");
			ContentValues up = new ContentValues();
			for (String key : keyFields) {
				if (key.equals("read_percentage_raw")) {
					up.put("read_percentage", (Double) book.get(key));
				} else if (key.equals("charptercount")) {
					up.put("chapter_count", (Integer) book.get(key));
				} else if (key.equals("havenew")) {
					// havenew is kept as a Boolean in the map and stored as 1 or 0.
					up.put("havenew", (Boolean) book.get(key) ? 1 : 0);
				} else if (key.equals("update_version")) {
					up.put("update_version", (Integer) book.get(key));
				} else if (key.equals("record_id")) {
					up.put("record_id", (Long) book.get(key));
				}
			}
			BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).update("Books", up, "id = ?", new String[] { String.valueOf(bookId) });
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Adds a user reading theme to readtheme.json as its first entry, marked sys false. A color
	 * theme stores bgcolor, an image theme stores bgimage, and name is stored only when given.
	 * When the file is missing, it starts from defaultReadThemeJson, which also writes the
	 * defaults to the file. Returns false only when the JSON fails to parse or build.
	 */
	public static boolean addReadTheme(int fontColor, boolean isColorTheme, int bgColor, String bgImagePath, String name, boolean... sys) {
		boolean success = false;
		String json = LocalBookData.readFileText(PluginManager.getInstance().getContext(), "readtheme.json");
		try {
			if (json == null)
				json = defaultReadThemeJson();
			JSONArray array = new JSONArray(json);
			JSONObject theme = new JSONObject();
			JSONArray btmp = new JSONArray();
			theme.put("sys", false);
			theme.put("textcolor", fontColor);
			theme.put("usebgcolor", isColorTheme);
			if (name != null) {
				theme.put("name", name);
			}
			if (isColorTheme) {
				theme.put("bgcolor", bgColor);
			} else {
				theme.put("bgimage", bgImagePath);
			}
			// The new theme goes first and the old entries are copied after it. This keeps user
			// themes ahead of the system entries, which is where loadReadThemes stops copying when
			// it migrates the file.
			btmp.put(theme);
			for (int i = 0; i < array.length(); i++) {
				btmp.put(array.getJSONObject(i));
			}
			LocalBookData.writeFileAtomically(PluginManager.getInstance().getContext(), "readtheme.json", btmp.toString());
			success = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}
	/**
	 * With bookmarkId 0 or less, removes every user bookmark of the book (last_read = 0) and keeps
	 * its reading-position row. Otherwise it removes the single row with that id, whatever book it
	 * belongs to. Returns false only when execSql throws.
	 */
	public static boolean deleteBookmarks(long bookId, long bookmarkId) {
		boolean isSuccess = true;
		try {
			if (bookmarkId <= 0) {
				BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).execSql("DELETE FROM BookMarks WHERE book_id = " + bookId + " AND last_read = 0");
			} else {
				BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).execSql("DELETE FROM BookMarks WHERE id = " + bookmarkId);
			}
		} catch (Exception e1) {
			isSuccess = false;
			e1.printStackTrace();
		}
		return isSuccess;
	}
	/**
	 * Deletes a book's bookmarks and its Books row in one transaction, so either both are removed
	 * or neither is. Files are touched only after the commit, through deleteBookFile, with
	 * fullDelete deciding whether the book file itself goes. A failure there is logged and does
	 * not change the returned true.
	 */
	public static boolean deleteBook(long bookId, String filePath, int bookType, boolean fullDelete) {
		boolean success = true;
		SQLiteDatabase db = BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).getDatabase();
		// setTransactionSuccessful is reached only if both deletes ran. endTransaction in finally
		// then commits; after an exception it rolls back instead.
		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM BookMarks WHERE book_id = " + bookId);
			db.execSQL("DELETE FROM Books WHERE id = " + bookId);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		} finally {
			db.endTransaction();
		}
		if (success) {
			try {
				deleteBookFile(filePath, bookType, fullDelete);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return success;
	}

	public static boolean getPrefBoolean(String key, boolean defVal) {
		return prefs.getBoolean(key, defVal);
	}

	/**
	 * Replaces the contents of newShelves with the book maps of one shelf, not ShelfInfo objects.
	 * The shelf id is the first vararg, or -1 when none is passed. Books are ordered as in
	 * loadAllBooks, by top and then last_read, both descending. Returns true when at least one
	 * book was found. This method catches no exceptions, so a query failure reaches the caller.
	 */
	public static boolean loadShelfBooks(List newShelves, int... shelves) {
		int[] cookies = new int[1];
		newShelves.clear();
		cookies[0] = -1;
		int shelfId = shelves.length > 0 ? shelves[0] : -1;
		BookCursor c = BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).query("SELECT *, (SELECT B.[content] FROM BookMarks AS B WHERE B.[book_id]=A.[id]) AS content FROM Books AS A WHERE bookshelf_id = " + shelfId + " ORDER BY top DESC, last_read DESC", null);
		while (c.moveToNext()) {
			Map newBook = bookRecordToMap(c, true, cookies);
			newShelves.add(newBook);
		}
		c.close();
		return newShelves.size() > 0;
	}
	
	/**
	 * Updates the Books row with the given id from a ChapterInfo and its MBookSimpleInfo. It falls
	 * back to upsertBook when bookId is 0 or less or no row has that id. The result holds three
	 * longs: [0] is the row's shelf id (-1 after an exception, -10 if never read), [1] stays -1,
	 * and [2] is the book id. book.title is stored as the file path and book.index as the file
	 * type, except that type 4 leaves the stored type unchanged.
	 */
	public static long[] saveBookRecord(long bookId, ChapterInfo book, MBookSimpleInfo binfo) {
		String originCover = null;
		long[] result;
		if (bookId <= 0) {
			return upsertBook(book, binfo);
		}
		result = new long[3];
		result[0] = -10;
		result[1] = -1;
		result[2] = -1;
		try {
			result[2] = bookId;
			boolean _found = false;
			BookCursor c = BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).query("SELECT id, bookshelf_id, file_type, cover_path FROM Books WHERE id = " + bookId, null);
			if (c.moveToNext()) {
				_found = true;
				result[0] = c.getInt(1);
				c.getInt(2);
				originCover = c.getStringOrDefault(3, "");
			}
			c.close();
			if (!_found) {
				result = upsertBook(book, binfo);
			} else {
				ContentValues up = new ContentValues();
				up.put("file_path", book.title);
				up.put("book_name", binfo.name);
				if (book.index != 4) {
					up.put("file_type", book.index);
				}
				Time tt = new Time();
				tt.setToNow();
				up.put("last_read", tt.format("%Y-%m-%d %H:%M:%S"));
				up.put("read_percentage", book.progress);
				up.put("chapter_count", binfo.chapterCount);
				up.put("current_chapter", book.status);
				up.put("mapsize", book.path);
				// When book.cached is set, the metadata and cover from binfo replace the stored
				// ones. originCover takes the new URL, so the check below tests that value instead
				// of the old path.
				if (book.cached) {
					up.put("author", binfo.author);
					up.put("category", binfo.category);
					up.put("status", binfo.status);
					up.put("wordcount", binfo.wordCount);
					up.put("intro", binfo.intro != null ? binfo.intro : "");
					up.put("cover_path", binfo.coverUrl);
					up.put("cover_type", 1);
					originCover = binfo.coverUrl;
				}
				// An empty cover is filled from binfo.coverUrl, or failing that from the path
				// UiUtils.getBookCoverPath derives from the file path. ContentValues keeps the
				// last put, so with cached set and an empty coverUrl, the derived path replaces
				// the empty value put above.
				if (originCover == null || originCover.length() <= 0) {
					if (binfo.coverUrl != null && binfo.coverUrl.length() > 0) {
						up.put("cover_path", binfo.coverUrl);
					} else {
						up.put("cover_path", UiUtils.getBookCoverPath(book.title));
					}
				}
				BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).update("Books", up, "id = ?", new String[] { String.valueOf(bookId) });
			}
		} catch (Exception e) {
			result[0] = -1;
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Finds a book by file path, matching the parent-directory prefix for types 4 and 5 as
	 * queryBookId does, then inserts it when absent or updates it when present. If the row exists
	 * but book.downloaded is false, it returns at once with the shelf in [0] and the id in [2],
	 * changing nothing. The result layout matches saveBookRecord: [0] is shelf or status, [1] is
	 * -1, and [2] is the id of the found or inserted row.
	 */
	private static long[] upsertBook(ChapterInfo book, MBookSimpleInfo binfo) {
		String originCover = null;
		long[] result = new long[3];
		result[0] = -10;
		result[1] = -1;
		result[2] = -1;
		int shelfId = book.lastIndex;
		int chapterCount = binfo.chapterCount;
		int onlineType = book.firstIndex;
		try {
			long bookId = -1;
			// For types other than 4 and 5, an empty name is replaced by the file's base name.
			// This changes binfo itself, so the caller sees the new name.
			if (book.index != 4 && book.index != 5) {
				if (binfo.name == null || binfo.name.length() <= 0) {
					binfo.name = new FilePath(book.title).getBaseName();
				}
			}
			boolean _found = false;
			BookCursor c;
			if (book.index == 4 || book.index == 5) {
				c = BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).query("SELECT id, bookshelf_id, file_type, cover_path FROM Books WHERE file_path LIKE '" + String.valueOf(FilePath.getParentDirPath(book.title)).replace("'", "''") + "%'", null);
			} else {
				c = BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).query("SELECT id, bookshelf_id, file_type, cover_path FROM Books WHERE file_path = ?", new String[] { book.title });
			}
			if (c.moveToNext()) {
				_found = true;
				bookId = c.getLong(0);
				result[2] = bookId;
				result[0] = c.getInt(1);
				c.getInt(2);
				originCover = c.getStringOrDefault(3, "");
				if (!book.downloaded) {
					c.close();
					return result;
				}
			}
			c.close();
			if (!_found) {
				int targetShelf;
				// A real shelf id in book.lastIndex is used as is. -1 and Integer.MIN_VALUE mean
				// none was given, and the book then goes to shelf 0 if BookShelves has it, else to
				// the MAX_VALUE shelf.
				if (shelfId != -1 && shelfId != Integer.MIN_VALUE) {
					targetShelf = shelfId;
				} else {
					// fall back to shelf 0 when it exists
					c = BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).query("SELECT id FROM BookShelves WHERE id = 0", null);
					_found = c.moveToNext();
					c.close();
					if (_found) {
						targetShelf = 0;
					} else {
						targetShelf = Integer.MAX_VALUE;
					}
				}
				ContentValues up = new ContentValues();
				// result[1] still holds the -1 it was given above, so bookshelf_id is always set
				// for a new row. result[0] reports the shelf only when it was chosen by fallback.
				// For example, lastIndex 5 stores shelf 5 and leaves result[0] at -10, while
				// lastIndex -1 with no shelf 0 stores and reports Integer.MAX_VALUE.
				if (result[1] == -1) {
					if (shelfId != Integer.MIN_VALUE && shelfId != -1) {
						targetShelf = shelfId;
					} else {
						result[0] = targetShelf;
					}
					up.put("bookshelf_id", targetShelf);
				}
				up.put("file_type", book.index);
				up.put("file_path", book.title);
				up.put("book_name", binfo.name);
				up.put("mapsize", book.path);
				up.put("read_percentage", book.progress);
				up.put("chapter_count", chapterCount);
				up.put("current_chapter", book.status);
				up.put("onlinetype", onlineType);
				// New rows get a random cover style from 0 to 8. They also get the cover URL, or a
				// path derived from the file path when the URL is empty.
				up.put("colorful_cover", LocalBookData.randomCoverStyle());
				up.put("bid", String.valueOf(binfo.bookId));
				up.put("uniform_id", binfo.extId);
				up.put("author", binfo.author);
				up.put("category", binfo.category);
				up.put("status", binfo.status);
				up.put("wordcount", binfo.wordCount);
				up.put("intro", binfo.intro);
				if (binfo.coverUrl != null && binfo.coverUrl.length() > 0) {
					up.put("cover_path", binfo.coverUrl);
				} else {
					up.put("cover_path", UiUtils.getBookCoverPath(book.title));
				}
				up.put("encrypt_key", binfo.encryptKey);

				bookId = BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).insert("Books", up);
			} else {
				// This update follows saveBookRecord's update, except that mapsize is not
				// refreshed and a null intro is stored as null.
				ContentValues up = new ContentValues();
				up.put("file_path", book.title);
				up.put("book_name", binfo.name);
				if (book.index != 4) {
					up.put("file_type", book.index);
				}
				Time tt = new Time();
				tt.setToNow();
				up.put("last_read", tt.format("%Y-%m-%d %H:%M:%S"));
				up.put("read_percentage", book.progress);
				up.put("chapter_count", chapterCount);
				up.put("current_chapter", book.status);
				if (book.cached) {
					up.put("author", binfo.author);
					up.put("category", binfo.category);
					up.put("status", binfo.status);
					up.put("wordcount", binfo.wordCount);
					up.put("intro", binfo.intro);
					up.put("cover_path", binfo.coverUrl);
					up.put("cover_type", 1);
					originCover = binfo.coverUrl;
				}
				if (originCover == null || originCover.length() <= 0) {
					if (binfo.coverUrl != null && binfo.coverUrl.length() > 0) {
						up.put("cover_path", binfo.coverUrl);
					} else {
						up.put("cover_path", UiUtils.getBookCoverPath(book.title));
					}
				}
				BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).update("Books", up, "id = ?", new String[] { "" + bookId });
			}
			// For an insert, this is the id the helper's insert returned.
			result[2] = bookId;
		} catch (Exception e) {
			result[0] = -1;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the density-based default for font height, line height or info font height,
	 * identified by ReaderPref ordinal. Any other id returns null.
	 */
	public static Object getDefaultMetric(int id) {
		Object def = null;
		// Values are boxed Integers that callers cast and unbox, so an id outside the three
		// metrics gives null and unboxing it throws. The 120, 160 and 240 buckets give font and
		// line heights of 17/8, 20/10 and 33/12 and info heights of 13, 15 and 23. Every other
		// density uses 46, 15 and 33.
		switch (DeviceEnvironment.getDisplayMetrics2().densityDpi) {
			case 120:
				if (id == ReaderPref.rd_fontheight.ordinal()) {
					def = 17;
				} else if (id == ReaderPref.rd_lineheight.ordinal()) {
					def = 8;
				} else if (id == ReaderPref.rd_readinfofontheight.ordinal()) {
					def = 13;
				}
				break;
			case 160:
				if (id == ReaderPref.rd_fontheight.ordinal()) {
					def = 20;
				} else if (id == ReaderPref.rd_lineheight.ordinal()) {
					def = 10;
				} else if (id == ReaderPref.rd_readinfofontheight.ordinal()) {
					def = 15;
				}
				break;
			case 240:
				if (id == ReaderPref.rd_fontheight.ordinal()) {
					def = 33;
				} else if (id == ReaderPref.rd_lineheight.ordinal()) {
					def = 12;
				} else if (id == ReaderPref.rd_readinfofontheight.ordinal()) {
					def = 23;
				}
				break;
			default:
				if (id == ReaderPref.rd_fontheight.ordinal()) {
					def = 46;
				} else if (id == ReaderPref.rd_lineheight.ordinal()) {
					def = 15;
				} else if (id == ReaderPref.rd_readinfofontheight.ordinal()) {
					def = 33;
				}
				break;
		}
		return def;
	}

	/**
	 * Writes the current static settings to the config file in three sections: file manager from
	 * AppState, system from AnimConfig, and reader from GlobalConfig. It always includes
	 * rd_version, which loadReadConfig requires before it parses anything. It then saves
	 * GlobalConfig.themes with saveThemes. A JSONException is logged, and in that case neither
	 * file is written.
	 */
	public static void saveReaderSettings() {
		try {
			JSONObject jobj = new JSONObject();
			JSONObject fileObj = new JSONObject();
			fileObj.put(FileManagerPref.fm_lastdir.name(), AppState.currentUser);
			fileObj.put(FileManagerPref.fm_userinitdir.name(), AppState.currentBook);
			fileObj.put(FileManagerPref.fm_filefolderordertype.name(), AppState.readMode);
			fileObj.put(FileManagerPref.fm_sorttype.name(), AppState.sortMode);
			fileObj.put(FileManagerPref.fm_sortascend.name(), AppState.autoSave);
			fileObj.put(FileManagerPref.fm_toolbarvisible.name(), AppState.showHints);
			fileObj.put(FileManagerPref.fm_hidefilesvisible.name(), AppState.wifiSync);
			fileObj.put(FileManagerPref.fm_lockstart.name(), AppState.adsEnabled);
			fileObj.put(FileManagerPref.fm_backaction3.name(), AppState.viewMode);
			fileObj.put(FileManagerPref.fm_sysbackuptype.name(), AppState.layoutMode);
			fileObj.put(FileManagerPref.fm_shakefunctype.name(), AppState.theme);
			fileObj.put(FileManagerPref.fm_shakefuncsens.name(), AppState.defaultTextSize);
	
			jobj.put(FileManagerPref.filemanSec.name(), fileObj);
			

			// system cfgs
			fileObj = new JSONObject();
			fileObj.put(SystemPref.syspref_booksorttype.name(), AnimConfig.bookSortType);
			fileObj.put(SystemPref.syspref_bookshelfviewtype.name(), AnimConfig.shelfViewType);
			fileObj.put(SystemPref.syspref_beginsearchpath.name(), AnimConfig.beginSearchPath);
			fileObj.put(SystemPref.syspref_appfullscreen.name(), AnimConfig.fullScreenFlag);
			fileObj.put(SystemPref.syspref_toolbarvisible.name(), AnimConfig.toolbarVisible);
			fileObj.put(SystemPref.syspref_bookascend.name(), AnimConfig.bookAscend);
			fileObj.put(SystemPref.syspref_wifisyncpath.name(), AnimConfig.wifiSyncPath);
			fileObj.put(SystemPref.syspref_activityanimstyle.name(), AnimConfig.activityAnimStyle);
			jobj.put(SystemPref.systemSec.name(), fileObj);
			// read behavior cfgs
			fileObj = new JSONObject();
			fileObj.put(ReaderPref.rd_version.name(), GlobalConfig.configVersion);
			fileObj.put(ReaderPref.rd_nightmode.name(), GlobalConfig.nightMode);
			fileObj.put(ReaderPref.rd_fontunderline.name(), GlobalConfig.fontUnderline);
			fileObj.put(ReaderPref.rd_fontantialias.name(), GlobalConfig.fontAntiAlias);
			fileObj.put(ReaderPref.rd_fontshadow.name(), GlobalConfig.fontShadow);
			fileObj.put(ReaderPref.rd_fontshadowxoffset.name(), GlobalConfig.fontShadowXOffset);
			fileObj.put(ReaderPref.rd_fontshadowyoffset.name(), GlobalConfig.fontShadowYOffset);
			fileObj.put(ReaderPref.rd_fontshadowradius.name(), GlobalConfig.fontShadowRadius);
			fileObj.put(ReaderPref.rd_fontbold.name(), GlobalConfig.fontBold);
			fileObj.put(ReaderPref.rd_fontheight.name(), GlobalConfig.fontHeight);
			fileObj.put(ReaderPref.rd_readinfofontheight.name(), GlobalConfig.readInfoFontHeight);
			// paragraphSpacing is stored under the lineheight key. loadReadConfig does not read
			// that key back and takes the value from the active theme instead.
			fileObj.put(ReaderPref.rd_lineheight.name(), GlobalConfig.paragraphSpacing);
			fileObj.put(ReaderPref.rd_paraspacerate.name(), GlobalConfig.paraSpaceRate);
			fileObj.put(ReaderPref.rd_chardistance.name(), GlobalConfig.charDistance);
			fileObj.put(ReaderPref.rd_pagetopmargin.name(), GlobalConfig.pageTopMargin);
			fileObj.put(ReaderPref.rd_pagebottommargin.name(), GlobalConfig.pageBottomMargin);
			fileObj.put(ReaderPref.rd_pageanim.name(), GlobalConfig.pageAnim);
			fileObj.put(ReaderPref.rd_fontshadowcolor.name(), GlobalConfig.fontShadowColor);
			fileObj.put(ReaderPref.rd_textcolor.name(), GlobalConfig.textColor);
			fileObj.put(ReaderPref.rd_bgcolor.name(), GlobalConfig.bgColor);

			fileObj.put(ReaderPref.rd_nighttextcolor.name(), GlobalConfig.nightTextColor);
			fileObj.put(ReaderPref.rd_nightbgcolor.name(), GlobalConfig.nightBgColor);

			fileObj.put(ReaderPref.rd_brightness2.name(), GlobalConfig.brightness);
			fileObj.put(ReaderPref.rd_autobrightness.name(), GlobalConfig.autoBrightness);
			fileObj.put(ReaderPref.rd_ttsidlequit.name(), GlobalConfig.ttsIdleQuit);
			fileObj.put(ReaderPref.rd_ttsidlequitalways.name(), GlobalConfig.ttsIdleQuitAlways);
			
			fileObj.put(ReaderPref.rd_ttsidleexitmode.name(), GlobalConfig.ttsIdleExitMode);
			fileObj.put(ReaderPref.rd_ttsidleexittype.name(), GlobalConfig.ttsIdleExitType);
			fileObj.put(ReaderPref.rd_ttsidleexittime.name(), GlobalConfig.ttsIdleExitTime);
			fileObj.put(ReaderPref.rd_ttsautostop.name(), GlobalConfig.ttsAutoStop);
			fileObj.put(ReaderPref.rd_ttsautoresume.name(), GlobalConfig.ttsAutoResume);
			
			fileObj.put(ReaderPref.rd_ttsfloatbtnhide.name(), GlobalConfig.ttsFloatBtnHide);
			fileObj.put(ReaderPref.rd_defaultremarkcolor.name(), GlobalConfig.defaultRemarkColor);
			fileObj.put(ReaderPref.rd_ttsfilterenable.name(), GlobalConfig.ttsFilterEnable);
			fileObj.put(ReaderPref.rd_ttsfilterchars.name(), GlobalConfig.ttsFilterChars);
			fileObj.put(ReaderPref.rd_ttsspeakrate.name(), GlobalConfig.ttsSpeakRate);
			fileObj.put(ReaderPref.rd_xunfeittsspeakrate.name(), GlobalConfig.xunfeiTtsSpeakRate);
			fileObj.put(ReaderPref.rd_ttsfloatbtnpos.name(), GlobalConfig.ttsFloatBtnPos);
			fileObj.put(ReaderPref.rd_nightbrightness2.name(), GlobalConfig.nightBrightness);
			fileObj.put(ReaderPref.rd_fontscalex.name(), GlobalConfig.fontScaleX);
			fileObj.put(ReaderPref.rd_horizontalmargin.name(), GlobalConfig.horizontalMargin);
			fileObj.put(ReaderPref.rd_fullscreen.name(), GlobalConfig.fullScreen);
			fileObj.put(ReaderPref.rd_useimgbg.name(), GlobalConfig.useImgBg);
			// A background image name is written only while its image mode is on. After a reload,
			// an unwritten name falls back to the loader's default.
			if (GlobalConfig.useImgBg)
				fileObj.put(ReaderPref.rd_readbgimg.name(), GlobalConfig.readBgImg);
			fileObj.put(ReaderPref.rd_nightuseimgbg.name(), GlobalConfig.nightUseImgBg);
			if (GlobalConfig.nightUseImgBg)
				fileObj.put(ReaderPref.rd_nightreadbgimg.name(), GlobalConfig.nightReadBgImg);
			fileObj.put(ReaderPref.rd_fontname.name(), GlobalConfig.fontName);

			fileObj.put(ReaderPref.rd_themestyletype.name(), GlobalConfig.themeStyleType);
			fileObj.put(ReaderBehaviorPref.srdpref_filterspline.name(), GlobalConfig.filterSpline);
			fileObj.put(ReaderBehaviorPref.srdpref_topreadinfo.name(), GlobalConfig.topReadInfo);
			fileObj.put(ReaderBehaviorPref.srdpref_bottomreadinfo.name(), GlobalConfig.bottomReadInfo);

			fileObj.put(ReaderBehaviorPref.srdpref_gravity.name(), GlobalConfig.gravity);
			fileObj.put(ReaderBehaviorPref.srdpref_layoutorientation.name(), GlobalConfig.layoutOrientation);
			fileObj.put(ReaderBehaviorPref.srdpref_layoutrotation.name(), GlobalConfig.layoutRotation);
			fileObj.put(ReaderBehaviorPref.srdpref_rotationorientation.name(), GlobalConfig.rotationOrientation);

			fileObj.put(ReaderBehaviorPref.srdpref_keepscreenon.name(), GlobalConfig.keepScreenOn);
			fileObj.put(ReaderBehaviorPref.srdpref_directtoread.name(), GlobalConfig.directToRead);
			fileObj.put(ReaderBehaviorPref.srdpref_keyboardlighton.name(), GlobalConfig.keyboardLightOn);

			fileObj.put(ReaderBehaviorPref.srdpref_readmode2.name(), GlobalConfig.readMode);
			fileObj.put(ReaderBehaviorPref.srdpref_gesturetype.name(), GlobalConfig.gestureType);
			fileObj.put(ReaderBehaviorPref.srdpref_pageedgeon.name(), GlobalConfig.pageEdgeOn);
			fileObj.put(ReaderBehaviorPref.srdpref_movepageaction.name(), GlobalConfig.movePageAction);
			fileObj.put(ReaderBehaviorPref.srdpref_volumepageaction.name(), GlobalConfig.volumePageAction);
			fileObj.put(ReaderBehaviorPref.srdpref_deftts.name(), GlobalConfig.defaultTts);
			fileObj.put(ReaderBehaviorPref.srdpref_xunfeittsvoicename.name(), GlobalConfig.xunfeiTtsVoiceName);
			fileObj.put(ReaderBehaviorPref.srdpref_booknamestyle.name(), GlobalConfig.bookNameStyle);
			fileObj.put(ReaderBehaviorPref.srdpref_booknamescope.name(), GlobalConfig.bookNameScope);

			fileObj.put(ReaderBehaviorPref.srdpref_bookpercentstyle.name(), GlobalConfig.bookPercentStyle);
			fileObj.put(ReaderBehaviorPref.srdpref_bookdefaultcoverstyle.name(), GlobalConfig.bookDefaultCoverStyle);

			fileObj.put(ReaderBehaviorPref.srdpref_pageanimtime.name(), GlobalConfig.pageAnimTime);
			fileObj.put(ReaderBehaviorPref.srdpref_reserveline.name(), GlobalConfig.reserveLine);
			fileObj.put(ReaderBehaviorPref.srdpref_charpternewbegin.name(), GlobalConfig.chapterNewBegin);
			fileObj.put(ReaderBehaviorPref.srdpref_prginded.name(), GlobalConfig.paragraphIndented);
			fileObj.put(ReaderBehaviorPref.srdpref_infobarclickable.name(), GlobalConfig.infoBarClickable);

			fileObj.put(ReaderBehaviorPref.srdpref_lastbookshelfindex.name(), GlobalConfig.lastShelfIndex);

			fileObj.put(ReaderBehaviorPref.srdpref_resttime.name(), GlobalConfig.restTime);
			fileObj.put(ReaderBehaviorPref.srdpref_layoutpanelastindex.name(), GlobalConfig.layoutPanelLastIndex);
			// These are the same three indexed keys that loadReadConfig reads into
			// defaultPaddings.
			fileObj.put(ReaderBehaviorPref.srdpref_autoreaddelay.name() + 0, GlobalConfig.defaultPaddings[0]);
			fileObj.put(ReaderBehaviorPref.srdpref_autoreaddelay.name() + 1, GlobalConfig.defaultPaddings[1]);
			fileObj.put(ReaderBehaviorPref.srdpref_autoreaddelay.name() + 2, GlobalConfig.defaultPaddings[2]);

			fileObj.put(ReaderBehaviorPref.srdpref_autoreadtype.name(), GlobalConfig.autoReadType);
			fileObj.put(ReaderBehaviorPref.srdpref_idleexitmode2.name(), GlobalConfig.idleExitMode);

			fileObj.put(ReaderBehaviorPref.srdpref_readinfoconfig.name(), GlobalConfig.paddingConfig.toJsonString());
			jobj.put(ReaderPref.readerSec.name(), fileObj);

			writeFileAtomically(PluginManager.getInstance().getContext(), configFileName, jobj.toString());

			saveThemes(GlobalConfig.themes);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends a task string to the JSON array in downloadtask.json, creating the array when the
	 * file is missing. All four download-task methods synchronize on the class, so their
	 * read-modify-write cycles on this file do not interleave. Duplicates are not checked here.
	 * isDownloadTask and removeDownloadTask compare ignoring case.
	 */
	public synchronized static void addDownloadTask(String task) {
		try {
			String json = LocalBookData.readFileText(PluginManager.getInstance().getContext(), "downloadtask.json");
			if (json == null) {
				json = "[]";
			}
			JSONArray array = new JSONArray(json);
			array.put(task);
			LocalBookData.writeFileAtomically(PluginManager.getInstance().getContext(), "downloadtask.json", array.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * commit writes synchronously and returns only after the preferences are stored. putPrefString
	 * and putPrefBoolean behave the same way.
	 */
	public static void putPrefInt(String key, int value) {
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putInt(key, value);
		prefEditor.commit();
	}

	public static void putPrefString(String key, String value) {
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putString(key, value);
		prefEditor.commit();
	}

	public static void putPrefBoolean(String key, boolean value) {
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putBoolean(key, value);
		prefEditor.commit();
	}

	/**
	 * Replaces newShelves with the BookShelves rows in idx order and makes sure a shelf with id
	 * Integer.MAX_VALUE exists, the id that bookRecordToMap and upsertBook fall back to. With no
	 * rows at all, it creates that shelf under the first literal name. With rows but none of that
	 * id, it adds the shelf at the front of the list under the second literal name. Each created
	 * shelf is inserted into the table, so later loads find it.
	 */
	public static void loadBookShelves(List newShelves) {
		newShelves.clear();
		boolean foundOnline = false;
		BookCursor c = BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).query("SELECT id, name, visible, idx FROM BookShelves ORDER BY idx", null);
		while (c.moveToNext()) {
			ShelfInfo si = new ShelfInfo();
			si.position = c.getInt(0);
			si.name = c.getStringOrDefault(1, "");
			si.visible = c.getIntOrDefault(2, 1) == 0 ? false : true;
			// bookCount is filled from the idx column, which is the sort key, and the insert below
			// relies on that value.
			si.bookCount = c.getInt(3);
			if (si.position == Integer.MAX_VALUE) {
				foundOnline = true;
			}
			newShelves.add(si);
		}
		c.close();
		if (newShelves.size() <= 0) {
			List sql_de_entry = new ArrayList();
			ShelfInfo si = new ShelfInfo();
			si.name = "最近阅读";
			si.position = Integer.MAX_VALUE;
			newShelves.add(si);
			ContentValues sql_mp = new ContentValues();
			sql_mp.put("id", si.position);
			sql_mp.put("name", si.name);
			sql_mp.put("visible", si.visible);
			sql_mp.put("idx", 0);
			sql_de_entry.add(sql_mp);
			BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).bulkInsert("BookShelves", sql_de_entry);
		} else if (!foundOnline) {
			ShelfInfo si = new ShelfInfo();
			si.name = "网络书架";
			si.position = Integer.MAX_VALUE;
			newShelves.add(0, si);
			ContentValues sql_mp = new ContentValues();
			sql_mp.put("id", si.position);
			sql_mp.put("name", si.name);
			sql_mp.put("visible", si.visible);
			// After add(0, ...), index 1 holds the shelf that was first, so the new shelf gets an
			// idx one below it. For example, it gets -1 when that shelf has idx 0, and so sorts
			// first on the next load.
			sql_mp.put("idx", ((ShelfInfo) newShelves.get(1)).bookCount - 1);
			BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).insert("BookShelves", sql_mp);
		}
	}

	/**
	 * Fills rec with the reading position saveBookmark stored for a book, using the same field
	 * mapping, and sets startTime to the book id. The return value is true whenever bookId is
	 * above 0, even when no row exists or the query fails. In those cases rec keeps the values it
	 * came with.
	 */
	public static boolean loadBookmark(long bookId, DownloadRecord rec) {
		boolean success = false;
		if (bookId > 0) {
			try {
				BookCursor c = BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).query("SELECT id, pos, offset, percent, target_encode, content_pattern, remove_err_break, filesize FROM BookMarks WHERE last_read = 1 AND book_id = " + bookId, null);
				if (c.moveToNext()) {
					rec.endTime = c.getLong(0);
					rec.startTime = bookId;
					rec.pageCount = c.getInt(1);
					rec.retryCount = c.getInt(2);
					rec.progress = c.getDouble(3);
					rec.errorCode = c.getInt(4);
					rec.status = c.getInt(5);
					rec.finished = c.getInt(6) != 0;
					rec.byteCount = c.getLong(7);
				}
				c.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			success = true;
		}
		return success;
	}

	public static List createDefaultThemes() {
		List themes = new ArrayList();
		AccountInfo act = new AccountInfo();
		act.name = "默认";
		act.type = 0;
		act.readBg = "羊皮纸";
		act.textColor = -15066598;
		act.useImgBg = true;
		act.imgBgPath = "read_bg1";
		act.bgColor = -2169865;
		act.nightReadBg = "默认";
		act.nightTextColor = -12697537;
		act.nightUseImgBg = false;
		act.nightImgBgPath = "";
		act.nightBgColor = -16053232;
		act.readFont = "默认字体";
		act.fontPath = "";
		// The casts unbox getDefaultMetric's result, which is non-null for these three ids.
		act.textSize = (Integer) LocalBookData.getDefaultMetric(ReaderPref.rd_fontheight.ordinal());
		act.readInfoTextSize = (Integer) LocalBookData.getDefaultMetric(ReaderPref.rd_readinfofontheight.ordinal());
		act.wordSpace = 0;
		act.lineSpace = (Integer) LocalBookData.getDefaultMetric(ReaderPref.rd_lineheight.ordinal());
		act.paraSpaceRate = 18;
		act.topPadding = 26;
		act.bottomPadding = 30;
		act.leftPadding = 24;
		act.rightPadding = 24;
		act.underline = 0;
		act.fontScaleX = 100;
		act.fontShadow = false;
		act.fontShadowColor = 0xffe6e6e6;
		act.fontShadowX = 3;
		act.fontShadowY = 1;
		act.fontShadowR = 1;
		act.nightFontShadow = false;
		act.nightFontShadowColor = 0xff000000;
		act.nightFontShadowX = 3;
		act.nightFontShadowY = 1;
		act.nightFontShadowR = 1;
		act.fontBold = false;
		act.fontSmooth = true;
		themes.add(act);
		act = new AccountInfo();
		act.name = "紧凑";
		act.type = 1;
		act.readBg = "羊皮纸";
		act.textColor = -15066598;
		act.useImgBg = true;
		act.imgBgPath = "read_bg1";
		act.bgColor = -2169865;
		act.nightReadBg = "默认";
		act.nightTextColor = -12697537;
		act.nightUseImgBg = false;
		act.nightImgBgPath = "";
		act.nightBgColor = -16053232;
		act.readFont = "默认字体";
		act.fontPath = "";
		act.textSize = (Integer) LocalBookData.getDefaultMetric(ReaderPref.rd_fontheight.ordinal()) - 2;
		act.readInfoTextSize = (Integer) LocalBookData.getDefaultMetric(ReaderPref.rd_readinfofontheight.ordinal()) - 2;
		act.wordSpace = -2;
		act.lineSpace = (Integer) LocalBookData.getDefaultMetric(ReaderPref.rd_lineheight.ordinal()) - 4;
		act.paraSpaceRate = 18;
		act.topPadding = 16;
		act.bottomPadding = 20;
		act.leftPadding = 12;
		act.rightPadding = 12;
		act.underline = 0;
		act.fontScaleX = 100;
		act.fontShadow = false;
		act.fontShadowColor = 0xffe6e6e6;
		act.fontShadowX = 3;
		act.fontShadowY = 1;
		act.fontShadowR = 1;
		act.nightFontShadow = false;
		act.nightFontShadowColor = 0xff000000;
		act.nightFontShadowX = 3;
		act.nightFontShadowY = 1;
		act.nightFontShadowR = 1;
		act.fontBold = false;
		act.fontSmooth = true;
		themes.add(act);
		act = new AccountInfo();
		act.name = "简约";
		act.type = 2;
		act.readBg = "羊皮纸";
		act.textColor = -15066598;
		act.useImgBg = true;
		act.imgBgPath = "read_bg1";
		act.bgColor = -2169865;
		act.nightReadBg = "默认";
		act.nightTextColor = -12697537;
		act.nightUseImgBg = false;
		act.nightImgBgPath = "";
		act.nightBgColor = -16053232;
		act.readFont = "默认字体";
		act.fontPath = "";
		act.textSize = (Integer) LocalBookData.getDefaultMetric(ReaderPref.rd_fontheight.ordinal());
		act.readInfoTextSize = (Integer) LocalBookData.getDefaultMetric(ReaderPref.rd_readinfofontheight.ordinal());
		act.wordSpace = 5;
		act.lineSpace = (Integer) LocalBookData.getDefaultMetric(ReaderPref.rd_lineheight.ordinal()) + 6;
		act.paraSpaceRate = 18;
		act.topPadding = 26;
		act.bottomPadding = 30;
		act.leftPadding = 30;
		act.rightPadding = 30;
		act.underline = 0;
		act.fontScaleX = 100;
		act.fontShadow = false;
		act.fontShadowColor = 0xffe6e6e6;
		act.fontShadowX = 3;
		act.fontShadowY = 1;
		act.fontShadowR = 1;
		act.nightFontShadow = false;
		act.nightFontShadowColor = 0xff000000;
		act.nightFontShadowX = 3;
		act.nightFontShadowY = 1;
		act.nightFontShadowR = 1;
		act.fontBold = false;
		act.fontSmooth = true;
		themes.add(act);
		act = new AccountInfo();
		act.name = "清爽";
		act.type = 3;
		act.readBg = "羊皮纸";
		act.textColor = -15066598;
		act.useImgBg = true;
		act.imgBgPath = "read_bg1";
		act.bgColor = -2169865;
		act.nightReadBg = "默认";
		act.nightTextColor = -12697537;
		act.nightUseImgBg = false;
		act.nightImgBgPath = "";
		act.nightBgColor = -16053232;
		act.readFont = "默认字体";
		act.fontPath = "";
		act.textSize = (Integer) LocalBookData.getDefaultMetric(ReaderPref.rd_fontheight.ordinal()) + 5;
		act.readInfoTextSize = (Integer) LocalBookData.getDefaultMetric(ReaderPref.rd_readinfofontheight.ordinal()) + 5;
		act.wordSpace = 5;
		act.lineSpace = (Integer) LocalBookData.getDefaultMetric(ReaderPref.rd_lineheight.ordinal()) + 4;
		act.paraSpaceRate = 18;
		act.topPadding = 24;
		act.bottomPadding = 26;
		act.leftPadding = 26;
		act.rightPadding = 26;
		act.underline = 0;
		act.fontScaleX = 100;
		act.fontShadow = false;
		act.fontShadowColor = 0xffe6e6e6;
		act.fontShadowX = 3;
		act.fontShadowY = 1;
		act.fontShadowR = 1;
		act.nightFontShadow = false;
		act.nightFontShadowColor = 0xff000000;
		act.nightFontShadowX = 3;
		act.nightFontShadowY = 1;
		act.nightFontShadowR = 1;
		act.fontBold = false;
		act.fontSmooth = true;
		themes.add(act);
		return themes;
	}
	/**
	 * Returns the bookRecordToMap form of the first Books row matching a file path, using the same
	 * exact or parent-prefix matching as queryBookId. Returns null when no row matches or the
	 * query throws. content is not requested, so the map has no content key.
	 */
	public static Map queryBookMap(String newFilePath, int formatType) {
		Map newBook = null;
		BookCursor c = null;
		try {
			if (formatType == 4 || formatType == 5) {
				c = BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).query("SELECT * FROM Books WHERE file_path LIKE '" + String.valueOf(FilePath.getParentDirPath(newFilePath)).replace("'", "''") + "%'", null);
			} else {
				c = BookDatabaseHelper.getInstance(PluginManager.getInstance().getContext()).query("SELECT * FROM Books WHERE file_path = ?", new String[] { newFilePath });
			}
			if (c != null) {
				if (c.moveToNext()) {
					newBook = bookRecordToMap(c, false, null);
				}
				c.close();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return newBook;
	}

	/**
	 * Rewrites downloadtask.json without any entry that equals task ignoring case. A missing file
	 * is left missing. A parse failure is logged and leaves the file unchanged.
	 */
	public static synchronized void removeDownloadTask(String task) {
		try {
			JSONArray array = null;
			String json = LocalBookData.readFileText(PluginManager.getInstance().getContext(), "downloadtask.json");
			if (json != null) {
				array = new JSONArray(json);
				JSONArray tmp = new JSONArray();
				for (int i = 0; i < array.length(); i++) {
					String t = array.getString(i);
					if (t.equalsIgnoreCase(task)) {
						continue;
					}
					tmp.put(t);
				}
				LocalBookData.writeFileAtomically(PluginManager.getInstance().getContext(), "downloadtask.json", tmp.toString());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Writes the theme list to themestyle.json in the key layout loadThemes parses, with a version
	 * field that loadThemes does not check. A null or empty list writes nothing, so the previous
	 * file stays. Every element must be an AccountInfo; otherwise the cast fails and the error is
	 * logged.
	 */
	public static void saveThemes(List themes) {
		try {
			if (themes == null || themes.size() <= 0) {
				return;
			}
			JSONObject jobj = new JSONObject();
			jobj.put("version", 1);
			JSONArray array = new JSONArray();
			for (Object at : themes) {
				AccountInfo acct = (AccountInfo) at;
				JSONObject obj = new JSONObject();
				obj.put("name", acct.name);
				obj.put("type", acct.type);
				obj.put("readbg", acct.readBg);
				obj.put("textcolor", acct.textColor);
				obj.put("useimgbg", acct.useImgBg);
				obj.put("imgbgpath", acct.imgBgPath);
				obj.put("bgcolor", acct.bgColor);
				obj.put("nightreadbg", acct.nightReadBg);
				obj.put("nighttextcolor", acct.nightTextColor);
				obj.put("nightuseimgbg", acct.nightUseImgBg);
				obj.put("nightimgbgpath", acct.nightImgBgPath);
				obj.put("nightbgcolor", acct.nightBgColor);
				obj.put("readfont", acct.readFont);
				obj.put("fontpath", acct.fontPath);
				obj.put("textsize", acct.textSize);
				obj.put("readinfotextsize", acct.readInfoTextSize);
				obj.put("wordspace", acct.wordSpace);
				obj.put("linespace", acct.lineSpace);
				obj.put("paraspacerate", acct.paraSpaceRate);
				obj.put("toppadding", acct.topPadding);
				obj.put("bottompadding", acct.bottomPadding);

				obj.put("leftpadding", acct.leftPadding);
				obj.put("rightpadding", acct.rightPadding);

				obj.put("underline", acct.underline);
				obj.put("fontscalex", acct.fontScaleX);
				obj.put("fontshadow", acct.fontShadow);
				obj.put("fontshadowcolor", acct.fontShadowColor);
				obj.put("fontshadowx", acct.fontShadowX);
				obj.put("fontshadowy", acct.fontShadowY);
				obj.put("fontshadowr", acct.fontShadowR);
				obj.put("nightfontshadow", acct.nightFontShadow);
				obj.put("nightfontshadowcolor", acct.nightFontShadowColor);
				obj.put("nightfontshadowx", acct.nightFontShadowX);
				obj.put("nightfontshadowy", acct.nightFontShadowY);
				obj.put("nightfontshadowr", acct.nightFontShadowR);
				obj.put("fontbold", acct.fontBold);
				obj.put("fontsmooth", acct.fontSmooth);
				array.put(obj);
			}
			jobj.put("themes", array);
			writeFileAtomically(PluginManager.getInstance().getContext(), "themestyle.json", jobj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the font entry at index pos from readttf.json and rewrites the file. A pos outside the
	 * array removes nothing. Returns true whenever the file existed, including when parsing then
	 * failed.
	 */
	public static boolean removeTtfFont(int pos) {
		String text = LocalBookData.readFileText(PluginManager.getInstance().getContext(), "readttf.json");
		boolean success = false;
		if (text != null) {
			success = true;
			try {
				JSONArray array = new JSONArray();
				JSONArray jobj = new JSONArray(text);
				for (int i = 0; i < jobj.length(); i++) {
					if (i != pos) {
						array.put(jobj.getJSONObject(i));
					}
				}
				LocalBookData.writeFileAtomically(PluginManager.getInstance().getContext(), "readttf.json", array.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * Appends a font name and path to readttf.json. If an entry already has the same path ignoring
	 * case, it returns true without writing. A missing file is started with a default entry whose
	 * path is empty; loadTtfFonts later rewrites that entry's short default name to the longer
	 * one. Returns false only on a JSON error.
	 */
	public static boolean addTtfFont(String name, String path) {
		boolean success = false;
		String text = LocalBookData.readFileText(PluginManager.getInstance().getContext(), "readttf.json");
		success = true;
		try {
			JSONArray jobj;
			if (text != null) {
				jobj = new JSONArray(text);
				for (int i = 0, _l = jobj.length(); i < _l; i++) {
					JSONObject tmp = jobj.getJSONObject(i);
					String fp = tmp.getString("path");
					if (fp.equalsIgnoreCase(path)) {
						DebugLog.debug("ttf is already exist");
						return success;
					}
				}
			} else {
				// add default font name first
				jobj = new JSONArray();
				JSONObject tmp = new JSONObject();
				tmp.put("name", "默认");
				tmp.put("path", "");
				jobj.put(tmp);
			}
			JSONObject tmp = new JSONObject();
			tmp.put("name", name);
			tmp.put("path", path);
			jobj.put(tmp);
			LocalBookData.writeFileAtomically(PluginManager.getInstance().getContext(), "readttf.json", jobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * Returns the theme styles from themestyle.json, seeding that file from a density-specific
	 * asset the first time, and falls back to createDefaultThemes when nothing usable is found.
	 * Missing fields in an entry take fixed or density-based defaults, so partial entries still
	 * load. Any parse error discards every entry read so far and returns the built-in themes.
	 */
	public static List loadThemes() {
		List themes = null;
		boolean tryAssets = false;
		String text = LocalBookData.readFileText(PluginManager.getInstance().getContext(), "themestyle.json");
		if (text == null || text.trim().length() <= 0) {
			tryAssets = true;
		}
		if (tryAssets) {
			InputStream fps = null;
			FileOutputStream fos = null;
			try {
				String st = "";
				// Densities 120 and 160 use the mdpi asset, 213 and 240 the hdpi asset, and 320
				// the xhdpi asset. Any other density uses xxhdpi; for example, 480 dpi reads
				// themestyle_xxhdpi.json.
				switch (DeviceEnvironment.getDisplayMetrics2().densityDpi) {
					case 120:
					case 160:
						st = "themestyle_mdpi.json";
						break;
					case 213:
					case 240:
						st = "themestyle_hdpi.json";
						break;
					case 320:
						st = "themestyle_xhdpi.json";
						break;
					default:
						st = "themestyle_xxhdpi.json";
						break;
				}
				fps = PluginManager.getInstance().getAssets2().open(st);
				fos = PluginManager.getInstance().getContext().openFileOutput("themestyle.json", Context.MODE_PRIVATE);
				int count = fps.available();
				if (count > 0) {
					byte[] buff = new byte[count];
					int offset = 0, n;
					// Reads until the buffer is full or the stream ends, adding each chunk to the offset.
					do {
						n = fps.read(buff, offset, count - offset);
						if (n > 0) offset += n;
					} while (n > 0 && offset < count);
					// The copied bytes are written to themestyle.json directly, not through
					// writeFileAtomically. They are also kept as text, so the parse below uses
					// them without reading the file again.
					fos.write(buff);
					fos.flush();
					text = new String(buff);
				}
			} catch (Exception e) {
			} finally {
				try {
					if (fps != null) {
						fps.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// If neither the file nor the asset gave any text, this block is skipped and themes stays
		// null, which leads to the built-in list.
		try {
			if (text != null && text.trim().length() > 0) {
				JSONObject jobj = new JSONObject(text);
				JSONArray array = jobj.optJSONArray("themes");
				if (array != null && array.length() > 0) {
					themes = new ArrayList();
					for (int i = 0, _l = array.length(); i < _l; i++) {
						AccountInfo acct = new AccountInfo();
						JSONObject obj = array.optJSONObject(i);
						acct.name = obj.optString("name", "默认");
						acct.type = obj.optInt("type", 0);
						acct.readBg = obj.optString("readbg", "羊皮纸");
						acct.textColor = obj.optInt("textcolor", -12435134);
						acct.useImgBg = obj.optBoolean("useimgbg", false);
						acct.imgBgPath = obj.optString("imgbgpath", "read_bg1");
						acct.bgColor = obj.optInt("bgcolor", -2169865);
						acct.nightReadBg = obj.optString("nightreadbg", "默认");
						acct.nightTextColor = obj.optInt("nighttextcolor", -12697537);
						acct.nightUseImgBg = obj.optBoolean("nightuseimgbg", false);
						acct.nightImgBgPath = obj.optString("nightimgbgpath", "");
						acct.nightBgColor = obj.optInt("nightbgcolor", 0xff0b0c10);
						acct.readFont = obj.optString("readfont", "默认字体");
						acct.fontPath = obj.optString("fontpath", "");
						acct.textSize = obj.optInt("textsize", (Integer) LocalBookData.getDefaultMetric(ReaderPref.rd_fontheight.ordinal()));
						acct.readInfoTextSize = obj.optInt("readinfotextsize", (Integer) LocalBookData.getDefaultMetric(ReaderPref.rd_readinfofontheight.ordinal()));
						acct.wordSpace = obj.optInt("wordspace", 5);
						acct.lineSpace = obj.optInt("linespace", (Integer) LocalBookData.getDefaultMetric(ReaderPref.rd_lineheight.ordinal()));
						acct.paraSpaceRate = obj.optInt("paraspacerate", 18);
						acct.topPadding = obj.optInt("toppadding", 26);
						acct.bottomPadding = obj.optInt("bottompadding", 30);
						acct.leftPadding = obj.optInt("leftpadding", 24);
						acct.rightPadding = obj.optInt("rightpadding", 24);

						acct.underline = obj.optInt("underline", 0);
						acct.fontScaleX = obj.optInt("fontscalex", 100);
						acct.fontShadow = obj.optBoolean("fontshadow", false);
						acct.fontShadowColor = obj.optInt("fontshadowcolor", 0xffe6e6e6);
						acct.fontShadowX = obj.optInt("fontshadowx", 3);
						acct.fontShadowY = obj.optInt("fontshadowy", 1);
						acct.fontShadowR = obj.optInt("fontshadowr", 1);
						acct.nightFontShadow = obj.optBoolean("nightfontshadow", false);
						acct.nightFontShadowColor = obj.optInt("nightfontshadowcolor", 0xff000000);
						acct.nightFontShadowX = obj.optInt("nightfontshadowx", 3);
						acct.nightFontShadowY = obj.optInt("nightfontshadowy", 1);
						acct.nightFontShadowR = obj.optInt("nightfontshadowr", 1);
						acct.fontBold = obj.optBoolean("fontbold", false);
						acct.fontSmooth = obj.optBoolean("fontsmooth", true);
						themes.add(acct);
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			themes = null;
		}
		if (themes == null) {
			themes = LocalBookData.createDefaultThemes();
		}
		return themes;
	}
	/**
	 * Deletes the chapter-list file for a book name, built exactly as saveChapterList and
	 * loadChapterList build it.
	 */
	private static void deleteChapterFile(String bookName, int bookType) {
		String bookPath = bookName + "_ibe_c1o2n3tent";
		String fn = null;
		if (bookType == 2) {
			fn = bookPath + "_cnet.json";
		} else if (bookType == 3) {
			fn = bookPath + "_open.json";
		} else {
			fn = bookPath + ".json";
		}
		deleteLocalFile(fn);
	}
	/**
	 * Stores banner entries in banner_rankingbooksdata.json under the i-prefixed keys that
	 * loadBanners reads back. Every element must be a BannerBook; otherwise the cast throws, the
	 * error is logged and nothing is written.
	 */
	public static void saveBanners(List newBanners) {
		try {
			JSONArray array = new JSONArray();
			for (Object at : newBanners) {
				BannerBook acct = (BannerBook) at;
				JSONObject obj = new JSONObject();
				obj.put("iAdType", acct.type);
				obj.put("iSubType", acct.subType);
				obj.put("iId", acct.id);
				obj.put("iOrgId", acct.orgId);
				obj.put("iName", acct.name);
				obj.put("iBookCoverUrl", acct.coverUrl);
				obj.put("iBannerUrl", acct.imageUrl);
				obj.put("iAdUrl", acct.url);
				obj.put("iRecWord", acct.title);
				obj.put("iRecDesc", acct.description);
				obj.put("iBookStore", acct.source);
				array.put(obj);
			}
			writeFileAtomically(PluginManager.getInstance().getContext(), "banner_rankingbooksdata.json", array.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Rewrites readtheme.json without the entry at index pos; an out-of-range pos rewrites the
	 * file with every entry kept. Returns true once the write has been attempted.
	 */
	public static boolean removeReadTheme(int pos) {
		boolean success = false;
		String text = LocalBookData.readFileText(PluginManager.getInstance().getContext(), "readtheme.json");
		try {
			JSONArray array = new JSONArray(text);
			JSONArray btmp = new JSONArray();
			for (int i = 0; i < array.length(); i++) {
				if (i != pos) {
					btmp.put(array.getJSONObject(i));
				}
			}
			LocalBookData.writeFileAtomically(PluginManager.getInstance().getContext(), "readtheme.json", btmp.toString());
			success = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}
	/**
	 * Reports whether downloadtask.json lists task, ignoring case. Returns false when the file is
	 * missing or cannot be parsed.
	 */
	public synchronized static boolean isDownloadTask(String task) {
		boolean res = false;
		try {
			JSONArray array = null;
			String json = LocalBookData.readFileText(PluginManager.getInstance().getContext(), "downloadtask.json");
			if (json != null) {
				array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					String t = array.getString(i);
					if (t.equalsIgnoreCase(task)) {
						res = true;
						break;
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return res;
	}

	/**
	 * Returns the saved fonts as maps with name, path and type 0, creating readttf.json with only
	 * a default entry when the file is missing. An entry with the short default name is renamed to
	 * the longer default name, and the file is rewritten once. That way the seed entry from
	 * addTtfFont shows under the same name as the one created here. Entries that are not objects
	 * are skipped. A missing name or path makes the whole result null.
	 */
	public static List loadTtfFonts() {
		List fonts = null;
		boolean _hack = false;
		String text = LocalBookData.readFileText(PluginManager.getInstance().getContext(), "readttf.json");
		try {
			JSONArray array = null;
			if (text == null) {
				// add default font name first
				array = new JSONArray();
				JSONObject tmp = new JSONObject();
				tmp.put("name", "默认字体");
				tmp.put("path", "");
				array.put(tmp);
				LocalBookData.writeFileAtomically(PluginManager.getInstance().getContext(), "readttf.json", array.toString());
			} else {
				array = new JSONArray(text);
			}
			if (array != null && array.length() > 0) {
				fonts = new ArrayList();
				for (int i = 0, _l = array.length(); i < _l; i++) {
					JSONObject jobj = array.optJSONObject(i);
					if (jobj != null) {
						Map fontInfo = new HashMap();
						String fn = jobj.getString("name");
						if (fn.equalsIgnoreCase("默认")) {
							fn = "默认字体";
							jobj.put("name", fn);
							_hack = true;
						}
						fontInfo.put("name", fn);
						fontInfo.put("path", jobj.getString("path"));
						fontInfo.put("type", 0);
						fonts.add(fontInfo);
					}
				}
				if (_hack) {
					LocalBookData.writeFileAtomically(PluginManager.getInstance().getContext(), "readttf.json", array.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			fonts = null;
		}
		return fonts;
	}
	/**
	 * Deletes a file in the private files directory. Context.deleteFile returns false for a
	 * missing file, and that result is ignored here.
	 */
	private static void deleteLocalFile(String path) {
		PluginManager.getInstance().getContext().deleteFile(path);
	}
	/**
	 * Returns a cover style from 0 to 8 inclusive.
	 */
	public static int randomCoverStyle() {
		return random.nextInt(9);
	}

	/**
	 * Returns the reading themes from readtheme.json as maps, migrating an older file first. A
	 * file without the version_14 marker keeps its leading user entries (those with sys false) up
	 * to the first system entry, gets the current defaults appended, and is saved again. For
	 * example, [user A, user B, system X, user C] becomes [A, B, defaults]. An entry without sys
	 * counts as a system one. Returns null on a JSON error.
	 */
	public static List loadReadThemes() {
		List columnName = null;
		try {
			JSONArray array = null;
			JSONObject jobj = null;
			String text = LocalBookData.readFileText(PluginManager.getInstance().getContext(), "readtheme.json");
			if (text != null && !text.contains("\"version_14\"")) {
				array = new JSONArray(text);
				if (array != null && array.length() > 0) {
					JSONArray btmp = new JSONArray();
					for (int i = 0, _c = array.length(); i < _c; i++) {
						jobj = array.optJSONObject(i);
						boolean _sys = jobj.optBoolean("sys", true);
						if (_sys) {
							break;
						}
						btmp.put(jobj);
					}
					// Add default themes
					btmp.length();
					// defaultReadThemeJson rewrites the file with only the defaults at this point.
					// The write a few lines below then replaces that with the merged list.
					JSONArray defaultList = new JSONArray(defaultReadThemeJson());
					for (int i = 0; i < defaultList.length(); i++) {
						btmp.put(defaultList.getJSONObject(i));
					}
					text = btmp.toString();
					LocalBookData.writeFileAtomically(PluginManager.getInstance().getContext(), "readtheme.json", text);
				} else {
					text = null;
				}
			}
			if (StringUtils.isBlank(text)) {
				text = defaultReadThemeJson();
			}
			array = new JSONArray(text);
			columnName = new ArrayList();
			for (int i = 0, _len = array.length(); i < _len; i++) {
				JSONObject jobj2 = array.optJSONObject(i);
				if (jobj2 != null) {
					Map themeInfo = new HashMap();
					themeInfo.put("textcolor", jobj2.getInt("textcolor"));
					themeInfo.put("sys", jobj2.optBoolean("sys", true));
					boolean _bgcolor = jobj2.getBoolean("usebgcolor");
					themeInfo.put("usebgcolor", _bgcolor);
					// Image themes are dropped when their bgimage cannot be shown. A name
					// containing '/' is taken as a file path and must exist. Any other name must
					// resolve to a drawable in the package named by PluginManager.sdkPackage.
					if (_bgcolor) {
						themeInfo.put("bgcolor", jobj2.getInt("bgcolor"));
					} else {
						String fn = jobj2.getString("bgimage");
						if (fn.indexOf('/') != -1) {
							if (!(new File(fn)).exists()) {
								continue;
							}
						} else {
							if (PluginManager.getInstance().getResources2().getIdentifier(fn, "drawable", PluginManager.getInstance().sdkPackage) == 0) {
								continue;
							}
						}
						themeInfo.put("bgimage", fn);
					}
					themeInfo.put("name", jobj2.optString("name", ""));
					columnName.add(themeInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			columnName = null;
		}
		return columnName;
	}

	/**
	 * Reads back the banners saveBanners stored; missing fields become 0 or empty strings through
	 * the opt getters. Returns null when the file is missing or any entry fails to parse, and an
	 * empty list for an empty array.
	 */
	public static List loadBanners() {
		List newBanners = null;
		try {
			String json = LocalBookData.readFileText(PluginManager.getInstance().getContext(), "banner_rankingbooksdata.json");
			if (json != null) {
				newBanners = new ArrayList();
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jobj = array.getJSONObject(i);
					BannerBook bb = new BannerBook();
					bb.type = jobj.optInt("iAdType");
					bb.subType = jobj.optInt("iSubType");
					bb.id = jobj.optLong("iId");
					bb.orgId = jobj.optLong("iOrgId");
					bb.name = jobj.optString("iName");
					bb.coverUrl = jobj.optString("iBookCoverUrl");
					bb.imageUrl = jobj.optString("iBannerUrl");
					bb.url = jobj.optString("iAdUrl");
					bb.title = jobj.optString("iRecWord");
					bb.description = jobj.optString("iRecDesc");
					bb.source = jobj.optInt("iBookStore");
					newBanners.add(bb);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			newBanners = null;
		}
		return newBanners;
	}

	/**
	 * Removes the task file, so the next addDownloadTask starts a new array.
	 */
	public synchronized static void clearDownloadTasks() {
		LocalBookData.deleteLocalFile("downloadtask.json");
	}
	/**
	 * Builds the four built-in reading themes as JSON text and also writes them to readtheme.json,
	 * so every call resets that file to just the defaults before returning. The first entry
	 * carries the version_14 marker that loadReadThemes checks. All four entries are sys true. Two
	 * use background images and two use plain colors, with colors packed by Color.argb.
	 */
	private static String defaultReadThemeJson() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append("{").append("\"version_14\":").append("1,");
		sb.append("\"textcolor\":").append(Color.argb(255, 26, 26, 26)).append(",");
		sb.append("\"usebgcolor\":").append("false,");
		sb.append("\"bgimage\":").append("\"read_bg1\",");
		sb.append("\"sys\":").append("true,");
		sb.append("\"name\":").append("\"羊皮纸\"");
		sb.append("},");
		sb.append("{\"textcolor\":").append(Color.argb(255, 52, 52, 52)).append(",");
		sb.append("\"usebgcolor\":").append("false,");
		sb.append("\"bgimage\":").append("\"read_bg2\", ");
		sb.append("\"sys\":").append("true,");
		sb.append("\"name\":").append("\"护眼绿\"");
		sb.append("},");
		sb.append("{\"textcolor\":").append(Color.argb(255, 220, 230, 238)).append(",");
		sb.append("\"usebgcolor\":").append("true,");
		sb.append("\"bgcolor\":").append(Color.argb(255, 57, 101, 140)).append(",");
		sb.append("\"sys\":").append("true,");
		sb.append("\"name\":").append("\"星空蓝\"");
		sb.append("},");
		sb.append("{\"textcolor\":").append(Color.argb(255, 62, 64, 63)).append(",");
		sb.append("\"usebgcolor\":").append("true,");
		sb.append("\"bgcolor\":").append(Color.argb(255, 11, 12, 16)).append(",");
		sb.append("\"sys\":").append("true,");
		sb.append("\"name\":").append("\"默认\"");
		sb.append("}]");
		String str = sb.toString();
		writeFileAtomically(PluginManager.getInstance().getContext(), "readtheme.json", str);
		return str;
	}
}
