package hk.com.pelrivio.fastcare_user.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import hk.com.pelrivio.fastcare_user.CheckLoginStatusFunction;
import hk.com.pelrivio.fastcare_user.F;
import hk.com.pelrivio.fastcare_user.Interface.IntMain;

public class UserFunction {
    String TAG = "UserFunction";
    F app = new F();

    /**
     * Returns false when no account is saved. Otherwise signs in again with the saved account and
     * returns true; the result then arrives as im.functionSwitcher(2) or (8).
     */
    public boolean autoLogin(Context context, IntMain im) {
        String[] ac = app.sys_getac(context);
        if (ac == null) {
            Log.w(TAG, "autoLogin - no saved account");
            return false;
        }
        new VolleyFunction(context, im).login(ac[0], ac[1], 2, 8);
        return true;
    }

    public Dialog logout(Activity activity) {
        return new CheckLoginStatusFunction(activity).logout(activity);
    }
}
