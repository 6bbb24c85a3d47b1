/*
 * Second registration step: it collects a mobile number, a place chosen in the autocomplete
 * widget, an optional full address and a square-cropped profile photo, then registers the member.
 * The photo comes from the camera or the gallery and is cropped into the static file. decodeFile
 * downscales it for display, and the result is Base64-encoded into base64 for upload. Next first
 * asks the server whether the number is taken; only a free number reaches check_fill_v2, which
 * validates the fields and calls online_reg to post hmap, the map passed in from the previous page
 * plus this page's fields. After a successful reply the token pair is kept and VolleyFunction gets
 * the photo, this activity and base64; functionSwitcher type 1 then clears saved contact data and
 * requests the SMS code, and toReActPage stores the account and opens PageActivate. Back saves the
 * typed fields in the "contact" preferences, which onResume reads back on a later visit.
 */
package hk.com.pelrivio.fastcare_user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.nispok.snackbar.SnackbarManager;
import com.soundcloud.android.crop.Crop;

import hk.com.pelrivio.fastcare_user.Interface.IntMain;
import hk.com.pelrivio.fastcare_user.model.VolleyFunction;
import hk.com.pelrivio.fastcare_user.model.VolleyService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PageReg2 extends AppCompatActivity implements IntMain{

    /**
     * Request code for the camera intent; onActivityResult matches it and then crops the image
     * written to link.
     */
    public static final int REQUEST_CAMERA = 1666;
    public static final int SELECT_FILE = 1665;
    public static final int REQUEST_CROP = 1664;

    // Log tag
    public static final String thisTAG = "TAG_FC_PageReg2";

    /**
     * Set from the phone field by the check_fill methods; online_reg sends this value as tel, so
     * check_fill_v2 must read it before online_reg runs.
     */
    String tel;

    String TAG = "PageReg2";
    /**
     * The cropped photo, set by handleCrop and deleted in functionSwitcher once registration is
     * done. Static, so it outlives this activity instance; it is null until the first successful
     * crop.
     */
    public static File file;
    VolleyService volleyService;

    /**
     * Angle for the next rotation tap. Each tap rotates the unrotated crop in file by this value
     * and then adds 90, so the first three taps give 90, 180 and 270 from the original rather than
     * turning the shown image again.
     */
    int i_rotate = 90;

    Button back;
    Button next;
    Button rotate;

    PlaceAutocompleteFragment autocompleteFragment;
    /**
     * Address text of the chosen place. Static, so it survives this activity being recreated; set
     * to empty after registration.
     */
    public static String search_place_text;
    /**
     * "lat,lng" of the chosen place, sent as address. It is not saved in preferences, so an
     * address restored in onResume without a new selection leaves this null and check_fill_v2
     * rejects the form.
     */
    String search_place_latlng;

    /**
     * Set from the REG reply and saved with the account by sys_saveac in toReActPage and
     * booking_dialog.
     */
    public static String token;
    public static String token_ctdate;

    /**
     * Absolute path the camera writes to; onActivityResult only starts a crop once this is set.
     */
    String link;

    ImageButton pro_pic;
    F helper = new F();
    /**
     * This stays empty until a photo is shown (after a crop, a rotation or onResume), and
     * registration sends it as it is.
     */
    String base64 = "";

    /**
     * The "contact" preferences holding PhoneNumber, GoogleAddress and FullAddress between visits
     * to this page; fetched again in onResume, Back and functionSwitcher.
     */
    public static SharedPreferences reg2;

    HashMap relatedDistrict;
    /**
     * Registration data from the previous page's intent. online_reg adds this page's fields to it,
     * and Back hands it to PageReg1.
     */
    HashMap<String,String> hmap;

    EditText et_full_address;
    EditText et_tel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_reg2);
        volleyService = new VolleyService(this);

        et_tel = (EditText) findViewById(R.id.editText3);
        autocompleteFragment = (PlaceAutocompleteFragment)getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        et_full_address = (EditText) findViewById(R.id.et_full_address);

        // The starting intent must carry "data" as a map of strings with an "id" entry, which the
        // next line logs and the SMS request later sends.
        hmap = (HashMap) getIntent().getSerializableExtra("data");
        Log.w("RegID", hmap.get("id"));

        pro_pic = (ImageButton) findViewById(R.id.imageButton);
        pro_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing a photo needs write-storage permission first; without it only the
                // permission request is made and no chooser opens, so the user taps again.
                if ((ContextCompat.checkSelfPermission(PageReg2.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED) {
                    askPermission_Storage();
                    Toast.makeText(PageReg2.this, "請讓程式取得權限，以便正常操作。", Toast.LENGTH_SHORT).show();
                } else {
                    selectImage();
                }
            }
        });

        // Shows a photo kept from an earlier visit, as file is static. When file is null the
        // exception is ignored here; onResume, which runs next, also fills base64.
        try {
            if (file.exists()) {
                Bitmap photo = decodeFile(file);
                pro_pic.setImageBitmap(photo);
            }
        }catch (Exception e){
        }

        rotate = (Button) findViewById(R.id.rotate);
        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                Matrix matrix = new Matrix();
                matrix.postRotate(i_rotate);
                i_rotate +=90;
                // Decoding file anew each time is what makes the angle absolute. With no photo
                // yet, this throws or yields null and the catch shows the toast.
                Bitmap bitmap1 = decodeFile(file);
                // The displayed image and base64, which registration uploads, turn together. file
                // keeps the cropped original.
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix, true);
                pro_pic.setImageBitmap(rotatedBitmap);
                base64 = helper.encodeBitmap(rotatedBitmap);
                }catch (Exception e){
                    Toast.makeText(PageReg2.this,"請先上載照片",Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Back Button
        back = (Button) findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the typed fields so onResume refills them on a later visit; commit writes
                // them synchronously before finish.
                reg2 = getSharedPreferences("contact", Context.MODE_PRIVATE);
                reg2.edit().putString("PhoneNumber",et_tel.getText().toString())
                        .putString("GoogleAddress",search_place_text)
                        .putString("FullAddress",et_full_address.getText().toString())
                        .commit();

                // Returns to PageReg1 with hmap and finishes, so this page is rebuilt from the
                // preferences the next time it opens.
                Intent intent = new Intent(PageReg2.this, PageReg1.class);
                intent.putExtra("data", hmap);
                startActivity(intent);
                finish();
            }
        });

        //Next Button
        next = (Button) findViewById(R.id.btn_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is checked with the server first; validation and registration follow
                // only when it is free.
                CHECKTELEXISTS_AND_REG();
            }
        });
        //Skip Page
        next.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press skips to PageReg3 with no validation and no registration.
                Toast.makeText(PageReg2.this,"skip reg2",Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(PageReg2.this, PageReg3.class);
                intent.putExtra("data", hmap);
                startActivity(intent);
                finish();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        //Google API
        LatLng southwest = new LatLng(22.113002, 113.815355);
        LatLng northeast = new LatLng(22.558069, 114.401832);
        LatLngBounds latLngBounds = new LatLngBounds(southwest, northeast);
        autocompleteFragment.setBoundsBias(latLngBounds);
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {

                try{
                // A new choice clears every saved contact field, also the phone and full address,
                // so a later onResume restores none of them and shows search_place_text instead.
                reg2.edit().clear().commit();
                }catch(Exception e){}

                search_place_text = place.getAddress().toString();
                // For example latitude 1.5 and longitude 2.25 give "1.5,2.25".
                search_place_latlng = Double.toString(place.getLatLng().latitude)+","+Double.toString(place.getLatLng().longitude);
                Log.i("Values", place.getAddress().toString());
                Log.w("Place select", place.toString());
            }

            @Override
            public void onError(Status status) {
                Log.w("Place select", status.toString());
            }
        });
    }

    private int check_fill() { //Not actually used now
        tel = et_tel.getText().toString();
        if (tel.length() != 8){
            et_tel.setError("請輸入8位數字電話號碼");
            return 0;
            }else if (tel.substring(0,1).equals("1")||tel.substring(0,1).equals("2")||tel.substring(0,1).equals("3")||tel.substring(0,3).equals("999")){
            et_tel.setError("請輸入手提電話號碼");
            return 0;
        }else if (search_place_text == null) {
            Toast.makeText(this, "請輸入個人地址", Toast.LENGTH_LONG).show();
            return 1;
        }else {
            return 2;
        }
    }

    /**
     * Returns 0 for a bad phone, 1 for a missing place and 2 after starting online_reg. The phone
     * needs exactly 8 characters and may not start with 1, 2, 3 or 999: "91234567" passes,
     * "99912345" and "21234567" fail.
     */
    private int check_fill_v2() {
        tel = et_tel.getText().toString();
        if (tel.length() != 8){
            et_tel.setError("請輸入8位數字電話號碼");
            return 0;
        }else if (tel.substring(0,1).equals("1")||tel.substring(0,1).equals("2")||tel.substring(0,1).equals("3")||tel.substring(0,3).equals("999")){
            et_tel.setError("請輸入手提電話號碼");
            return 0;
        }else if (search_place_text == null || search_place_latlng == null) {
            Toast.makeText(this, "請輸入個人地址", Toast.LENGTH_LONG).show();
            return 1;
        }else {
            online_reg();
            return 2;
        }
    }

    private void selectImage() {
        final CharSequence[] items = { "拍照", "由相簿", "取消" };

        AlertDialog.Builder builder = new AlertDialog.Builder(PageReg2.this);
        builder.setTitle("新增個人照");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Choices are matched by their label text, so these labels must stay equal to
                // those in items.
                if (items[item].equals("拍照")) {

                    if ((ContextCompat.checkSelfPermission(PageReg2.this, android.Manifest.permission.CAMERA)) != PackageManager.PERMISSION_GRANTED) {
                        askPermission_Camera();
                        Toast.makeText(PageReg2.this, "請讓程式取得權限，以便正常操作。", Toast.LENGTH_SHORT).show();
                    } else {
                        takephoto();
                    }
                } else if (items[item].equals("由相簿")) {
                    // The gallery pick goes through the crop library and comes back under
                    // Crop.REQUEST_PICK.
                    Crop.pickImage(PageReg2.this);
                } else if (items[item].equals("取消")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    public void takephoto() { //take photo
        try {
            Intent takephotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Each capture writes to the same user_propic.jpg under external storage, replacing
            // the last one.
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Fastcare_images" + File.separator + "propic");
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            File f = new File(Environment.getExternalStorageDirectory() + File.separator + "Fastcare_images" + File.separator + "propic" + File.separator + "user_propic.jpg");
            link = f.getAbsolutePath();
            // From Lollipop on, the camera gets a FileProvider content URI; the authority string
            // has to match a FileProvider declared for the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri photoURI = FileProvider.getUriForFile(this, "hk.com.pelrivio.fastcare_user.provider", f);
                takephotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

            } else {
                takephotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
            }
            startActivityForResult(takephotoIntent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, "此手機不支援拍攝功能", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a camera result the image is at link, so data is not read.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {//拍攝照片
            if (link != null) {
                final File image2 = new File(link);
                Uri uri = Uri.fromFile(image2);
                beginCrop(uri);
            }
        } else if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {//選擇照片
            // A gallery result carries the chosen image's URI in data.
            beginCrop(data.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {//剪裁照片
            // Every crop result code is passed on; handleCrop acts only on success and on a crop
            // error.
            handleCrop(resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and after returning from the camera or crop. Saved values override
        // the views, and without a saved address the widget shows search_place_text.
        reg2 = getSharedPreferences("contact", Context.MODE_PRIVATE);
        if(reg2.contains("PhoneNumber")){
            et_tel.setText(reg2.getString("PhoneNumber",""));
        }
        if(reg2.contains("GoogleAddress")){
            autocompleteFragment.setText(reg2.getString("GoogleAddress",""));
        }else{
            autocompleteFragment.setText(search_place_text);
        }
        if(reg2.contains("FullAddress")){
            et_full_address.setText(reg2.getString("FullAddress",""));
        }

        // A null file makes decodeFile throw, and the catch keeps the current image. The photo
        // shown is the one registration uploads.
        try{
            Bitmap photo = decodeFile(file);
            pro_pic.setImageBitmap(photo);
            base64 = helper.encodeBitmap(photo);
        }catch (Exception e){
        }
    }

    private void beginCrop(Uri source) {
        // Every crop goes to the same cache file "cropped", so a new crop replaces the previous
        // one; asSquare keeps a 1:1 frame.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // file now points at the crop output, which rotate and onResume decode later.
            file = new File(Crop.getOutput(result).getPath());
            Bitmap photo = decodeFile(file);
            pro_pic.setImageBitmap(photo);
            base64 = helper.encodeBitmap(photo);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private Bitmap decodeFile(File f) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the image size and decodes no pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, o);
            final int REQUIRED_SIZE = 300;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            // Doubles scale while another halving would keep both sides at 300 or more. For
            // 1600x1200: scale 1 gives 800x600, so 2; scale 2 gives 400x300, so 4; scale 4 gives
            // 200x150 and stops, decoding about 400x300.
            while (true) {
                if (width_tmp / scale / 2 < REQUIRED_SIZE
                        || height_tmp / scale / 2 < REQUIRED_SIZE) {
                    break;
                }
                scale *= 2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
        } catch (FileNotFoundException e) {
        }

        // Null when the file can't be opened; a null File throws from FileInputStream instead, and
        // callers catch that.
        return null;
    }

    private void online_reg() {
        helper.sb(PageReg2.this, "註冊中請稍後", 0);

        try{
            volleyService = new VolleyService(this);
            // Adds this page's fields to the data from earlier steps: address is the "lat,lng"
            // string, address2 the address text, and address4 is sent only when the full address
            // field is filled.
            hmap.put("address",search_place_latlng);
            hmap.put("address2",search_place_text);
            hmap.put("tel",tel);

            if(!et_full_address.getText().toString().equals("")){
                hmap.put("address4",et_full_address.getText().toString());
            }

            // The whole map, including the fields from earlier pages, is the JSON body.
            JSONObject jj = new JSONObject(hmap);
            volleyService.postj_zero_retry("index.php?ACTION=REG", null, jj, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        // Token and Token_ctdate are read before status, so a reply missing them
                        // lands in the catch even when status is "true".
                        token = response.getString("Token");
                        token_ctdate = response.getString("Token_ctdate");

                        String status = response.getString("status");
                        if (status.equals("true")) {
                            VolleyFunction vf = new VolleyFunction(PageReg2.this, PageReg2.this);
                            // The member is registered by now, so a failed photo upload still goes
                            // on to the SMS code; the photo can be set later in settings.
                            vf.SUBMITPROFILEPIC_TK(token, base64, 1, 1);

                        }else{
                            helper.sb(PageReg2.this, "註冊出錯，請聯絡我們", 0);
                        }
                    } catch (Exception e) {
                        helper.sb(PageReg2.this, "無法連接網路，請檢查連線狀態[1]", 2);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    helper.sb(PageReg2.this, "無法連接網路，請檢查連線狀態[2]", 2);
                }
            });
        }catch(Exception e){
            helper.sb(PageReg2.this, "無法連接網路，請檢查連線狀態[3]", 2);
            Log.w("response1", e.toString());
        }
    }

    //Check old users
    private void CHECKTELEXISTS_AND_REG(){
        volleyService = new VolleyService(this);

        try {
            // P1 is the raw phone text, sent before any local format check.
            Map<String, String> params = new HashMap<>();
            params.put("P1", et_tel.getText().toString());
            params.put("P2", "USER");
            volleyService.postj_zero_retry("index.php?ACTION=CHECKTELEXISTSBYGROUP", params, null, thisTAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        String status = response.getString("status");
                        // "false" means the number is free, so check_fill_v2 validates and
                        // registers; "true" means it is taken.
                        if (status.equals("false")) {
                            SnackbarManager.dismiss();
                            check_fill_v2();
                        } else if (status.equals("true")) {
                            helper.sb(PageReg2.this, "電話已被使用", 1);
                            et_tel.setError("請輸入未登記手提電話號碼");
                        }
                    } catch (Exception e) {
                            helper.sb(PageReg2.this, "無法連接網路，請檢查連線狀態", 1);
                        Log.w("CHECKTELEXISTSBYGROUP", "CRASH");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        } catch (Exception e) {}

    }

    @Override
    public void functionSwitcher(int type, String data) {
        // Type 0 reports a network failure; type 1 ends registration on this page.
        switch(type){
            case 0:
                SnackbarManager.dismiss();
                helper.sb(PageReg2.this, "無法連接網路，請檢查連線狀態", 2);
                break;
            case 1:
                reg2 = getSharedPreferences("contact", Context.MODE_PRIVATE);
                // Clears the saved contact fields and the place text, so a later registration
                // starts empty, and deletes the cropped photo.
                reg2.edit().clear().commit();

                search_place_text = "";
                try{
                    // file is static and may still be null when no photo was chosen, which the
                    // catch absorbs.
                    file.delete();
                }catch(Exception e){}

                SnackbarManager.dismiss();

                //Send activation code by SMS
                ResendActivateCode(PageReg2.this, hmap.get("id"), hmap.get("tel"));
                break;
        }
    }

    public Dialog booking_dialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        builder.setMessage("您已經註冊成功，電郵通知將會於十分鐘內寄出")
                .setPositiveButton("啟動帳號", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Saves the id and rpw from hmap with the token pair before opening
                        // PageActivate.
                        helper.sys_saveac(getApplicationContext(), hmap.get("id") , hmap.get("rpw"), token, token_ctdate);

                        Intent intent = new Intent(PageReg2.this, PageActivate.class);
                        startActivity(intent);
                        finish();

                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * Same steps as the dialog's button, without the dialog.
     */
    public void toReActPage(){
        helper.sys_saveac(getApplicationContext(), hmap.get("id") , hmap.get("rpw"), token, token_ctdate);

        Intent intent = new Intent(PageReg2.this, PageActivate.class);
        startActivity(intent);
        finish();
    }

    public Bitmap StringToBitMap(String encodedString) {
        try {
            // Returns null when the string is not valid Base64 or when the decoded bytes are not
            // an image.
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    public void ResendActivateCode(final Context context, String id, String mobile){
        try{
            Map<String, String> params = new HashMap<>();
            params.put("P1","USER");//type of account
            params.put("P2",id); //account id
            params.put("P3",mobile); //mobile

            // Uses the volleyService created in onCreate or replaced by the last request.
            volleyService.postj("sms.php?ACTION=DO_SMS_ACTIVATE", params, null, TAG, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    try {
                        // Every reply, success or not, and a network error move on to
                        // PageActivate, where the code can be sent again.
                        if (response.toString().length() >0 && response.toString() != "") {
                            String status = response.getString("status");
                            if (status.equals("true")) {
                                helper.sb(context, "已發出啟動碼", 2);
                                toReActPage();
                            }else{
                                helper.sb(context, "請求處理中，請稍後", 2);
                                toReActPage();
                            }
                        }
                    }catch(Exception e){
                        helper.sb(context, "請求處理中，請稍後", 2);
                        toReActPage();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    helper.sb(context, "請求處理中，請稍後", 2);
                    toReActPage();
                }
            });
        }catch(Exception e){
            // Even a failure to build or send the request moves on.
            toReActPage();
        }
    }

    public void askPermission_Camera() {
        int PermissionCheck = ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.CAMERA);
        // The request is made each time the permission is missing, also after a denial; the
        // caller's toast gives the reason. The user must tap again after granting.
        if (PermissionCheck != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,
                    new String[] { android.Manifest.permission.CAMERA }, 0);
        }


    }

    public void askPermission_Storage() {
        int PermissionCheck = ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (PermissionCheck != PackageManager.PERMISSION_GRANTED){
            // Same as the camera request, also with request code 0.
            ActivityCompat.requestPermissions(this,
                    new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
        }

    }
}
