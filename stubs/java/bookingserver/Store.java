package bookingserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The stand-in server's data: named tables of JSON rows (members, news, services, …), as in stubs/seed.json.
 * Callers lock it while they read or change it (BookingServer does for each request).
 */
public class Store {
    private JSONObject tables = new JSONObject();

    public synchronized void load(JSONObject seed) throws Exception {
        tables = new JSONObject(seed.toString());
    }

    /** The table of that name; an empty one is made when the seed has none. */
    public synchronized JSONArray table(String name) throws Exception {
        if (!tables.has(name)) {
            tables.put(name, new JSONArray());
        }
        return tables.getJSONArray(name);
    }

    /** Settings of the server itself (versions, dates), the seed's "app" object. */
    public synchronized JSONObject app() throws Exception {
        if (!tables.has("app")) {
            tables.put("app", new JSONObject());
        }
        return tables.getJSONObject("app");
    }

    /** The rows whose fields equal the given values: where("members", "Mem_ID", "amy", …). */
    public synchronized List<JSONObject> where(String table, String... keyValues) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = table(table);
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            boolean match = true;
            for (int k = 0; k + 1 < keyValues.length; k += 2) {
                match &= row.optString(keyValues[k]).equals(keyValues[k + 1]);
            }
            if (match) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The first row that matches, or null. */
    public synchronized JSONObject first(String table, String... keyValues) throws Exception {
        List<JSONObject> rows = where(table, keyValues);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public synchronized JSONObject add(String table, JSONObject row) throws Exception {
        table(table).put(row);
        return row;
    }

    public synchronized void remove(String table, JSONObject row) throws Exception {
        JSONArray all = table(table);
        for (int i = 0; i < all.length(); i++) {
            if (all.get(i) == row) {
                all.remove(i);
                return;
            }
        }
    }

    /** One more than the largest whole number under that key in the table. */
    public synchronized int nextId(String table, String key) throws Exception {
        int max = 0;
        JSONArray all = table(table);
        for (int i = 0; i < all.length(); i++) {
            max = Math.max(max, all.getJSONObject(i).optInt(key, 0));
        }
        return max + 1;
    }

    /** The member who holds this session token, or null. */
    public synchronized JSONObject memberByToken(String token) throws Exception {
        return token == null || token.isEmpty() ? null : first("members", "Token", token);
    }

    public synchronized JSONObject member(String memId) throws Exception {
        return first("members", "Mem_ID", memId);
    }

    /** A copy of the row holding only the given keys. */
    public static JSONObject pick(JSONObject row, String... keys) throws Exception {
        JSONObject out = new JSONObject();
        for (String key : keys) {
            out.put(key, row.has(key) ? row.get(key) : "");
        }
        return out;
    }

    /** Copies every field of from into to. */
    public static JSONObject merge(JSONObject to, JSONObject from) throws Exception {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            to.put(key, from.get(key));
        }
        return to;
    }

    /** Now as yyyy-MM-dd HH:mm:ss, the server's date format. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
