package hk.com.pelrivio.fastcare_user;

/**
 * Base addresses of the booking server. Paths are relative (index.php?…, sms.php?…,
 * dashboard/server/api.php?…), so each base ends with "/". R.string.base_url names the same server.
 */
public class URL {
    public static String United_BASE_URL_Volley = "http://127.0.0.1:8090/";
    public static String United_BASE_URL_Volley_Dashboard = United_BASE_URL_Volley;
}
