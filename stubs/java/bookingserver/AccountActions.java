package bookingserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Random;
import java.util.UUID;

import static bookingserver.BookingServer.data;
import static bookingserver.BookingServer.status;

/**
 * The stand-in's start-up and member actions: versions, reference data, sign-in, registration, activation
 * by SMS code (the code it would have sent is kept in the "sms" table), session check and profile changes.
 */
class AccountActions {
    private static final Random RANDOM = new Random();

    static void register(BookingServer s) {
        String api = "dashboard/server/api.php";
        s.on(api, "APPUPGRADEUSER", c -> new JSONArray().put(new JSONObject()
                .put("Field_ID", c.db.app().optString("user_version"))
                .put("New_Value", c.db.app().optString("upgrade_url"))
                .put("Old_Value", c.db.app().optString("upgrade_message"))));
        s.on(api, "LASTUPDATE", c -> new JSONArray().put(new JSONObject().put("ctdate", c.db.app().getString("lastupdate"))));
        s.on(api, "DISTRICTLIST", c -> new JSONObject().put("sub", c.db.table("districts")));
        s.on("index.php", "SIGNIN", AccountActions::signIn);
        s.on("index.php", "CHECK_STATUS", c -> {
            JSONObject m = c.db.member(c.p("P2"));
            if (m == null) {
                return status(false);
            }
            // a sign-in elsewhere has replaced this session's token
            String state = m.optString("Token").equals(c.p("P1")) ? m.optString("Mem_Status") : "MULTILOGIN";
            return status(true).put("Mem_Status", state);
        });
        s.on("index.php", "CHECKUSEREXISTS", c -> status(c.db.member(c.p("P1")) != null));
        s.on("index.php", "CHECKEMAILEXISTSBYGROUP", c -> status(c.db.first("members", "Mem_Email", c.p("P1"), "Mem_Type", c.p("P2")) != null));
        s.on("index.php", "CHECKTELEXISTSBYGROUP", c -> status(c.db.first("members", "Mem_ContactTel", c.p("P1"), "Mem_Type", c.p("P2")) != null));
        s.on("index.php", "REG", AccountActions::register);
        s.on("index.php", "SUBMITPROFILEPIC_TK", c -> picture(c.db.memberByToken(c.b("mem_tk")), c));
        s.on("index.php", "SUBMITPROFILEPIC", c -> picture(c.db.member(c.b("mem_id")), c));
        s.on("sms.php", "DO_SMS_ACTIVATE", c -> {
            JSONObject m = c.db.member(c.p("P2"));
            if (m == null) {
                return status(false);
            }
            String tel = c.p("P3") == null || c.p("P3").isEmpty() ? m.optString("Mem_ContactTel") : c.p("P3");
            c.db.add("sms", new JSONObject().put("Mem_ID", m.getString("Mem_ID")).put("tel", tel)
                    .put("code", String.format("%06d", RANDOM.nextInt(1000000))).put("time", Store.now()));
            return status(true);
        });
        s.on("sms.php", "DO_SMS_ACTIVATE_SUBMIT_CODE", AccountActions::submitCode);
        // the email, and the phone or the login name (each one given must match)
        s.on("index.php", "GETALLOWCHANGEPWD", c -> {
            String tel = c.b("Mem_ContactTel"), id = c.b("Mem_ID");
            for (JSONObject m : c.db.where("members", "Mem_Email", c.b("Mem_Email"))) {
                if (c.b("Mem_Email").isEmpty() || tel.isEmpty() && id.isEmpty()
                        || !tel.isEmpty() && !tel.equals(m.optString("Mem_ContactTel")) || !id.isEmpty() && !id.equals(m.optString("Mem_ID"))) {
                    continue;
                }
                m.put("reset_token", UUID.randomUUID().toString());
                return status(true).put("data", m.optString("Mem_Name")).put("Token", m.getString("reset_token"));
            }
            return status(false);
        });
        s.on("index.php", "PASSWORDRESET_BY_TK_AN", c -> {
            JSONObject m = c.b("Token").isEmpty() ? null : c.db.first("members", "reset_token", c.b("Token"));
            if (m == null) {
                return status(false);
            }
            m.put("pw", c.b("newpw")).remove("reset_token");
            return status(true);
        });
        s.on("index.php", "PASSWORDCHANGE_BY_TK_AN", c -> {
            JSONObject m = c.db.memberByToken(c.b("Token"));
            if (m == null || !m.optString("pw").equals(c.b("oldpw"))) {
                return status(false);
            }
            m.put("pw", c.b("newpw"));
            return status(true);
        });
        s.on("index.php", "GETMEMBYCOLBYGROUP", c -> {
            JSONArray rows = new JSONArray();
            String column = "EMAIL".equals(c.p("P1")) ? "Mem_Email" : "TEL".equals(c.p("P1")) ? "Mem_ContactTel" : "Mem_ID";
            for (JSONObject m : c.db.where("members", column, c.p("P2"), "Mem_Type", c.p("P3"))) {
                rows.put(Store.pick(m, "Mem_ID", "Mem_Name", "Mem_ContactTel", "Mem_Email"));
            }
            return data(rows);
        });
        s.on("index.php", "GETMEMBYID_TK", c -> {
            JSONObject m = c.db.memberByToken(c.p("P1"));
            JSONArray rows = new JSONArray();
            if (m != null) {
                rows.put(profile(m, "TRUE".equals(c.p("P2"))));
            }
            return data(rows);
        });
        s.on("index.php", "UPDATEMEMINFO_TK", c -> {
            JSONObject m = c.db.memberByToken(c.p("P1"));
            if (m == null || c.body == null) {
                return status(false);
            }
            for (Iterator<String> it = c.body.keys(); it.hasNext(); ) {
                String key = it.next();
                String column = column(key);
                if (column == null) {
                    return status(false);
                }
                m.put(column, c.body.getString(key));
            }
            return status(true);
        });
    }

