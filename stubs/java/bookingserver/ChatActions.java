package bookingserver;

import org.json.JSONArray;
import org.json.JSONObject;

import static bookingserver.BookingServer.data;
import static bookingserver.BookingServer.status;

/**
 * The stand-in's chat between a user and the helper of an order: table "chat" (Serv_ID, sent_by, sent_to,
 * body, lmdate), in the order sent.
 */
class ChatActions {

    static void register(BookingServer s) {
        String php = "index.php";
        s.on(php, "GETCHATMSGBYSERVID", c -> data(new JSONArray(c.db.where("chat", "Serv_ID", c.p("P1")))));
        s.on(php, "CHATMSGINSERT_J", c -> {
            if (c.db.first("services", "Serv_ID", c.b("P1")) == null || c.db.member(c.b("P2")) == null || c.b("P4").isEmpty()) {
                return status(false);
            }
            c.db.add("chat", new JSONObject().put("Serv_ID", c.b("P1")).put("sent_by", c.b("P2"))
                    .put("sent_to", c.b("P3")).put("body", c.b("P4")).put("lmdate", Store.now()));
            return status(true);
        });
        s.on(php, "GETSERVICEWORKPLACEBYSERVID", c -> {
            JSONObject service = c.db.first("services", "Serv_ID", c.p("P1"));
            return data(service == null || !service.has("workplace") ? new JSONArray() : service.getJSONArray("workplace"));
        });
    }
}
