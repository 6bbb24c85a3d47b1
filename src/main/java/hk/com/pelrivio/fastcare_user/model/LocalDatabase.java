/*
 * Keeps six tables in local.db: six-column storage rows, districts with coordinates, news,
 * completed services, prices and holidays. Each public method first calls open, which sets db from
 * getWritableDatabase, then runs its statement on db; methods that return a Cursor leave closing
 * it to the caller.
 */
package hk.com.pelrivio.fastcare_user.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

/**
 * Every method opens the database itself when needed; db is the connection all of them use.
 */
public class LocalDatabase extends SQLiteOpenHelper {

    /**
     * Set on each open; SQLiteOpenHelper hands back its cached connection while it stays open, so
     * repeated calls reuse one.
     */
    public SQLiteDatabase db;

    public LocalDatabase(Context context) {
        super(context, "local.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase d) {
        // IF NOT EXISTS on each table lets onCreate run again on an existing file without error,
        // which create and onUpgrade rely on.
        d.execSQL("CREATE TABLE IF NOT EXISTS storage (_id INTEGER PRIMARY KEY AUTOINCREMENT, col_0 TEXT, col_1 TEXT, col_2 TEXT, col_3 TEXT, col_4 TEXT, col_5 TEXT)");
        d.execSQL("CREATE TABLE IF NOT EXISTS district (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, code TEXT, name TEXT, lat REAL, lng REAL, extra TEXT)");
        d.execSQL("CREATE TABLE IF NOT EXISTS news (_id INTEGER PRIMARY KEY, type TEXT, content TEXT, title TEXT, link TEXT, NewsDate TEXT)");
        // service has no primary key, so rows with the same s_id can coexist; checkServiceExist
        // tells whether one is already stored.
        d.execSQL("CREATE TABLE IF NOT EXISTS service (s_helperid TEXT, s_id INTEGER, s_address2 TEXT, s_time TEXT, s_fixeddays TEXT, s_wages TEXT, s_bonus TEXT, s_orderuser TEXT, s_serviceid TEXT, s_score TEXT, s_comment TEXT, s_imageno INTEGER, s_status TEXT, s_skillcode TEXT, s_extradetail TEXT, s_favourite TEXT, lastModifiedDate TEXT, s_displayid TEXT)");
        d.execSQL("CREATE TABLE IF NOT EXISTS price (id INTEGER, skill TEXT, value INTEGER, description TEXT)");
        d.execSQL("CREATE TABLE IF NOT EXISTS holiday (holiday_details TEXT, holiday_date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
        // Only adds tables that are missing; tables already present keep their columns and rows.
        onCreate(d);
    }

    public void open() {
        db = getWritableDatabase();
    }

    /**
     * Recreates any table that droptable removed, since onCreate skips only those that exist.
     */
    public void create() {
        open();
        onCreate(db);
    }

    public void chkHolidayTable() {
        create();
    }

    /**
     * The name goes into the SQL as given, so it must be one of the table names above; create
     * brings it back empty.
     */
    public void droptable(String table) {
        open();
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }

    public void delete(String sql) {
        open();
        db.execSQL(sql);
    }

    /**
     * The value is bound as a parameter while the column name is joined into the clause, as in
     * update and getSpecificItem.
     */
    public void delete(String table, String column, String value) {
        open();
        db.delete(table, column + " = ?", new String[]{value});
    }

    public void update(String table, String column, String value, ContentValues values) {
        open();
        db.update(table, values, column + " = ?", new String[]{value});
    }

    // Price keys are looked up by part ("nurse", "instant_beauty", "" for all); other tables by the whole value.
    public Cursor getSpecificItem(String table, String column, String value) {
        open();
        // instr gives the 1-based position of the value inside the column, so > 0 means it occurs:
        // "beauty" finds a skill of "instant_beauty".
        String where = table.equals("price") ? "instr(" + column + ", ?) > 0" : column + " = ?";
        return db.query(table, null, where, new String[]{value}, null, null, null);
    }

    public Cursor getAllNews(String table, String[] columns, String order) {
        open();
        // order is appended raw after the table name and may hold any clause that can follow FROM,
        // such as an ORDER BY.
        return db.rawQuery("SELECT " + TextUtils.join(", ", columns) + " FROM " + table + " " + order, null);
    }

    /**
     * Only the storage table has col_0 to col_5, so table must name it or a table of the same
     * shape.
     */
    public void insertStorage(String table, String c0, String c1, String c2, String c3, String c4, String c5) {
        open();
        ContentValues values = new ContentValues();
        values.put("col_0", c0);
        values.put("col_1", c1);
        values.put("col_2", c2);
        values.put("col_3", c3);
        values.put("col_4", c4);
        values.put("col_5", c5);
        db.insert(table, null, values);
    }

    public void insertDistrict(String type, String code, String name, double lat, double lng, String extra) {
        open();
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("code", code);
        values.put("name", name);
        values.put("lat", lat);
        values.put("lng", lng);
        values.put("extra", extra);
        db.insert("district", null, values);
    }

    /**
     * Empties news before a fresh list goes in; _id is the primary key, so inserting an sid
     * already stored fails and insert returns -1.
     */
    public void renewNews() {
        open();
        db.delete("news", null, null);
    }

    // content holds NewsDisplay and link holds NewsContent, as the live news list uses them.
    public void insertNews(int sid, String type, String display, String title, String content, String date) {
        open();
        ContentValues values = new ContentValues();
        values.put("_id", sid);
        values.put("type", type);
        values.put("content", display);
        values.put("title", title);
        values.put("link", content);
        values.put("NewsDate", date);
        db.insert("news", null, values);
    }

    public void renewPrice() {
        open();
        db.delete("price", null, null);
    }

    public void insertPrice(int id, String skill, int value, String description) {
        open();
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("skill", skill);
        values.put("value", value);
        values.put("description", description);
        db.insert("price", null, values);
    }

    /**
     * Matches the date text exactly, so it must be in the same format as the holiday_date stored
     * by insertHoliday.
     */
    public Cursor findHoliday(String date) {
        open();
        return db.query("holiday", null, "holiday_date = ?", new String[]{date}, null, null, null);
    }

    public void insertHoliday(String details, String date) {
        open();
        ContentValues values = new ContentValues();
        values.put("holiday_details", details);
        values.put("holiday_date", date);
        db.insert("holiday", null, values);
    }

    public Cursor getAllCompletedService() {
        open();
        return db.query("service", null, null, null, null, null, null);
    }

    public void displayAllCompletedService() {
        Cursor cursor = getAllCompletedService();
        Log.i("completedService", DatabaseUtils.dumpCursorToString(cursor));
        cursor.close();
    }

    public int getMaxImageNo() {
        open();
        // IFNULL turns the NULL MAX of an empty table into 0; the long result is cast to int.
        return (int) DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(s_imageno), 0) FROM service", null);
    }

    public boolean checkServiceExist(Integer idService) {
        open();
        // The id is bound as text; the INTEGER affinity of s_id converts it for the comparison, so
        // "12" matches a stored 12.
        return DatabaseUtils.queryNumEntries(db, "service", "s_id = ?", new String[]{String.valueOf(idService)}) > 0;
    }

    public Cursor getMaxLastModifiedDate() {
        open();
        // MAX compares the TEXT values character by character, so the result is the latest only
        // for a fixed-width date format; the single row holds NULL when service is empty.
        return db.rawQuery("SELECT MAX(lastModifiedDate) FROM service", null);
    }

    public void insertCompletedService(String table, Integer idService, int imgNo, String helperId, String address2, String time, String fixedDays, String wages, String bonus, String orderUser, String serviceId, String score, String comment, String status, String skillCode, String extraDetail, String favourite, String lastModifiedDate, String displayId) {
        open();
        ContentValues values = new ContentValues();
        values.put("s_helperid", helperId);
        values.put("s_id", idService);
        values.put("s_address2", address2);
        values.put("s_time", time);
        values.put("s_fixeddays", fixedDays);
        values.put("s_wages", wages);
        values.put("s_bonus", bonus);
        values.put("s_orderuser", orderUser);
        values.put("s_serviceid", serviceId);
        values.put("s_score", score);
        values.put("s_comment", comment);
        values.put("s_imageno", imgNo);
        values.put("s_status", status);
        values.put("s_skillcode", skillCode);
        values.put("s_extradetail", extraDetail);
        values.put("s_favourite", favourite);
        values.put("lastModifiedDate", lastModifiedDate);
        values.put("s_displayid", displayId);
        db.insert(table, null, values);
    }
}