    /** P1 login name, P2 the password's MD5: a new session token. */
    static JSONObject signIn(BookingServer.Call c) throws Exception {
        JSONObject m = c.db.member(c.p("P1"));
        if (m == null || !m.optString("pw").equals(c.p("P2"))) {
            return status(false);
        }
        m.put("Token", UUID.randomUUID().toString()).put("Token_ctdate", Store.now());
        return status(true).put("Mem_Type", m.optString("Mem_Type")).put("Token", m.getString("Token"))
                .put("Token_ctdate", m.getString("Token_ctdate")).put("Mem_Status", m.optString("Mem_Status"));
    }

    /** A new member from the registration form, INACTIVE until the SMS code is given. */
    private static JSONObject register(BookingServer.Call c) throws Exception {
        JSONObject reply = new JSONObject().put("Token", "").put("Token_ctdate", "");
        if (c.b("id").isEmpty() || c.db.member(c.b("id")) != null) {
            return reply.put("status", "false");
        }
        int last = 0;
        for (JSONObject user : c.db.where("members", "Mem_Type", "USER")) {
            last = Math.max(last, Integer.parseInt("0" + user.optString("SID").replaceAll("\\D", "")));
        }
        JSONObject m = new JSONObject().put("Mem_ID", c.b("id")).put("pw", c.b("pw"))
                .put("Mem_Type", c.b("type").isEmpty() ? "USER" : c.b("type")).put("Mem_Status", "INACTIVE")
                .put("SID", String.format("U%05d", last + 1))
                .put("Mem_Name", c.b("name")).put("Mem_Email", c.b("email")).put("Mem_ContactTel", c.b("tel"))
                .put("Mem_ContactAddr", c.b("address")).put("Mem_ContactAddr2", c.b("address2"))
                .put("Mem_ContactAddr4", c.b("address4")).put("Mem_ProfilePic", "")
                .put("Token", UUID.randomUUID().toString()).put("Token_ctdate", Store.now()).put("device_token", "");
        c.db.add("members", m);
        return reply.put("Token", m.getString("Token")).put("Token_ctdate", m.getString("Token_ctdate")).put("status", "true");
    }

    /** P2 login name, P3 the phone ("" for the one the code was sent to), P4 the code. */
    private static JSONObject submitCode(BookingServer.Call c) throws Exception {
        JSONObject m = c.db.member(c.p("P2"));
        JSONObject sent = null;
        for (JSONObject sms : c.db.where("sms", "Mem_ID", c.p("P2"))) {
            sent = sms;
        }
        boolean telMatches = sent != null && (c.p("P3") == null || c.p("P3").isEmpty() || sent.getString("tel").equals(c.p("P3")));
        if (m == null || !telMatches || !sent.getString("code").equals(c.p("P4"))) {
            return status(false);
        }
        c.db.remove("sms", sent);
        if ("INACTIVE".equals(m.optString("Mem_Status"))) {
            m.put("Mem_Status", "ACTIVE");
        }
        return status(true).put("sid", m.optString("SID"));
    }

    private static JSONObject picture(JSONObject m, BookingServer.Call c) throws Exception {
        if (m == null) {
            return status(false);
        }
        m.put("Mem_ProfilePic", c.b("imgstr"));
        return status(true);
    }

    /** The member's profile fields, with the picture only when asked for. */
    static JSONObject profile(JSONObject m, boolean withPicture) throws Exception {
        JSONObject p = Store.pick(m, "Mem_ID", "Mem_Name", "Mem_Type", "Mem_Status", "SID", "Mem_ContactTel",
                "Mem_ContactAddr", "Mem_ContactAddr2", "Mem_ContactAddr4", "Mem_Email");
        return p.put("Mem_ProfilePic", withPicture ? m.optString("Mem_ProfilePic") : "");
    }

    /** The member column that a field of UPDATEMEMINFO_TK changes. */
    private static String column(String field) {
        switch (field) {
            case "tel": return "Mem_ContactTel";
            case "email": return "Mem_Email";
            case "name": return "Mem_Name";
            case "address": return "Mem_ContactAddr";
            case "address2": return "Mem_ContactAddr2";
            case "address4": return "Mem_ContactAddr4";
            default: return null;
        }
    }
}
