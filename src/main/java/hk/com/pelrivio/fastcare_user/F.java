/*
 * Initializes Firebase when the app process starts and bundles helpers that screens and the
 * messaging service call on an F instance. Account credentials live in the "UserInfo" preferences
 * file, where sys_saveac wipes the file before writing, sys_saveac_org overwrites two keys and
 * sys_logoutac clears it. A visit time is kept apart in "FirstTime". The remaining helpers format
 * dates and digits, hash text to MD5 hex, show Snackbars, Toasts and dialogs, turn bitmaps into
 * Base64 PNG or a circular 500x500 copy, route a camera or gallery pick back to a
 * FragmentTabSettings, and mask birthday input as YYYY-MM-DD.
 */
package hk.com.pelrivio.fastcare_user;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class F extends Application {

    /**
     * Request code passed to startActivityForResult in takephoto, so the receiving fragment can
     * tell the camera result apart from other results.
     */
    public static final int REQUEST_CAMERA = 1999;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity or service of the app is created, so Firebase is ready when the
        // messaging service receives its first message.
        FirebaseApp.initializeApp(this);
    }

    /**
     * Returns the string "true" only when userEnteredDate is strictly earlier than todaysDate,
     * both parsed as "yyyy-MM-dd HH:mm:ss". An empty first argument also gives "true". A null
     * argument or an unparseable text gives "error" through the catch. Example: "2020-01-01
     * 00:00:00" against "2020-01-02 00:00:00" gives "true", while two equal timestamps give
     * "false" because before is strict.
     */
    public String compare_date(String userEnteredDate , String todaysDate) {

        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {

            if(userEnteredDate.length()>0) {

                return myFormat.parse(userEnteredDate).before(myFormat.parse(todaysDate)) ? "true" : "false";

            } else {

                return "true";
            }

         } catch (Exception e) {

            return "error";

        }

    }

    /**
     * Produces the 32-character lowercase hex MD5 digest of the UTF-8 bytes of input. Both checked
     * exceptions are rethrown unchecked because every Java platform must provide MD5 and UTF-8.
     */
    public static String encrypt(String input) {


        // This is MD5 hash, returned as lowercase hex.
        try {
            // Create MessageDigest instance for MD5
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Create MD5 Hash

            byte[] passBytes = input.getBytes("UTF-8");
            byte[] digested = md.digest(passBytes);
            StringBuilder sb = new StringBuilder(digested.length * 2);
            for(byte b : digested){
                // Masking turns a negative byte such as -1 into 255, so its hex form is "ff"
                // rather than the sign-extended "ffffffff".
                int v = b & 0xFF;
                // toHexString drops leading zeros, so 10 would become the single digit "a".
                // Prefixing '0' keeps every byte at exactly two digits ("0a") and the output at 32
                // characters.
                if(v < 16) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

    }

    //just call this function to get the account back with [0]= Account, [1]= PassWord, [2]= Token
    //returns null when no account is saved
    public String[] sys_getac(Context currentActivity) {
        SharedPreferences save_p = currentActivity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String AccUsername = save_p.getString("Username", "").toString();
        String AccPassWord = save_p.getString("Password", "").toString();
        String AccToken = save_p.getString("Token","").toString();
        String[] AccInfo = new String[3];

        // Only the username decides whether an account exists. When one does, the password and
        // token slots may still hold empty strings, the defaults for missing keys.
        if (AccUsername.length() > 0 && AccUsername != null && !AccUsername.isEmpty()) {
            // Only the username is trimmed; the password and token are returned exactly as stored.
            AccInfo[0] = AccUsername.trim();
            AccInfo[1] = AccPassWord;
            AccInfo[2] = AccToken;

            return AccInfo;
        } else
            return null;
    }

    public void sys_saveac(Context currentActivity, String Username, String Password, String TokenStr, String TokenCTDate) {

        SharedPreferences shared_prefer = currentActivity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // The first commit removes every key, including any key the puts below don't rewrite. The
        // second commit then writes the four values. Both commits are synchronous, so the data is
        // on disk when the method returns.
        shared_prefer.edit().clear().commit();
        SharedPreferences.Editor editor = shared_prefer.edit();
        editor.putString("Username", Username);
        editor.putString("Password", Password);
        editor.putString("Token", TokenStr);
        editor.putString("TokenCTDate", TokenCTDate);
        editor.commit();

    }

    public void sys_saveac_org(Context currentActivity, String Username, String Password) {

        SharedPreferences shared_prefer = currentActivity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // Nothing is cleared here, so a Token and TokenCTDate written earlier by sys_saveac stay
        // in the file.
        SharedPreferences.Editor editor = shared_prefer.edit();
        editor.putString("Username", Username);
        editor.putString("Password", Password);
        editor.commit();
    }

    public void sys_logoutac(Context currentActivity) {
        SharedPreferences shared_prefer = currentActivity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // Removes every key in "UserInfo", after which sys_getac returns null.
        shared_prefer.edit().clear().commit();
    }

    //0==> LENGTH_INDEFINITE, 1==> LENGTH_SHORT, 2==> LENGTH_LONG
    public void sb(Context CAtemp, String msg, Integer DurType) {
        Snackbar sbar = Snackbar.with(CAtemp);
        // A DurType other than 0, 1 or 2 leaves the Snackbar at its library default duration.
        if (DurType == 0)
            sbar = sbar.duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE);
        else if (DurType == 1)
            sbar = sbar.duration(Snackbar.SnackbarDuration.LENGTH_SHORT);
        else if (DurType == 2)
            sbar = sbar.duration(Snackbar.SnackbarDuration.LENGTH_LONG);

        sbar = sbar.text(msg);
        SnackbarManager.show(sbar);
    }

    //Format string
    public String double_digi(int timeNum) {
        String result_string = Integer.toString(timeNum);
        int str_length = result_string.length();

        // Pads only one-character results: 7 becomes "07", 12 stays "12", and -5 stays "-5"
        // because its text is already two characters long.
        if (str_length == 1) {
            result_string = "0" + result_string;
        }

        return result_string;
    }

    // convert from bitmap to a Base64 encoded PNG string
    public String encodeBitmap(Bitmap bit) {
        // Transfer to Binary
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect. The DEFAULT Base64 flag
        // wraps long output with line breaks.
        bit.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteImage = stream.toByteArray();

        return Base64.encodeToString(byteImage, android.util.Base64.DEFAULT);
    }

    public void selectImage(final Context context, final FragmentTabSettings fragmentTabSettings) {
        // The listener matches the tapped label text rather than its index, so these strings must
        // stay identical to the ones compared in onClick. The first item runs takephoto, the
        // second hands the pick to the Crop library with the fragment as the result receiver, and
        // the third dismisses the dialog.
        final CharSequence[] items = {"拍照", "由相簿", "取消"};

        // context must be an Activity, because this cast throws ClassCastException before the
        // dialog is built.
        final Activity act = (Activity) context;


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("新增個人照");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("拍照")) {
                    F.this.takephoto(context, fragmentTabSettings);

                } else if (items[item].equals("由相簿")) {

                    Crop.pickImage(act,fragmentTabSettings);

                } else if (items[item].equals("取消")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    public void takephoto(Context context, FragmentTabSettings fragmentTabSettings) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Creates the folder the camera app will write into, because the capture needs the
            // parent directory of destination to exist.
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Fastcare_images" + File.separator + "propic");
            if (!folder.exists()) {
                folder.mkdirs();
                Log.w("tag", "Folder created at: " + folder.toString());
            }

            File directory = new File(Environment.getExternalStorageDirectory(), "Fastcare_images" + File.separator + "propic" + File.separator);
            // The file name is fixed, so each new capture overwrites the previous profile photo at
            // this path.
            File destination = new File(directory, "user_propic" + ".jpg");

            Log.w("tag", "the destination for image file is: " + destination);

            Uri photoURI;
            // use a FileProvider content URI on Lollipop and later, a file URI before
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // getUriForFile throws IllegalArgumentException unless this authority matches a
                // FileProvider declared for the app and destination lies under one of its
                // configured paths.
                photoURI = FileProvider.getUriForFile(context, "hk.com.pelrivio.fastcare_user.provider", destination);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destination));
            }

            // Launching through the fragment delivers the result to it with REQUEST_CAMERA. The
            // photo itself is written to the EXTRA_OUTPUT location, not returned in the result
            // intent.
            fragmentTabSettings.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException anfe) {
            // Reached when no installed app handles ACTION_IMAGE_CAPTURE.
            String errorMessage = "此手機不支援拍攝功能";
            Toast toast = Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }


    //Draws the given bitmap into a 500x500 bitmap clipped to a circle
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) throws OutOfMemoryError {
        // The output is always 500x500. drawBitmap stretches the whole source rectangle into it,
        // so a non-square source comes out distorted.
        int targetWidth = 500;
        int targetHeight = 500;

        //create a bitmap that we can render into
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_4444);

        //create a rendering canvas that draws into our bitmap
        Canvas canvas = new Canvas(targetBitmap);

        //create a path that is a circle, and clip our canvas to it
        Path path = new Path();
        // Centre (249.5, 249.5) with radius 250, so the circle touches all four edges of the
        // 500-pixel square.
        path.addCircle((targetWidth - 1) / 2f, (targetWidth - 1) / 2f, Math.min(targetWidth, targetWidth) / 2f, Path.Direction.CCW);

        canvas.clipPath(path);

        //draw our bitmap into the clipped canvas
        canvas.drawBitmap(scaleBitmapImage, new Rect(0, 0, scaleBitmapImage.getWidth(), scaleBitmapImage.getHeight()),
                new Rect(0, 0, targetWidth, targetHeight), null);

        return targetBitmap;
    }

    public Dialog simpleDialog(Context context, String Msg) {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setMessage(Msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        // Returns the dialog without showing it, so the caller must call show(); the OK button
        // only dismisses it.
        return builder.create();

    }

    public void t(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    // visit time kept in the "FirstTime" preferences
    public String sys_getVisitTime(Context currentActivity) {
        SharedPreferences save_p = currentActivity.getSharedPreferences("FirstTime", Context.MODE_PRIVATE);
        // Returns "" when no visit time is saved. The separate "FirstTime" file is untouched when
        // sys_saveac or sys_logoutac clear "UserInfo".
        return save_p.getString("visitTime", "").toString();
    }

    public void sys_saveVisitTime(Context currentActivity, String visitTime) {
        SharedPreferences shared_prefer = currentActivity.getSharedPreferences("FirstTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared_prefer.edit();
        editor.putString("visitTime", visitTime);
        editor.commit();
    }

    /**
     * Rewrites the watched EditText on each change into "YYYY-MM-DD", filling missing digits from
     * the template letters and clamping a full date into valid ranges. Because setText retriggers
     * onTextChanged, the comparison with current stops the second pass. Example: typing "1990"
     * shows "1990-MM-DD".
     */
    public static class bdayTextWatcher  implements  TextWatcher {
        /**
         * Last text this watcher wrote into the field.
         */
        private String current = "";
        private String yyyymmdd = "YYYYMMDD";
        /**
         * Shared across calls and used only to find the valid day range for the entered year and
         * month.
         */
        private Calendar cal = Calendar.getInstance();
        EditText editText;

        public bdayTextWatcher (EditText tf){
            this.editText = tf;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!s.toString().equals(current)) {
                // Keeps only digits and dots, dropping the dashes this watcher inserted earlier.
                String userInput = s.toString().replaceAll("[^\\d.]", "");
                String editInput = current.replaceAll("[^\\d.]", "");
                int cl = userInput.length();
                // sel is the cursor position in the formatted text, one extra for each dash before
                // it. The loop adds one at i=4 and one at i=6 when enough digits exist. For
                // example, 5 digits give sel 6, right after "1234-5", and 8 digits give 10.
                int sel = cl;
                for (int i = 4; i <= cl && i < 8; i += 2) {
                    sel++;
                }
                //Fix for pressing delete next to a separator
                if (userInput.equals(editInput)) {
                    // When the digit string is unchanged, only a dash was deleted, so the cursor
                    // steps back one place to stay before the reinserted dash.
                    sel--;
                }

                if (userInput.length() < 8){
                    // Pads with the template's tail: "19901" gets yyyymmdd.substring(5), which is
                    // "MDD", and becomes "19901MDD", shown as "1990-1M-DD".
                    userInput += yyyymmdd.substring(userInput.length());
                } else {
                    //grab user input (stripped of separators) as separate integers
                    int day  = Integer.parseInt (userInput.substring (6,8));
                    int mon  = Integer.parseInt (userInput.substring (4,6));
                    int year = Integer.parseInt (userInput.substring (0,4));
                    Log.w("fragreg1",year+" "+mon+" "+day);
                    //clamp month, year and day to valid ranges
                    if (mon > 12) mon = 12;
                    else if(mon < 1){
                        mon = 1;
                    }
                    cal.set(Calendar.MONTH, mon-1);
                    if(year<1900){
                        year=1900;
                    }else if(year>2100){
                        year=2100;
                    }
                    cal.set(Calendar.YEAR, year);
                    // ^ first set year for the line below to work correctly
                    //with leap years - otherwise, date e.g. 29/02/2012
                    //would be automatically corrected to 28/02/2012

                    if(day>cal.getActualMaximum(Calendar.DAY_OF_MONTH)){
                        day=cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                    }else if (day < cal.getActualMinimum(Calendar.DAY_OF_MONTH)){
                        day=cal.getActualMinimum(Calendar.DAY_OF_MONTH);
                    }
                    cal.set(Calendar.DATE,day);
                    // year is already clamped to four digits, so the result is always eight
                    // characters long, as the substrings below require.
                    userInput = String.format("%02d%02d%02d",year, mon, day);
                }
                userInput = String.format("%s-%s-%s", userInput.substring(0, 4), userInput.substring (4, 6), userInput.substring(6, 8));

                sel = sel < 0 ? 0:sel;
                current = userInput;
                editText.setText(current);
                // Keeps the cursor within 0 to the text length, so setSelection never gets an
                // index out of range.
                editText.setSelection(sel < current.length() ? sel:current.length());
            }
        }
    }



}
