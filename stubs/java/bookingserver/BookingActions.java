package bookingserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static bookingserver.BookingServer.data;
import static bookingserver.BookingServer.status;

/**
 * The stand-in's booking actions: the price list ("prices" of the seed), the public holidays ("holidays",
 * dates as yyyyMMdd) and SUBMITJOB, which stores an order in "services" and "service_dates" (see OrderActions).
 */
class BookingActions {

    static void register(BookingServer s) {
        String api = "dashboard/server/api.php";
        s.on(api, "PRICELIST", c -> new JSONArray(c.db.where("prices")));
        s.on(api, "ALLHOILDAY", c -> new JSONArray(c.db.where("holidays")));
        s.on("index.php", "SUBMITJOB", BookingActions::submitJob);
    }

    /**
     * P1 the login name (instant orders) or the session token (reservations), P2 AUTO or MANBOOK, P3 Y for a
     * new order; the body is the order JSON. A pending order of the member for the same service on one of the
     * days gets the reply the app takes for a duplicate.
     */
    private static JSONObject submitJob(BookingServer.Call c) throws Exception {
        JSONObject m = c.db.memberByToken(c.p("P1"));
        if (m == null) {
            m = c.db.member(c.p("P1"));
        }
        List<String[]> days = new ArrayList<>();
        JSONArray fromTo = c.body == null ? null : c.body.optJSONArray("datetimefromto");
        if (fromTo != null) {
            for (int i = 0; i < fromTo.length(); i++) {
                days.add(new String[]{fromTo.getJSONObject(i).optString("datetimefrom"), fromTo.getJSONObject(i).optString("datetimeto")});
            }
        } else if (!c.b("datetimefrom").isEmpty()) {
            days.add(new String[]{c.b("datetimefrom"), c.b("datetimeto")});
        }
        boolean timed = !days.isEmpty();
        for (String[] day : days) {
            timed &= day[0].length() >= 16 && day[1].length() >= 16;
        }
        JSONArray workplace = c.body == null ? null : c.body.optJSONArray("workplace");
        if (m == null || !timed || workplace == null) {
            return status(false).put("reason", "invalid order");
        }
        String skill = c.body.optJSONArray("requiredskill") == null ? "" : c.body.getJSONArray("requiredskill").getJSONObject(0).optString("skill");
        for (JSONObject open : c.db.where("services", "User_ID", m.getString("Mem_ID"), "Serv_Status", "PENDING", "Skill1_Code", skill)) {
            for (JSONObject d : c.db.where("service_dates", "Serv_ID", open.getString("Serv_ID"))) {
                for (String[] day : days) {
                    if (d.getString("Serv_Date").equals(day[0].substring(0, 10))) {
                        return status(false).put("reason", "same date job exists.");
                    }
                }
            }
        }

        int id = c.db.nextId("services", "_ID");
        String servId = "S" + id;
        JSONArray places = new JSONArray();
        JSONObject service = new JSONObject().put("Serv_Addr_Real", "").put("Data_Value_Workplace", "");
        for (int i = 0; i < workplace.length(); i++) {
            JSONObject w = workplace.getJSONObject(i);
            places.put(new JSONObject().put("Data_Type", w.optString("datatype")).put("Data_Value", w.optString("datavalue")));
            if ("3".equals(w.optString("datatype"))) {
                service.put("Serv_Addr_Real", w.optString("datavalue"));
            } else if ("4".equals(w.optString("datatype"))) {
                service.put("Data_Value_Workplace", w.optString("datavalue"));
            }
        }
        for (String[] day : days) {
            c.db.add("service_dates", new JSONObject().put("Serv_ID", servId).put("Serv_Date", day[0].substring(0, 10))
                    .put("DateTime_From", day[0] + ":00").put("DateTime_To", day[1] + ":00"));
        }
        String manpower = c.b("Manpower_Total").isEmpty() ? "1" : c.b("Manpower_Total");
        Store.merge(service, new JSONObject().put("_ID", String.valueOf(id)).put("Serv_ID", servId).put("Serv_Sub_ID", servId)
                .put("Ref_ID", "").put("User_ID", m.getString("Mem_ID")).put("Mem_ID", m.getString("Mem_ID"))
                .put("Serv_Type", c.p("P2")).put("Serv_Status", "PENDING")
                .put("Skill1_Code", skill)
                .put("Skill1_sub", c.b("Skill1_sub")).put("DateTime_From", days.get(0)[0] + ":00")
                .put("DateTime_To", days.get(days.size() - 1)[1] + ":00").put("Fixed_Days", c.b("Fixed_Days"))
                .put("Total_Wage", c.b("Total_Wage")).put("Extra_Wage", c.b("Extra_Wage")).put("Extra_Detail", c.b("Extra_Detail"))
                .put("Manpower_Total", manpower).put("Manpower_Remain", manpower).put("Seq", c.b("Seq"))
                .put("Contact_Tel", c.b("Contact_Tel")).put("workplace", places).put("lmdate", Store.now()));
        c.db.add("services", service);
        return status(true).put("data", new JSONArray().put(Store.pick(service, "_ID", "Serv_ID")));
    }
}
