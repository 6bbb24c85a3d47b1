/*
 * Wraps the app's SQLite helper for one-shot jobs. It reads the last-update stamp, wipes tables,
 * bulk-loads district and news rows from JSON arrays, and reads those rows and the stored user
 * entries back as maps. Each method builds its own helper from the saved context, so calls share
 * no state beyond the database itself. The bulk loaders wrap all inserts in one transaction and
 * skip bad items instead of aborting.
 */
package hk.com.pelrivio.fastcare_user.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseQuery {

    Context context;
    String TAG = "DatabaseQuery";

    public DatabaseQuery(Context c) {
        context = c;
    }

    //Check last update time in database
    public String checkDBLastUpdate() {
        // Looks up the storage row whose col_1 is "update", which is the row renew(String)
        // rewrites, and returns its fourth column. When no such row exists, moveToFirst simply
        // fails and "NA" comes back.
        LocalDatabase mydb = new LocalDatabase(context);
        Cursor result = mydb.getSpecificItem("storage", "col_1", "update");
        result.moveToFirst();
        if (result.getCount() > 0)
            return result.getString(3);
        else
            return "NA";
    }

    //Clean DB
    public void renew() {
        // Drops the storage table, which also holds the user and userdistrict rows read below,
        // then calls create before closing.
        LocalDatabase mydb = new LocalDatabase(context);
        mydb.open();
        mydb.droptable("storage");
        mydb.create();
        mydb.close();
    }

    public void renew_service() {
        LocalDatabase mydb = new LocalDatabase(context);
        mydb.open();
        mydb.droptable("service");
        mydb.create();
        mydb.close();
    }

    //Clean DB non-user info
    public void renew(String lastUpdate) {
        // Drops only district and news and leaves the user rows in storage. The old update row is
        // deleted before the new one is inserted, so only one update row remains.
        LocalDatabase mydb = new LocalDatabase(context);
        mydb.open();
        mydb.droptable("district");
        mydb.droptable("news");
        mydb.create();
        mydb.delete("storage", "col_1", "update");
        mydb.insertStorage("storage", "system", "update", lastUpdate, "", "", "");
        mydb.close();
    }

    //insert district data to sqlite
    public void insertDistrict(String type, JSONArray json) {
        LocalDatabase mydb = new LocalDatabase(context);
        mydb.open();
        // One transaction around the whole loop makes the bulk insert a single commit.
        mydb.db.beginTransaction();

        for (int i = 0; i < json.length(); i++) {

            try {

                JSONObject job = json.getJSONObject(i);
                // The inner catch skips an item that is missing a field or fails to insert. The
                // outer catch skips an element that is not an object. Either way the loop goes on.
                try {
                    mydb.insertDistrict(type, job.getString("Dist_Code"), job.getString("Dist_Name"), job.getDouble("lat"), job.getDouble("lng"), "");
                } catch (Exception ex) {
                    Log.w(TAG, ex.toString());
                }

            } catch (JSONException exc) {
                Log.w(TAG, exc.toString());
            }
        }
        // The transaction is marked successful even when items were skipped, so every row that did
        // insert is committed.
        mydb.db.setTransactionSuccessful();
        mydb.db.endTransaction();
        mydb.db.close();
    }

    //insert news data to sqlite
    public void insertNews(JSONArray json) {

        LocalDatabase mydb = new LocalDatabase(context);
        mydb.open();
        mydb.renewNews();
        mydb.db.beginTransaction();

        for (int i = 0; i < json.length(); i++) {

            // Any item that throws, whether from a missing field or a failed insert, is logged and
            // skipped while the rest still commit.
            try {
                JSONObject job = json.getJSONObject(i);
                Log.i(TAG, "News:" + job.toString());
                mydb.insertNews(job.getInt("SID"), job.getString("NewsType"), job.getString("NewsDisplay"), job.getString("NewsTitle"), job.getString("NewsContent"), job.getString("NewsDate"));
            } catch (Exception ex) {
                Log.e(TAG, "Fail to Insert News", ex);
            }
        }

        mydb.db.setTransactionSuccessful();
        mydb.db.endTransaction();
        mydb.db.close();
        Log.w(TAG, "Insert news finished");
    }

    //retrieve all sub districts with their coordinates from sqlite
    public Hashtable<String, ArrayList<Double>> allDistrictCode() {
        Hashtable<String, ArrayList<Double>> distcode = new Hashtable<String, ArrayList<Double>>();

        LocalDatabase mydb = new LocalDatabase(context);
        // Only rows with type "sub" are read. Column 2 is the key and columns 4 and 5 are latitude
        // and longitude, so two rows with the same code keep only the later one.
        Cursor result = mydb.getSpecificItem("district", "type", "sub");

        Log.i("getDistrict", result.getCount() + "");
        if (result.getCount() > 0) {

            result.moveToFirst();

            for (int i = 0; i < result.getCount(); i++) {
                ArrayList<Double> latlng = new ArrayList<Double>(2);
                String key = result.getString(2);
                Double lat = result.getDouble(4);
                Double lng = result.getDouble(5);

                latlng.add(lat);
                latlng.add(lng);

                // Hashtable rejects null keys, so a row with a null code throws here.
                distcode.put(key, latlng);
                result.moveToNext();
            }
        }
        return distcode;
    }

    //retrieved all news from SQLite
    public Hashtable<Integer, ArrayList<String>> getAllNews() {

        Hashtable<Integer, ArrayList<String>> newsList = new Hashtable<Integer, ArrayList<String>>();

        LocalDatabase mydb = new LocalDatabase(context);
        // Hashtable iteration order does not follow this ORDER BY, and entries are reached by
        // their _id key.
        Cursor result = mydb.getAllNews("news", new String[]{"_id", "type", "content", "title", "link"}, "ORDER BY NewsDate DESC, _id DESC");

        Log.i(TAG, "Count: " + String.valueOf(result.getCount()));
        if (result.getCount() > 0) {
            result.moveToFirst();
            for (int i = 0; i < result.getCount(); i++) {
                ArrayList<String> newsRow = new ArrayList<String>(2);
                int key = result.getInt(0);
                String type = result.getString(1);
                String contents = result.getString(2);
                // Each value list holds type, content, title and link at indexes 0 to 3.
                newsRow.add(type);
                newsRow.add(contents);
                String title = result.getString(3);
                String link = result.getString(4);
                newsRow.add(title);
                newsRow.add(link);
                newsList.put(key, newsRow);
                result.moveToNext();
            }
        }
        return newsList;
    }

    //return the user entries stored in sqlite as key/value pairs
    public HashMap userData() {
        HashMap<String, String> regmap = new HashMap<String, String>();
        LocalDatabase mydb = new LocalDatabase(context);
        mydb.open();
        // Every storage row with col_0 "user" becomes one entry, with column 2 as key and column 3
        // as value. A repeated key keeps the last row.
        Cursor result = mydb.getSpecificItem("storage", "col_0", "user");
        if (result.getCount() > 0) {
            result.moveToFirst();
            for (int i = 0; i < result.getCount(); i++) {
                regmap.put(result.getString(2).toString(), result.getString(3).toString());
                result.moveToNext();
            }
        }
        mydb.close();
        return regmap;
    }

    public HashMap userDistrictDetails() {
        HashMap<String, String> userDistMap = new HashMap<String, String>();
        LocalDatabase mydb = new LocalDatabase(context);
        mydb.open();
        Cursor result = mydb.getSpecificItem("storage", "col_0", "userdistrict");
        if (result.getCount() > 0) {
            result.moveToFirst();
            for (int i = 0; i < result.getCount(); i++) {
                //Map district code to district name
                if (result.getString(2).equals("1")){
                    Cursor distName = mydb.getSpecificItem("district", "code", result.getString(3));
                    // A code with no district row (e.g. the table not yet refilled) is left out.
                    if (distName.moveToFirst()) {
                        userDistMap.put(result.getString(3), distName.getString(3));
                    }
                }
                result.moveToNext();
            }
        }
        Log.w(TAG, userDistMap.toString());
        mydb.close();
        return userDistMap;
    }
}
