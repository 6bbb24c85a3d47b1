package bookingserver;

import org.json.JSONArray;
import org.json.JSONObject;

import static bookingserver.BookingServer.data;
import static bookingserver.BookingServer.status;

/**
 * The stand-in's actions of the orders tab and its pending orders (FragmentTabRecord2, FragTabRec1_live), on
 * OrderActions' tables. An order for more helpers (Manpower_Total > 1) is shared out: each helper chosen while more
 * than one place is open gets a confirmed copy of it (COPYSERVICE: a new Serv_ID, Serv_Sub_ID the order it came from,
 * the order's Ref_ID, Seq 1, 2, …), and the last one takes the order itself, which then becomes the last part
 * (updateLastMultiservice). An order without a Ref_ID is referred to by its _ID.
 */
class PendingActions {

    static void register(BookingServer s) {
        String php = "index.php";
        s.on(php, "GETSERVICEBYUSERID_TK_J", c -> {
            JSONObject user = c.db.memberByToken(c.b("P1"));
            if (user == null) {
                return status(false);
            }
            JSONArray rows = new JSONArray();
            for (JSONObject service : c.db.where("services", "User_ID", user.getString("Mem_ID"))) {
                rows.put(Store.merge(new JSONObject(service.toString()), new JSONObject().put("Mem_ID", user.getString("Mem_ID"))));
            }
            return data(rows);
        });
        s.on(php, "GETSERVICEBYSERVICEID_PENDING_UPDATEEXPIRE", c -> {
            JSONObject service = c.db.first("services", "Serv_ID", c.p("P1"));
            if (service == null) {
                return status(false).put("reason", "");
            }
            if ("PENDING".equals(service.optString("Serv_Status")) && service.optString("DateTime_From").compareTo(Store.now()) < 0) {
                OrderActions.cancel(c.db, service);
                return status(false).put("reason", "expired");
            }
            return "PENDING".equals(service.optString("Serv_Status")) ? status(true)
                    : status(false).put("reason", service.optString("Serv_Status"));
        });
        s.on(php, "GETSERVICEMAIDSERVICEBYIDSTATUS_HELPERLIST_TK", c -> {
            JSONObject user = c.db.memberByToken(c.p("P4"));
            JSONObject service = c.db.first("services", "Serv_ID", c.p("P1"));
            JSONArray rows = new JSONArray();
            if (user == null || service == null || !user.getString("Mem_ID").equals(service.optString("User_ID"))
                    || !service.optString("Serv_Status").equals(c.p("P2"))) {
                return data(rows);
            }
            for (JSONObject link : c.db.where("service_maids", "Serv_ID", c.p("P1"), "Maid_Status", c.p("P3"))) {
                JSONObject maid = c.db.member(link.getString("Maid_ID"));
                if (maid != null) {
                    rows.put(Store.merge(new JSONObject(service.toString()), new JSONObject()
                            .put("_ID_Service", service.optString("_ID")).put("Ref_ID", ref(service))
                            .put("Maid_ID", maid.getString("Mem_ID")).put("Maid_Status", link.getString("Maid_Status"))
                            .put("matching_points", link.optString("matching_points")).put("score", OrderActions.avgScore(c.db, maid.getString("Mem_ID")))
                            .put("Mem_ProfilePic", maid.optString("Mem_ProfilePic"))));
                }
            }
            return data(rows);
        });
        s.on(php, "GETHELPERSTATUSBYSERVICE", PendingActions::helperStatus);
        s.on(php, "COPYSERVICE", PendingActions::copyService);
        s.on(php, "updateLastMultiservice", c -> {
            JSONObject service = c.db.first("services", "Serv_ID", c.p("P1"));
            if (service == null || c.db.first("service_maids", "Serv_ID", c.p("P1"), "Maid_ID", c.p("P2"), "Maid_Status", "CONFIRM") == null) {
                return status(false);
            }
            if (service.optInt("Manpower_Total", 1) > 1) {
                service.put("Ref_ID", ref(service)).put("Seq", service.getString("Manpower_Total")).put("Serv_Sub_ID", "")
                        .put("lmdate", Store.now());
            }
            return status(true);
        });
        s.on(php, "UPDATERECSERVICEITEMS", c -> {
            JSONObject service = c.db.first("services", "Serv_ID", c.b("Serv_ID"));
            if (service == null || c.b("Extra_Wage").isEmpty()) {
                return status(false);
            }
            service.put("Extra_Wage", c.b("Extra_Wage")).put("lmdate", Store.now());
            return status(true);
        });
        s.on(php, "UPDATESERVICESTATUS", c -> {
            JSONObject service = c.db.first("services", "Serv_ID", c.p("P1"));
            if (service == null || c.p("P2") == null || c.p("P2").isEmpty()) {
                return status(false);
            }
            if ("CANCEL".equals(c.p("P2"))) {
                OrderActions.cancel(c.db, service);
            } else {
                service.put("Serv_Status", c.p("P2")).put("lmdate", Store.now());
            }
            return status(true);
        });
    }

