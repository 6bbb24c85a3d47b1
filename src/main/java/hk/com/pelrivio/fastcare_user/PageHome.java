package hk.com.pelrivio.fastcare_user;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

/**
 * Main screen with four tabs: home, orders, settings and more. The "home" extra opens the orders
 * tab and tells FragmentTabRecord2, through its "fromHome" argument, which sub-tab or notice to show.
 * While this screen exists the account status is checked every 30 minutes.
 */
public class PageHome extends AppCompatActivity {
    public static final String thisTAG = "TAG_FC_PageHome";
    /**
     * True while the app is looked at without logging in (set by PageLogin's preview button).
     */
    public static boolean preview = false;

    FragmentTabHost mTabHost;
    CheckLoginStatusFunction checkLoginStatusFunction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_home);

        String home = getIntent().getStringExtra("home");
        Log.w(thisTAG, "home=" + home);
        Bundle b = new Bundle();
        if (home != null) {
            if (home.equals("booking")) {
                b.putString("fromHome", "pendingTab");
            } else if (home.equals("toConfirm")) {
                b.putString("fromHome", "confirmTab_picked_helper");
            } else if (home.equals("toComplete")) {
                b.putString("fromHome", "completeTab");
            } else if (home.equals("backfromchat")) {
                b.putString("fromHome", "confirmTab");
            } else if (home.equals("fromJobCancel") || home.equals("fromJobAccept") || home.equals("fromJobReminder")) {
                b.putString("fromHome", "confirmTab_" + home);
                b.putString("var1", getIntent().getStringExtra("var1"));
                b.putString("var2", getIntent().getStringExtra("var2"));
                b.putString("var3", getIntent().getStringExtra("var3"));
            }
        }

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.addTab(mTabHost.newTabSpec("home").setIndicator("主頁"), FragmentTabHome.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("record").setIndicator("訂單"), FragmentTabRecord2.class, b);
        mTabHost.addTab(mTabHost.newTabSpec("settings").setIndicator("設定"), FragmentTabSettings.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("more").setIndicator("更多"), FragMore_MaidStyle.class, null);
        if (b.containsKey("fromHome")) {
            mTabHost.setCurrentTab(1);
        }

        // the saved member's profile rows, which the settings tab and the booking pages read
        if (!preview && new F().sys_getac(this) != null) {
            new PreUser().renewUserData(this);
        }

        checkLoginStatusFunction = new CheckLoginStatusFunction(this);
        checkLoginStatusFunction.checkLoginHandler();
    }

    @Override
    protected void onDestroy() {
        checkLoginStatusFunction.stopLoginHandler();
        super.onDestroy();
    }
}
