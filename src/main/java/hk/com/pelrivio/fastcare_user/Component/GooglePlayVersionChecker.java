/*
 * Fetches, off the main thread, the page at the server base URL plus store/apps/details?id= and
 * the package name, and returns the first version text found after an itemprop="softwareVersion"
 * tag; any failure along the way, including a timeout, gives null.
 */
package hk.com.pelrivio.fastcare_user.Component;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import hk.com.pelrivio.fastcare_user.URL;

/**
 * Reads the version that the app store's page of this package shows; null when the page can't be read.
 */
public class GooglePlayVersionChecker extends AsyncTask<String, Void, String> {
    private final String packageName;

    public GooglePlayVersionChecker(String packageName) {
        this.packageName = packageName;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new java.net.URL(URL.United_BASE_URL_Volley
                    + "store/apps/details?id=" + packageName).openConnection();
            // Each timeout is five seconds, so a stalled connection ends in the catch below.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder page = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                page.append(line);
            }
            reader.close();
            // Lines are joined without newlines, and the group takes the first run of characters
            // after the tag that are neither whitespace nor '<', so "> abc </div>" gives "abc".
            Matcher m = Pattern.compile("itemprop=\"softwareVersion\">\\s*([^<\\s]+)").matcher(page);
            return m.find() ? m.group(1) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
