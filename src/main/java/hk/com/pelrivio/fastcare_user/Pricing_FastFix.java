/*
 * Shows one pricing page in a WebView with JavaScript enabled, loaded from the server named by
 * base_url; the exit icon and the back button both just finish the activity.
 */
package hk.com.pelrivio.fastcare_user;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

public class Pricing_FastFix extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms);

		WebView wv_terms = (WebView) findViewById(R.id.wv_terms);
		wv_terms.getSettings().setJavaScriptEnabled(true);

		// The address is base_url, a fixed terms folder, then page() plus ".html", so a subclass
		// overriding page() loads a different file from the same folder.
		wv_terms.loadUrl(getResources().getString(R.string.base_url) + "/fastcare/Terms_2016.07.21/" + page() + ".html");
		ImageView iv_exit = (ImageView) findViewById(R.id.iv_exit);
		iv_exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	/** The name of the page this screen shows; the other info pages name theirs. */
	protected String page() {
		return "Pricing_FastFix";
	}

	@Override
	public void onBackPressed() {
	    Log.d("CDA", "onBackPressed Called");
	    finish();
	}
}
