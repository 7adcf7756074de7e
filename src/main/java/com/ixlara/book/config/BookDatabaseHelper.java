/*
 * Owns one SQLite connection to book.db for the process. The first getInstance call opens the file
 * and runs upgradeSchema, which chains step methods from the stored version up to 19 inside one
 * transaction. Inserts, updates, raw queries and batch inserts then run under the instance lock,
 * and query results come back wrapped in BookCursor, which the caller must close. release closes
 * the connection and clears the singleton, so the next getInstance opens and checks the file
 * again.
 */
package com.ixlara.book.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BookDatabaseHelper {
    /**
     * This connection is opened once in the constructor and shared by every method. If code keeps
     * a reference to this instance after release, its calls reach a closed database.
     */
    private final SQLiteDatabase database;
    /**
     * release clears this field so that a later getInstance builds a new helper.
     */
    private static BookDatabaseHelper instance = null;

    private BookDatabaseHelper(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, and null selects the default cursor factory.
        database = context.openOrCreateDatabase("book.db", 0, null);
        // The upgrade runs before the constructor returns, so the instance is assigned only after
        // its schema is current.
        upgradeSchema();
    }

    /**
     * Only the Context from the call that creates the helper is used; later calls ignore their
     * argument and return the same object.
     */
    public static synchronized BookDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (BookDatabaseHelper.class) {
                if (instance == null) {
                    instance = new BookDatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.closeDatabase();
            instance = null;
        }
    }

    private void closeDatabase() {
        if (database != null) {
            database.close();
        }
    }

    private void upgradeSchema() {
        // This is SQLite's user_version, which a brand-new file reports as 0.
        int currentVersion = database.getVersion();
        // At version 19 or above nothing runs, so an up-to-date database costs only this version
        // read.
        if (currentVersion < 19) {
            database.beginTransaction();
            // The cases have no break, so execution falls through. A database at version 3 runs
            // addCurrentChapterColumn and every later step through createVerifyCodeCacheTable,
            // while a new file at 0 runs all nineteen steps in order.
            switch (currentVersion) {
                case 0:
                    createInitialTables();
                case 1:
                    createStatisticsCacheTable();
                case 2:
                    // This step drops StatisticsCache. The table exists because case 1 ran before
                    // it, either in this fallthrough or in an earlier upgrade.
                    createReadCacheTables();
                case 3:
                    // SQLite's ADD COLUMN fails if the column already exists. Each ALTER step
                    // therefore depends on the stored version to make sure it runs only once.
                    addCurrentChapterColumn();
                case 4:
                    createChapterClickCacheTable();
                case 5:
                    addFlagToBookMarks();
                case 6:
                    createBookRemarksTable();
                case 7:
                    addColorToBookRemarks();
                case 8:
                    createBookRemarkIndexes();
                case 9:
                    addEncryptKeyToBooks();
                case 10:
                    addTopToBooks();
                case 11:
                    addFilesizeAndRechargeTable();
                case 12:
                    addLayoutColumnsToBookRemarks();
                case 13:
                    addUniformIdToBooks();
                case 14:
                    createDm189RecordsTable();
                case 15:
                    addColumnsToWelfareBooks();
                case 16:
                    createUserCreditsCacheTable();
                case 17:
                    createTaskCacheTable();
                case 18:
                    createVerifyCodeCacheTable();
            }
            // setVersion runs after this call but while the transaction is still open. The new
            // version is therefore committed together with the schema changes at endTransaction.
            database.setTransactionSuccessful();
            database.setVersion(19);
            database.endTransaction();
            // VACUUM cannot run inside a transaction, so it comes after endTransaction. It
            // rebuilds the file and reclaims space left by dropped tables.
            database.execSQL("VACUUM");
        }
    }

    private void createInitialTables() {
        // name is UNIQUE, so inserting a second shelf with the same name fails.
        database.execSQL("CREATE TABLE IF NOT EXISTS BookShelves(" +
                "id INTEGER PRIMARY KEY," +
                "name TEXT UNIQUE NOT NULL," +
                "visible INTEGER DEFAULT 1," +
                "idx INTEGER)");

        // last_read defaults to the insert time, converted from UTC to local time.
        database.execSQL("CREATE TABLE IF NOT EXISTS Books(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "bid TEXT," +
                "book_name TEXT," +
                "file_path TEXT NOT NULL," +
                "bookshelf_id INTEGER NOT NULL," +
                "last_read DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))," +
                "chapter_count INTEGER," +
                "status TEXT," +
                "read_percentage DOUBLE," +
                "mapsize TEXT," +
                "wordcount TEXT," +
                "cover_path TEXT," +
                "cover_type INTEGER," +
                "intro TEXT," +
                "onlinetype INTEGER," +
                "file_type INTEGER," +
                "author TEXT," +
                "category TEXT," +
                "colorful_cover INTEGER DEFAULT -1," +
                "record_id INTEGER," +
                "update_version INTEGER," +
                "hasSyn INTEGER DEFAULT 0," +
                "havenew INTEGER DEFAULT 0)");

        database.execSQL("CREATE TABLE IF NOT EXISTS BookMarks(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "book_id INTEGER," +
                "percent DOUBLE," +
                "content TEXT," +
                "pos INTEGER," +
                "offset INTEGER," +
                "chapter_name TEXT," +
                "target_encode INTEGER DEFAULT 0," +
                "time DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))," +
                "content_pattern INTEGER," +
                "remove_err_break INTEGER DEFAULT 0," +
                "last_read INTEGER DEFAULT 0)");

        database.execSQL("CREATE TABLE IF NOT EXISTS WelfareBooks(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "welfare_title TEXT," +
                "welfare_version INTEGER," +
                "bid INTEGER," +
                "book_name TEXT," +
                "contents TEXT," +
                "status TEXT," +
                "category TEXT," +
                "author TEXT," +
                "intro TEXT," +
                "sub_title TEXT," +
                "cover_url TEXT," +
                "chapter_count INTEGER," +
                "click_count INTEGER," +
                "wordcount TEXT," +
                "content_type INTEGER," +
                "valid_day INTEGER," +
                "valid_value TEXT)");

        // Unlike the tables, these indexes have no IF NOT EXISTS. Running this step against a file
        // that already has them throws.
        database.execSQL("CREATE INDEX BookShelves_IdxIndex ON BookShelves (idx)");
        database.execSQL("CREATE INDEX Books_BookshelfIndex ON Books (bookshelf_id)");
        database.execSQL("CREATE INDEX BookMarks_BookIndex ON BookMarks (book_id)");
    }

    private void createStatisticsCacheTable() {
        database.execSQL("CREATE TABLE IF NOT EXISTS StatisticsCache(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "type INTEGER NOT NULL," +
                "record TEXT," +
                "timestamp DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime')))");
    }

    private void createReadCacheTables() {
        database.execSQL("DROP TABLE StatisticsCache");
        database.execSQL("CREATE TABLE IF NOT EXISTS ReadRecordCache(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "unique_id INTEGER," +
                "book_name TEXT," +
                "category TEXT," +
                "status TEXT," +
                "complete INTEGER DEFAULT 0," +
                "uid INTEGER DEFAULT -1," +
                "source TEXT)");

        database.execSQL("CREATE TABLE IF NOT EXISTS ReadTimeCache(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "begin_time DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))," +
                "end_time DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))," +
                "uid INTEGER DEFAULT -1," +
                "source TEXT)");
    }

    private void addCurrentChapterColumn() {
        database.execSQL("ALTER TABLE Books ADD COLUMN current_chapter INTEGER");
    }

    private void createChapterClickCacheTable() {
        database.execSQL("CREATE TABLE IF NOT EXISTS ChapterClickCache(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "bid INTEGER," +
                "chapterId INTEGER," +
                "freetype INTEGER," +
                "username TEXT)");
    }

    private void addFlagToBookMarks() {
        // Existing bookmark rows read the DEFAULT 0 for the new column.
        database.execSQL("ALTER TABLE BookMarks ADD COLUMN flag INTEGER DEFAULT 0");
    }

    private void createBookRemarksTable() {
        database.execSQL("CREATE TABLE IF NOT EXISTS BookRemarks(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "book_id INTEGER," +
                "percent DOUBLE," +
                "chapter TEXT," +
                "content TEXT," +
                "comment TEXT," +
                "begin_pos INTEGER," +
                "begin_offset INTEGER," +
                "end_pos INTEGER," +
                "end_offset INTEGER," +
                "create_time DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))," +
                "update_time DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime')))");
    }

    private void addColorToBookRemarks() {
        database.execSQL("ALTER TABLE BookRemarks ADD COLUMN color INTEGER DEFAULT 0");
    }

    private void createBookRemarkIndexes() {
        database.execSQL("CREATE INDEX BookRemarks_BookIndex ON BookRemarks (book_id)");
        database.execSQL("CREATE INDEX BookRemarks_beginposIndex ON BookRemarks (begin_pos)");
        database.execSQL("CREATE INDEX BookRemarks_endposIndex ON BookRemarks (end_pos)");
    }

    private void addEncryptKeyToBooks() {
        database.execSQL("ALTER TABLE Books ADD COLUMN encrypt_key TEXT");
    }

    private void addTopToBooks() {
        database.execSQL("ALTER TABLE Books ADD COLUMN top INTEGER DEFAULT 0");
    }

    private void addFilesizeAndRechargeTable() {
        // This step adds filesize to BookMarks, not Books, and also creates the recharge table.
        database.execSQL("ALTER TABLE BookMarks ADD COLUMN filesize INTEGER DEFAULT 0");
        database.execSQL("CREATE TABLE IF NOT EXISTS RechargeRecords(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userid INTEGER," +
                "pay_type INTEGER," +
                "trade_no TEXT," +
                "trade_id TEXT," +
                "extra TEXT," +
                "retry_count INTEGER DEFAULT 0)");
    }

    private void addLayoutColumnsToBookRemarks() {
        database.execSQL("ALTER TABLE BookRemarks ADD COLUMN layout_param INTEGER");
        database.execSQL("ALTER TABLE BookRemarks ADD COLUMN page_begin_pos INTEGER");
        database.execSQL("ALTER TABLE BookRemarks ADD COLUMN page_begin_offset INTEGER");
    }

    private void addUniformIdToBooks() {
        database.execSQL("ALTER TABLE Books ADD COLUMN uniform_id INTEGER");
    }

    private void createDm189RecordsTable() {
        // The table-level UNIQUE on (content_id, uid) rejects a second row for the same pair, and
        // insert reports that rejection as -1.
        database.execSQL("CREATE TABLE IF NOT EXISTS Dm189Records(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "content_id TEXT," +
                "contenttype INTEGER," +
                "setid TEXT," +
                "sortid INTEGER," +
                "sortcount INTEGER," +
                "viewtime INTEGER," +
                "playtime INTEGER," +
                "userid TEXT," +
                "createtime INTEGER," +
                "page INTEGER," +
                "is_free TEXT," +
                "title TEXT," +
                "uid TEXT," +
                "author TEXT," +
                "description TEXT," +
                "cover_s TEXT," +
                "cover_m TEXT," +
                "cover_l TEXT," +
                "CONSTRAINT record_Unique UNIQUE (content_id, uid))");
    }

    private void addColumnsToWelfareBooks() {
        database.execSQL("ALTER TABLE WelfareBooks ADD COLUMN uniform_id INTEGER");
        database.execSQL("ALTER TABLE WelfareBooks ADD COLUMN bookstore INTEGER");
        database.execSQL("ALTER TABLE WelfareBooks ADD COLUMN encrypt_key TEXT");
        database.execSQL("ALTER TABLE WelfareBooks ADD COLUMN cp TEXT");
        database.execSQL("ALTER TABLE WelfareBooks ADD COLUMN format TEXT");
    }

    private void createUserCreditsCacheTable() {
        database.execSQL("CREATE TABLE IF NOT EXISTS UserCreditsCache(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "text TEXT)");
    }

    private void createTaskCacheTable() {
        database.execSQL("CREATE TABLE IF NOT EXISTS TaskCache(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "questId INTEGER UNIQUE," +
                "action TEXT," +
                "complete INTEGER DEFAULT 0," +
                "params0 TEXT," +
                "params1 TEXT," +
                "params2 TEXT," +
                "params3 TEXT," +
                "params4 TEXT)");
    }

    private void createVerifyCodeCacheTable() {
        database.execSQL("CREATE TABLE IF NOT EXISTS VerifyCodeAndErrorCache(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "username TEXT," +
                "result INTEGER," +
                "trytimes INTEGER," +
                "cmccchannel TEXT," +
                "time INTEGER," +
                "extra TEXT)");
    }

    /**
     * Returns the number of rows changed. All synchronized methods share the instance lock, so
     * calls from different threads run one at a time.
     */
    public synchronized int update(String tableName, ContentValues values,
            String whereClause, String[] whereArgs) {
        return database.update(tableName, values, whereClause, whereArgs);
    }

    public synchronized long insert(String tableName, ContentValues values) {
        // With a null nullColumnHack, an empty ContentValues cannot be inserted.
        // SQLiteDatabase.insert returns -1 on failure instead of throwing.
        return database.insert(tableName, null, values);
    }

    public synchronized BookCursor query(String sql, String[] selectionArgs) {
        // The lock covers only creating the cursor. Rows are read later through the BookCursor,
        // outside the lock, and the caller must close it.
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        return new BookCursor(cursor);
    }

    /**
     * Inserts every ContentValues in one transaction and returns their row ids in input order.
     * Null or empty input returns null without touching the database.
     */
    public synchronized List bulkInsert(String tableName, List valuesList) {
        if (valuesList == null || valuesList.size() <= 0) {
            return null;
        }
        ArrayList result = new ArrayList();
        database.beginTransaction();
        try {
            Iterator iterator = valuesList.iterator();
            while (iterator.hasNext()) {
                ContentValues values = (ContentValues) iterator.next();
                // A row that fails here adds -1 to the result rather than stopping the batch,
                // because insert does not throw.
                long rowId = database.insert(tableName, null, values);
                result.add(Long.valueOf(rowId));
            }
            database.setTransactionSuccessful();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise it
            // rolls back every row in the batch.
            database.endTransaction();
        }
    }

    /**
     * Runs one statement with no bind arguments and no result, and SQL errors propagate to the
     * caller as exceptions.
     */
    public synchronized void execSql(String sql) {
        database.execSQL(sql);
    }

    /**
     * Returns the raw connection, so work done through it does not take the instance lock used by
     * the other methods.
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }
}
