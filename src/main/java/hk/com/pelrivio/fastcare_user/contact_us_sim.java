/*
 * Offers the same contact actions as the other contact screen but inflates the contact_us_sim
 * layout. That layout has to supply the same six image ids, or findViewById returns null and the
 * chained setOnClickListener call throws.
 */
package hk.com.pelrivio.fastcare_user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class contact_us_sim extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us_sim);

        ((ImageView) findViewById(R.id.iv_exit)).setOnClickListener(exitClickListener);
        ((ImageView) findViewById(R.id.imageView29)).setOnClickListener(fbClickListener);
        ((ImageView) findViewById(R.id.imageView30)).setOnClickListener(mailClickListener);
        ((ImageView) findViewById(R.id.imageView31)).setOnClickListener(callClickListener);
        ((ImageView) findViewById(R.id.imageView32)).setOnClickListener(whatsappClickListener);
        ((ImageView) findViewById(R.id.imageView72)).setOnClickListener(youTubelistener);
    }
    /**
     * Listeners are instance fields created along with the activity object, so onCreate can hand
     * them to the icons directly.
     */
    private View.OnClickListener youTubelistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opening the channel URL with ACTION_VIEW leaves the choice of app or browser to the
            // system.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"));
            startActivity(intent);
        }
    };
    private View.OnClickListener exitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private View.OnClickListener fbClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The social page follows the same pattern: the web URL is handed to whatever app
            // claims it.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage/"));
            startActivity(browserIntent);
        }
    };
    private View.OnClickListener mailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The recipient goes in EXTRA_EMAIL as an array, with a fixed subject and opening
            // body. createChooser shows the app picker on every send.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("plain/text");
            i.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@contact.example" });
            i.putExtra(Intent.EXTRA_SUBJECT, "有關家務快用戶版應用程式查詢");
            i.putExtra(Intent.EXTRA_TEXT   , "我想問問...");
            startActivity(Intent.createChooser(i, "傳送電郵..."));
        }
    };
    private View.OnClickListener callClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phoneNo = "55550100";
            Uri uri = Uri.parse("tel:" + phoneNo);
            // The dialer opens with the number filled in and waits for the user, so no call
            // permission is involved.
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);
        }
    };
    private View.OnClickListener whatsappClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Uri uri = Uri.parse("smsto:55550100");
            Intent i = new Intent(Intent.ACTION_SENDTO, uri);
            // Tying the smsto intent to one package makes it open a chat with that number in that
            // app alone.
            i.setPackage("com.whatsapp");
            startActivity(Intent.createChooser(i, ""));
        }
    };

    @Override
    public void onBackPressed(){
        finish();
    }
}
