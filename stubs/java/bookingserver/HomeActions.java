package bookingserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** The stand-in's home-screen actions: the news. */
class HomeActions {

    static void register(BookingServer s) {
        s.on("index.php", "GETNEWSBYUSERTYPE", c -> {
            JSONArray rows = new JSONArray();
            for (JSONObject n : c.db.where("news")) {
                if (n.optString("UserType").equalsIgnoreCase(c.p("P1"))) {
                    rows.put(n);
                }
            }
            return BookingServer.data(rows);
        });
    }
}
