package bookingserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import static bookingserver.BookingServer.data;
import static bookingserver.BookingServer.status;

/**
 * The stand-in's actions of the confirmed and completed/cancelled orders (FragTabRec2_live, FragTabRec3_FastCompleted),
 * on OrderActions' tables. A status asked for as INACTIVE is one neither PENDING nor CONFIRM: an order that is over
 * (COMPLETE, CANCEL), and every helper's link to it (also those left at ACCEPT when another helper was chosen).
 */
class ConfirmedActions {

    static void register(BookingServer s) {
        String php = "index.php";
        s.on(php, "GETSERVICEMAIDSERVICEBYIDSTATUS_USER_TK_J_LITE", ConfirmedActions::userServices);
        s.on(php, "GETMEMBYSERVID_COMPLETED", OrderActions::helperOf);
        // P2 the helpers' state; a helper whose link a user's cancel has just ended counts as still in it (the app
        // sends that cancel together with this request)
        s.on(php, "GETDEVICETOKENBYSERVID_USER", c -> {
            JSONArray rows = new JSONArray();
            for (JSONObject l : c.db.where("service_maids", "Serv_ID", c.p("P1"))) {
                JSONObject m = c.db.member(l.getString("Maid_ID"));
                boolean was = "CANCEL".equals(l.optString("Maid_Status")) && l.optString("Cancelled_From").equals(c.p("P2"));
                if ((is(c.p("P2"), l.optString("Maid_Status")) || was) && m != null && !m.optString("device_token").isEmpty()) {
                    rows.put(new JSONObject().put("Maid_ID", m.getString("Mem_ID")).put("device_token", m.getString("device_token")));
                }
            }
            return data(rows);
        });
        s.on(php, "SUBMITRATING", c -> {
            String score = c.b("score");
            if (c.db.first("services", "Serv_ID", c.b("Serv_ID")) == null || c.db.member(c.b("Mem_ID")) == null
                    || !score.matches("[0-5]")) {
                return status(false);
            }
            JSONObject rating = c.db.first("ratings", "Serv_ID", c.b("Serv_ID"), "Mem_ID", c.b("Mem_ID"));
            if (rating == null) {
                rating = c.db.add("ratings", new JSONObject());
            }
            rating.put("Serv_ID", c.b("Serv_ID")).put("Mem_ID", c.b("Mem_ID")).put("Mem_Type", c.b("Mem_Type"))
                    .put("score", score).put("comment", c.b("comment")).put("comment_writer", c.b("comment_writer"));
            return status(true);
        });
        s.on(php, "updateFavouriteHelper_ByServID", c -> {
            List<JSONObject> links = c.db.where("service_maids", "Serv_ID", c.p("P3"), "Maid_Status", "COMPLETE");
            if (links.isEmpty() || !("0".equals(c.p("P2")) || "1".equals(c.p("P2")))) {
                return status(false);
            }
            for (JSONObject l : links) {
                l.put("favourite", c.p("P2"));
            }
            return status(true);
        });
    }

    private static boolean is(String wanted, String state) {
        return "INACTIVE".equals(wanted) ? !"PENDING".equals(state) && !"CONFIRM".equals(state) : state.equals(wanted);
    }

    /**
     * The token holder's orders, one record per helper link (an order with no helper gives one with Maid_ID ""), whose
     * order and link have the asked statuses; DTAFTER keeps those changed since then, DateTimeAfter/Before those whose
     * days meet that window.
     */
    private static JSONObject userServices(BookingServer.Call c) throws Exception {
        JSONObject user = c.db.memberByToken(c.p("P4"));
        JSONArray rows = new JSONArray();
        if (user == null) {
            return data(rows);
        }
        for (JSONObject service : c.db.where("services", "User_ID", user.getString("Mem_ID"))) {
            String servId = service.getString("Serv_ID");
            List<JSONObject> links = c.db.where("service_maids", "Serv_ID", servId);
            if (links.isEmpty()) {
                links.add(new JSONObject().put("Maid_ID", "").put("Maid_Status", service.optString("Serv_Status")));
            }
            for (JSONObject link : links) {
                String lmdate = service.optString("lmdate");
                if (link.optString("lmdate").compareTo(lmdate) > 0) {
                    lmdate = link.getString("lmdate");
                }
                boolean wanted = ("ALL".equals(c.b("Serv_ID")) || servId.equals(c.b("Serv_ID")))
                        && is(c.b("Serv_Status"), service.optString("Serv_Status")) && is(c.b("Maid_Status"), link.optString("Maid_Status"))
                        && (c.b("DTAFTER").isEmpty() || lmdate.compareTo(c.b("DTAFTER")) > 0)
                        && (c.b("DateTimeAfter").isEmpty() || service.optString("DateTime_To").compareTo(c.b("DateTimeAfter")) >= 0)
                        && (c.b("DateTimeBefore").isEmpty() || service.optString("DateTime_From").compareTo(c.b("DateTimeBefore")) <= 0);
                if (!wanted) {
                    continue;
                }
                JSONObject rating = c.db.first("ratings", "Serv_ID", servId, "Mem_ID", link.getString("Maid_ID"));
                rows.put(Store.merge(new JSONObject(service.toString()), new JSONObject()
                        .put("_ID_Service", service.optString("_ID")).put("Maid_ID", link.getString("Maid_ID"))
                        .put("Maid_Status", link.getString("Maid_Status")).put("favourite", link.optString("favourite", "0"))
                        .put("score", rating == null ? "" : rating.getString("score"))
                        .put("comment", rating == null ? "" : rating.getString("comment")).put("lmdate", lmdate)));
            }
        }
        return data(rows);
    }
}