    private static String ref(JSONObject service) {
        return service.optString("Ref_ID").isEmpty() ? service.optString("_ID") : service.optString("Ref_ID");
    }

    /**
     * P1 the helper, P2 the order: job_status is the helper's link to it, or the status of the helper's link to
     * another order on one of its days when that one is confirmed (the helper is no longer free).
     */
    private static JSONObject helperStatus(BookingServer.Call c) throws Exception {
        JSONObject link = c.db.first("service_maids", "Serv_ID", c.p("P2"), "Maid_ID", c.p("P1"));
        if (link == null) {
            return status(false);
        }
        for (JSONObject other : c.db.where("service_maids", "Maid_ID", c.p("P1"), "Maid_Status", "CONFIRM")) {
            for (JSONObject day : c.db.where("service_dates", "Serv_ID", other.getString("Serv_ID"))) {
                if (!c.db.where("service_dates", "Serv_ID", c.p("P2"), "Serv_Date", day.getString("Serv_Date")).isEmpty()) {
                    return status(true).put("job_status", "CONFIRM");
                }
            }
        }
        return status(true).put("job_status", link.getString("Maid_Status"));
    }

    /** P1 the order, P2 the chosen helper: the helper gets a confirmed copy of it, and one place less stays open. */
    private static JSONObject copyService(BookingServer.Call c) throws Exception {
        JSONObject service = c.db.first("services", "Serv_ID", c.p("P1"));
        JSONObject link = c.db.first("service_maids", "Serv_ID", c.p("P1"), "Maid_ID", c.p("P2"), "Maid_Status", "ACCEPT");
        if (service == null || link == null || !"PENDING".equals(service.optString("Serv_Status"))
                || service.optInt("Manpower_Remain", 1) < 2) {
            return status(false);
        }
        int total = service.optInt("Manpower_Total", 1);
        int remain = service.optInt("Manpower_Remain", 1);
        int id = c.db.nextId("services", "_ID");
        String servId = "S" + id;
        service.put("Ref_ID", ref(service)).put("Manpower_Remain", String.valueOf(remain - 1)).put("lmdate", Store.now());
        JSONObject copy = c.db.add("services", Store.merge(new JSONObject(service.toString()), new JSONObject()
                .put("_ID", String.valueOf(id)).put("Serv_ID", servId).put("Serv_Sub_ID", service.getString("Serv_ID"))
                .put("Seq", String.valueOf(total - remain + 1)).put("Serv_Status", "CONFIRM").put("Manpower_Remain", "0")));
        for (JSONObject day : c.db.where("service_dates", "Serv_ID", c.p("P1"))) {
            c.db.add("service_dates", Store.merge(new JSONObject(day.toString()), new JSONObject().put("Serv_ID", servId)));
        }
        link.put("Serv_ID", servId).put("Maid_Status", "CONFIRM").put("lmdate", Store.now());
        return status(true).put("data", new JSONArray().put(Store.pick(copy, "_ID", "Serv_ID")));
    }
}
