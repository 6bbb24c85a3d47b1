package bookingserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.List;

import static bookingserver.BookingServer.data;
import static bookingserver.BookingServer.status;

/**
 * The stand-in's order data that several screens share. Tables: "services" (one row per order: _ID, Serv_ID,
 * User_ID, Serv_Type, Serv_Status, Skill1_Code, Skill1_sub, DateTime_From/To, Fixed_Days, Total_Wage,
 * Extra_Wage, Extra_Detail, Manpower_Total/Remain, Ref_ID, Serv_Sub_ID, Seq, Contact_Tel, Serv_Addr_Real,
 * Data_Value_Workplace, workplace [{Data_Type, Data_Value}], lmdate), "service_dates" (Serv_ID, Serv_Date,
 * DateTime_From, DateTime_To), "service_maids" (a helper's link to an order: Serv_ID, Maid_ID, Maid_Status
 * ACCEPT/CONFIRM/COMPLETE/CANCEL, matching_points, favourite, lmdate), "skills" (Mem_ID, Data_Value,
 * Data_Value2), "certs" (Mem_ID, cert_name, cert_description), "ratings" (Serv_ID, Mem_ID, Mem_Type, score,
 * comment, comment_writer) and "pushes" (each push the server would have sent through Firebase: P1…P4, time).
 */
class OrderActions {

    static void register(BookingServer s) {
        String php = "index.php";
        s.on(php, "GETSERVICEBYSERVICEID", c -> {
            JSONObject service = c.db.first("services", "Serv_ID", c.p("P1"));
            return data(service == null ? new JSONArray() : new JSONArray().put(service));
        });
        s.on(php, "GETSERVICEDATEBYSERVIDDATE", c -> data(dates(c.db, c.p("P1"))));
        s.on(php, "SUBMITSERVICEMAIDSTATUS", OrderActions::submitMaidStatus);
        s.on(php, "GETSKILLBYMID", c -> data(new JSONArray(c.db.where("skills", "Mem_ID", c.p("P1")))));
        s.on(php, "GETCERTBYMEMID", c -> data(new JSONArray(c.db.where("certs", "Mem_ID", c.p("P1")))));
        s.on(php, "GETMEMDISPLAYINFO", c -> {
            JSONObject m = c.db.member(c.b("display_mem_id"));
            return c.db.memberByToken(c.b("Token")) == null || m == null ? status(false)
                    : status(true).put("data", m.optString(c.b("col")));
        });
        s.on(php, "GETAVGSCOREBYMAIDID", c -> new JSONObject().put("data", new JSONObject().put("score_avg", avgScore(c.db, c.p("P1")))));
        s.on(php, "GETMEMBYSERVID", OrderActions::helperOf);
        s.on(php, "GETDEVICETOKENBYMEMID", c -> {
            JSONObject m = c.db.member(c.p("P1"));
            JSONArray rows = new JSONArray();
            if (m != null && !m.optString("device_token").isEmpty()) {
                rows.put(new JSONObject().put("device_token", m.getString("device_token")));
            }
            return data(rows);
        });
        s.on(php, "INSERTDEVICETOKEN_TK", c -> {
            JSONObject m = c.db.memberByToken(c.p("P1"));
            if (m == null || c.p("P2") == null || c.p("P2").isEmpty() || "null".equals(c.p("P2"))) {
                return status(false);
            }
            m.put("device_token", c.p("P2"));
            return status(true);
        });
        s.on(php, "PUSHDEVICETOKEN_FIREBASE_J", c -> {
            if (c.b("P1").isEmpty()) {
                return status(false);
            }
            c.db.add("pushes", new JSONObject().put("P1", c.b("P1")).put("P2", c.b("P2")).put("P3", c.b("P3"))
                    .put("P4", c.b("P4")).put("time", Store.now()));
            return status(true);
        });
    }

    /** An order's days, in date order. */
    static JSONArray dates(Store db, String servId) throws Exception {
        List<JSONObject> rows = db.where("service_dates", "Serv_ID", servId);
        rows.sort(Comparator.comparing(r -> r.optString("DateTime_From")));
        return new JSONArray(rows);
    }

    /** A member's average score from the ratings, or "" when there is none. */
    static String avgScore(Store db, String memId) throws Exception {
        List<JSONObject> ratings = db.where("ratings", "Mem_ID", memId);
        double sum = 0;
        for (JSONObject r : ratings) {
            sum += r.getDouble("score");
        }
        return ratings.isEmpty() ? "" : String.valueOf(sum / ratings.size());
    }

    /** Cancels the order and every helper's link to it (keeping what the link was in Cancelled_From). */
    static void cancel(Store db, JSONObject service) throws Exception {
        for (JSONObject l : db.where("service_maids", "Serv_ID", service.getString("Serv_ID"))) {
            l.put("Cancelled_From", l.optString("Maid_Status")).put("Maid_Status", "CANCEL").put("lmdate", Store.now());
        }
        service.put("Serv_Status", "CANCEL").put("lmdate", Store.now());
    }

    /** The helper who took the order (the link not merely ACCEPTed, else the last one) as a member row. */
    static JSONObject helperOf(BookingServer.Call c) throws Exception {
        JSONObject link = null;
        for (JSONObject l : c.db.where("service_maids", "Serv_ID", c.p("P1"))) {
            if (link == null || !"ACCEPT".equals(l.optString("Maid_Status")) || "ACCEPT".equals(link.optString("Maid_Status"))) {
                link = l;
            }
        }
        JSONObject m = link == null ? null : c.db.member(link.getString("Maid_ID"));
        return data(m == null ? new JSONArray() : new JSONArray().put(AccountActions.profile(m, "TRUE".equals(c.p("P2")))));
    }

    /**
     * P1 Serv_ID, P2 the helper (or syscancel / syscancel_confirmed when the user cancels), P3 the new status:
     * CONFIRM chooses an accepted helper, COMPLETE ends a confirmed order, CANCEL cancels the order and its links.
     */
    private static JSONObject submitMaidStatus(BookingServer.Call c) throws Exception {
        JSONObject service = c.db.first("services", "Serv_ID", c.p("P1"));
        String state = c.p("P3");
        if (service == null) {
            return status(false);
        }
        if ("CANCEL".equals(state) && c.p("P2") != null && c.p("P2").startsWith("syscancel")) {
            cancel(c.db, service);
            return status(true);
        }
        JSONObject link = c.db.first("service_maids", "Serv_ID", c.p("P1"), "Maid_ID", c.p("P2"));
        String needed = "CONFIRM".equals(state) ? "ACCEPT" : "CONFIRM";
        if (link == null || !link.optString("Maid_Status").equals(needed)
                || "CONFIRM".equals(state) && !"PENDING".equals(service.optString("Serv_Status"))
                || !("CONFIRM".equals(state) || "COMPLETE".equals(state) || "CANCEL".equals(state))) {
            return status(false);
        }
        link.put("Maid_Status", state).put("lmdate", Store.now());
        if ("CONFIRM".equals(state)) {
            service.put("Manpower_Remain", String.valueOf(Math.max(0, service.optInt("Manpower_Remain", 1) - 1)));
        }
        service.put("Serv_Status", state).put("lmdate", Store.now());
        return status(true);
    }
}
