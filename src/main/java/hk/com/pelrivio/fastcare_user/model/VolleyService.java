/*
 * Builds Volley requests against two base addresses, a main one and a dashboard one, and adds them
 * to one static RequestQueue. The constructor creates that queue, so an instance must be
 * constructed before any static request method is called, and each new instance replaces the queue
 * used by later calls. Parameter maps passed to the GET and JSON methods are appended to the URL
 * as a query string; only post sends them as form fields. Most methods set a fixed timeout with no
 * retries and disable caching.
 */
package hk.com.pelrivio.fastcare_user.model;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import hk.com.pelrivio.fastcare_user.URL;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class VolleyService {
    /**
     * Shared by all instances and static methods. It stays null until the first constructor call.
     */
    private static RequestQueue queue;
    private static final String url = URL.United_BASE_URL_Volley;
    private static final String url_Dashboard = URL.United_BASE_URL_Volley_Dashboard;
    Context context;

    public VolleyService(Context context) {
        this.context = context;
        // Replaces the static queue on every construction. Requests already added to an earlier
        // queue stay on that queue.
        queue = Volley.newRequestQueue(context);
    }

    /**
     * Sends a plain-text GET with params encoded into the URL. It uses a 20-second timeout, zero
     * retries, a backoff multiplier of 1 and no cache.
     */
    public static void get(String relativeUrl, Map<String, String> params, String tag, Response.Listener<String> successListener, Response.ErrorListener errorListener) {
        StringRequest getRequest = new StringRequest(Request.Method.GET, getAbsoluteUrl(relativeUrl, params), successListener, errorListener);
        getRequest.setTag(tag);
        getRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, 1f));
        getRequest.setShouldCache(false);
        queue.add(getRequest);
    }

    /**
     * Sends a JSON GET, passing p as the request body while params go into the URL.
     */
    public static void getj(String relativeUrl, Map<String, String> params, JSONObject p, String tag, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, getAbsoluteUrl(relativeUrl, params), p, successListener, errorListener);
        getRequest.setTag(tag);
        getRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, 1f));
        getRequest.setShouldCache(false);
        queue.add(getRequest);
    }

    /**
     * Sends a POST whose params come from getParams, which Volley sends as a form-encoded body.
     * The URL gets no query string, and Volley's default retry policy and caching apply.
     */
    public static void post(String relativeUrl, final Map<String, String> params, String tag, Response.Listener<String> successListener, Response.ErrorListener errorListener) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, getAbsoluteUrl(relativeUrl), successListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        postRequest.setTag(tag);
        queue.add(postRequest);
    }

    /**
     * Sends params in the query string and jo, which callers may pass as null, as the JSON body.
     * The timeout is 30 seconds with no retries.
     */
    public static void postj(String relativeUrl, final Map<String, String> params, JSONObject jo, String tag, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, getAbsoluteUrl(relativeUrl, params), jo, successListener, errorListener);
        postRequest.setTag(tag);
        postRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 0, 1f));
        postRequest.setShouldCache(false);
        queue.add(postRequest);
    }

    /**
     * Same as postj except for a 20-second timeout; both make zero retries.
     */
    public static void postj_zero_retry(String relativeUrl, final Map<String, String> params, JSONObject jo, String tag, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, getAbsoluteUrl(relativeUrl, params), jo, successListener, errorListener);
        postRequest.setTag(tag);
        postRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, 1f));
        postRequest.setShouldCache(false);
        queue.add(postRequest);
    }

    /**
     * Same as postj_zero_retry, but against the dashboard base address.
     */
    public static void postj_Dashboard(String relativeUrl, final Map<String, String> params, JSONObject jo, String tag, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, getAbsoluteUrl_Dashboard(relativeUrl, params), jo, successListener, errorListener);
        postRequest.setTag(tag);
        postRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, 1f));
        postRequest.setShouldCache(false);
        queue.add(postRequest);
    }

    /**
     * Sends a JSON array POST to the main address, keeping Volley's default retry policy and
     * caching.
     */
    public static void postjArr(String relativeUrl, Map<String, String> params, JSONArray ja, String tag, Response.Listener<JSONArray> successListener, Response.ErrorListener errorListener) {
        JsonArrayRequest arrRequest = new JsonArrayRequest(Request.Method.POST, getAbsoluteUrl(relativeUrl, params), ja, successListener, errorListener);
        arrRequest.setTag(tag);
        queue.add(arrRequest);
    }

    /**
     * Sends a JSON array POST to the dashboard address with a 20-second timeout, no retries and no
     * cache.
     */
    public static void postjArr_Dashboard(String relativeUrl, Map<String, String> params, JSONArray ja, String tag, Response.Listener<JSONArray> successListener, Response.ErrorListener errorListener) {
        JsonArrayRequest arrRequest = new JsonArrayRequest(Request.Method.POST, getAbsoluteUrl_Dashboard(relativeUrl, params), ja, successListener, errorListener);
        arrRequest.setTag(tag);
        arrRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, 1f));
        arrRequest.setShouldCache(false);
        queue.add(arrRequest);
    }

    /**
     * Cancels every queued or running request with this tag, but only on the current queue.
     */
    public static void removeQueue(String tag) {
        queue.cancelAll(tag);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return url + relativeUrl;
    }

    private static String getAbsoluteUrl_Dashboard(String relativeUrl) {
        return url_Dashboard + relativeUrl;
    }

    /**
     * Appends params as a query string, starting with "&" if relativeUrl already contains "?" and
     * with "?" otherwise. For example, "index.php?ACTION=SIGNIN" with P1="a b" gives base +
     * "index.php?ACTION=SIGNIN&P1=a%20b&". Every pair ends with "&", and the pair order follows
     * the map's iteration order. A null or empty map returns base + relativeUrl.
     */
    private static String getAbsoluteUrl(String relativeUrl, Map<String, String> params) {
        if (params != null && params.size() != 0) {
            String paramsStr = "";
            if (relativeUrl.indexOf("?") < 0) {
                paramsStr += "?";
            } else {
                paramsStr += "&";
            }
            Iterator it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                paramsStr += Uri.encode(String.valueOf(pairs.getKey())) + "=" + Uri.encode(String.valueOf(pairs.getValue())) + "&";
            }
            return url + relativeUrl + paramsStr;
        } else {
            return getAbsoluteUrl(relativeUrl);
        }
    }

    /**
     * Dashboard counterpart of the method above, built on the dashboard base address.
     */
    private static String getAbsoluteUrl_Dashboard(String relativeUrl, Map<String, String> params) {
        if (params != null && params.size() != 0) {
            String paramsStr = "";
            if (relativeUrl.indexOf("?") < 0) {
                paramsStr += "?";
            } else {
                paramsStr += "&";
            }
            Iterator it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                paramsStr += Uri.encode(String.valueOf(pairs.getKey())) + "=" + Uri.encode(String.valueOf(pairs.getValue())) + "&";
            }
            return url_Dashboard + relativeUrl + paramsStr;
        } else {
            return getAbsoluteUrl_Dashboard(relativeUrl);
        }
    }

}
