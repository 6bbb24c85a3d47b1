/*
 * Runs the app's startup screen: it reads the installed version name, starts a background store
 * version lookup without waiting for it, then drives a numbered chain of steps through
 * functionSwitcher. Step 0 checks the network and calls the upgrade check, step 3 calls the data
 * update check, and step 1 tries auto login. The chain ends by opening either the home or the
 * login screen and finishing this one. When offline, step 9 shows a countdown hint and a reload
 * button and schedules reloadRunnable, which keeps retrying until the connection returns; a new
 * step 0 or onDestroy cancels that pending retry.
 */
package hk.com.pelrivio.fastcare_user;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import hk.com.pelrivio.fastcare_user.Component.GooglePlayVersionChecker;
import hk.com.pelrivio.fastcare_user.Interface.IntMain;
import hk.com.pelrivio.fastcare_user.model.UserFunction;
import hk.com.pelrivio.fastcare_user.model.VolleyFunction;
import hk.com.pelrivio.fastcare_user.model.VolleyService;

public class PageMain extends AppCompatActivity implements IntMain {
    public static final String thisTAG = "TAG_FC_PageMain";

    String TAG = PageMain.class.getSimpleName();
    F F = new F();
    /**
     * Built with this activity as both arguments; the numbers 1, 3 and 9 passed to its calls below
     * match cases of functionSwitcher.
     */
    VolleyFunction volleyFunction = new VolleyFunction(this, this);
    UserFunction userFunction = new UserFunction();
    VolleyService volleyService;

    Button reload;
    TextView hint;

    String currentVersion;
    String latestVersion;
    /**
     * Delay between offline retries, in seconds. It is shown in the hint text and multiplied by
     * 1000 for postDelayed, so 10 gives 10000 ms.
     */
    int reloadSecond = 10;
    /**
     * Null until the first step 9, and each step 9 replaces it with a new Handler on the calling
     * thread's looper.
     */
    Handler reloadHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_main);
        // Also cleared in intentHome and intentLogin just before the next screen opens.
        PageHome.preview = false;

        reload = (Button) findViewById(R.id.reload);
        hint = (TextView) findViewById(R.id.tv_hint);

        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functionSwitcher(0,null);
            }
        });

        // If the package lookup fails, currentVersion stays null, and step 0 passes that null to
        // appUpgrade.
        try {
            currentVersion = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            Log.i(TAG + "CurrentVersion", currentVersion);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Fail to get CurrentApp version", e);
        }
        GooglePlayVersionChecker checker = new GooglePlayVersionChecker(this.getPackageName()) {
            @Override
            protected void onPostExecute(String result) {
                // onPostExecute runs on the main thread after the background lookup ends, so this
                // assignment needs no locking.
                latestVersion = result;
            }
        };
        try{
            // The checker reads the store page in the background and sets latestVersion when it
            // ends; startup does not wait for it. On any exception latestVersion stays null.
            checker.execute();
        }catch (Exception e){
            //do nothing
        }

        functionSwitcher(0,null);
    }

    @Override
    public void functionSwitcher(int function, String response) {
        switch (function) {
            case 0:
                Log.w(TAG, "functionSwitcher - 0");
                // A retry still waiting from an earlier step 9 is dropped, so only one chain runs.
                if (reloadHandler != null) {
                    reloadHandler.removeCallbacks(reloadRunnable);
                }
                if(!volleyFunction.isOnline()){
                    functionSwitcher(9,"");
                }else{
                    try{
                        // Passes 3 as the next step and 9 as the offline step. If the call throws,
                        // nothing further happens here and no retry is scheduled.
                        volleyFunction.appUpgrade(currentVersion, 3,9);
                    }catch (Exception e){
                        //do nothing
                    }
                }
                break;
            case 1:
                Log.w(TAG, "functionSwitcher - 1");
                // When autoLogin returns false, the chain goes straight to the login screen
                // through step 8.
                if(!userFunction.autoLogin(this,this)){
                    functionSwitcher(8,"");
                }
                break;
            case 2:
                Log.w(TAG, "functionSwitcher - 2");
                intentHome();
                break;
            case 3:      //更新檢查
                Log.w(TAG, "functionSwitcher - 3");
                // Passes 1 (auto login) and 9 (offline retry) as the follow-up steps.
                volleyFunction.LastUpdate(this,this,1,9);
                break;

            case 8:
                Log.w(TAG, "functionSwitcher - 8");
                intentLogin();
                break;
            case 9:
                Log.w(TAG, "functionSwitcher - 9");
                hint.setText("無法連線網絡, "+Integer.toString(reloadSecond)+"秒後重新嘗試");
                reloadHandler = new Handler();
                reloadHandler.postDelayed(reloadRunnable, reloadSecond * 1000);
                // The reload button stays visible as a manual way back to step 0, alongside the
                // timed retry.
                reload.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The offline retry ends with the screen.
        if (reloadHandler != null) {
            reloadHandler.removeCallbacks(reloadRunnable);
        }
    }

    /**
     * finish() removes this screen from the back stack, so pressing back from home does not return
     * to startup.
     */
    public void intentHome() {
        PageHome.preview = false;
        Intent i = new Intent(this, PageHome.class);
        startActivity(i);
        finish();
    }

    public void intentLogin() {
        PageHome.preview = false;
        Intent i = new Intent(this, PageLogin.class);
        startActivity(i);
        finish();
    }

    /**
     * Posts itself again every reloadSecond seconds while offline. Once online, it resumes at step
     * 1 (auto login), not step 0, so the version and update checks are not rerun after a retry.
     */
    private final Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            if(!volleyFunction.isOnline()){
                hint.setText("無法連線網絡, "+Integer.toString(reloadSecond)+"秒後重新嘗試");
                reloadHandler.postDelayed(reloadRunnable, reloadSecond * 1000);
            }else{
                hint.setText("更新數據中");
                functionSwitcher(1, null);
            }
        }
    };

    /**
     * Asks for CALL_PHONE, CAMERA and WRITE_EXTERNAL_STORAGE one at a time, each only when it is
     * not granted and the platform reports that no rationale needs to be shown. All three requests
     * use code 0, so their results cannot be told apart by request code.
     */
    public void askPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
            }
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
            }
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
        }
    }
}
