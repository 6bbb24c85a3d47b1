/*
 * Shows and edits the signed-in member's settings: name, phone, short and full address, email,
 * password and a round profile picture, plus a logout or login button. onCreateView wires the
 * views and locks editing behind a two-state edit button, then either fills sample values in
 * preview mode or loads the stored member data and attaches the edit handlers. Each change is
 * checked locally, sometimes checked with the server through VolleyService.postj, and then sent
 * through PreUser.updateMemInfo or a password request. A new picture goes from a picker through
 * onActivityResult and a crop step, and is passed to PreUser.CHANGEPROFILEPIC_TK through the
 * shared bundle. It is also kept as a local file under path, which rotatepic and onResume read
 * again.
 */
package hk.com.pelrivio.fastcare_user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.soundcloud.android.crop.Crop;

import hk.com.pelrivio.fastcare_user.model.DatabaseQuery;
import hk.com.pelrivio.fastcare_user.model.UserFunction;
import hk.com.pelrivio.fastcare_user.model.VolleyService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FragmentTabSettings extends Fragment {

    /**
     * Tag passed with every VolleyService.postj request made in this class.
     */
    public static final String thisTAG = "TAG_FC_FragmentTabSettings";
    FragmentTabHost mTabHost;
    /**
     * tel and tv_tel both show the phone number: tel is the tappable editor and tv_tel the header
     * display. adrs and tv_ad pair up the same way for the short address, and edit_adrs_full holds
     * the full address.
     */
    TextView tel, pw , tv_un , tv_ad , tv_tel,edit_adrs_full;
    Button adrs;Button email;
    Button bt_logout;
    Button btn_edit;
    RadioButton lang , lang2;
    ImageView imageView25 , grey_box;
    RelativeLayout lyt_profile;
    /**
     * Name of the last place chosen in the autocomplete screen, written in the 1010 branch of
     * onActivityResult.
     */
    String place_updated;
    ImageButton pro_pic;
    /**
     * propicname is the base name of the picture file, whose full path is path + propicname +
     * ".jpg".
     */
    String propicname, certname;
    F helper = new F();
    /**
     * Folder on external storage that holds the picture file shared by onActivityResult, rotatepic
     * and onResume. Only rotatepic creates the folder when it is missing.
     */
    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Fastcare_images/cert/";
    String path_temp = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Fastcare_user/temp/";
    /**
     * Set by the 4001 and 4021 result branches and by rotatepic to the file each of them works on.
     */
    File file;
    PreUser preUser = new PreUser();
    Button rotate;
    /**
     * A single Bundle reused for every picture upload. Its "imgstr" entry is overwritten each time
     * before PreUser.CHANGEPROFILEPIC_TK is called.
     */
    public final Bundle bundle = new Bundle();
    VolleyService volleyService;
    EditText et_date_before;
    /**
     * Org_Tel holds the phone number loaded with the profile (or the preview sample) and is
     * compared with each newly accepted number. New_Tel holds the accepted new number that
     * toReActPage passes on.
     */
    String Org_Tel,New_Tel;
    /**
     * Angle added on each tap of the rotate button. Each tap turns the saved file by this amount,
     * so with 90 four taps bring the picture back to where it started.
     */
    int degree = 90;
    /**
     * 0 while the fields are locked and 1 while they are editable. The edit button's handler flips
     * it between only these two values.
     */
    int edit = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set again in the picture button handler. The file path used in onActivityResult,
        // rotatepic and onResume depends on this value.
        propicname = "propic";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        volleyService = new VolleyService(getContext());
        // A permission is requested only when no rationale is due. After a denial that calls for a
        // rationale, nothing is asked again here; the picture button asks again. All requests use
        // request code 0.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 0);
            }
        }
        if(ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
        }
        View v = inflater.inflate(R.layout.fragment_tab_settings, container, false);
        tel = (TextView) v.findViewById(R.id.edit_tel);
        adrs = (Button) v.findViewById(R.id.edit_adrs);
        email = (Button) v.findViewById(R.id.edit_email);
        pw = (TextView) v.findViewById(R.id.edit_pw);
        bt_logout = (Button) v.findViewById(R.id.btn_logout);
        lyt_profile = (RelativeLayout) v.findViewById(R.id.lyt_profile);
        tv_un = (TextView) v.findViewById(R.id.username);
        tv_ad = (TextView) v.findViewById(R.id.useradd);
        tv_tel = (TextView) v.findViewById(R.id.userphone);
        edit_adrs_full = (TextView) v.findViewById(R.id.edit_adrs_full);
        imageView25 = (ImageView) v.findViewById(R.id.imageView25);
        grey_box = (ImageView) v.findViewById(R.id.grey_box);
        rotate = (Button) v.findViewById(R.id.rotate);
        // This listener is attached in both modes, but the button starts disabled. Only the edit
        // toggle enables it, and that toggle is wired only outside preview mode.
        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotatepic();
            }
        });
        pro_pic = (ImageButton) v.findViewById(R.id.imageButton);
        pro_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                    PreUser preUser = new PreUser();
                    propicname ="propic";
                    // Starts the picture chooser for this fragment with request code 4001.
                    // onActivityResult turns that result into a crop request.
                    preUser.selectAddImageCert(getActivity(), FragmentTabSettings.this, propicname, 4001);
                } else {
                    // Asked again on each tap, also after a denial.
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    Toast.makeText(getActivity(), "請讓程式取得權限，以便正常操作。", Toast.LENGTH_SHORT ).show();
                }
            }
        });
        // Everything starts locked. The white box and gray text mark the locked state, grey_box
        // covers the section, and each editable control stays disabled until the edit button is
        // tapped.
        btn_edit = (Button) v.findViewById(R.id.edit_set);
        btn_edit.setBackgroundResource(R.drawable.white_round_box);
        btn_edit.setTextColor(Color.GRAY);
        grey_box.setVisibility(View.VISIBLE);
        tel.setEnabled(false);
        adrs.setEnabled(false);
        pro_pic.setEnabled(false);
        email.setEnabled(false);
        pw.setEnabled(false);
        edit_adrs_full.setEnabled(false);
        rotate.setEnabled(false);

        // In preview mode only sample values are shown and none of the handlers below are
        // attached. The edit, logout and field buttons therefore do nothing there, and the
        // disabled controls stay disabled.
        if(PageHome.preview){
            getprofile_preview();
        }
        else{
            getprofile();
            btn_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The else branch reverses every change the if branch makes, which keeps edit
                    // at 0 or 1.
                    if(edit == 0){
                        btn_edit.setBackgroundResource(R.drawable.blue_round_box);
                        btn_edit.setTextColor(Color.WHITE);
                        grey_box.setVisibility(View.GONE);
                        tel.setEnabled(true);
                        adrs.setEnabled(true);
                        pro_pic.setEnabled(true);
                        email.setEnabled(true);
                        pw.setEnabled(true);
                        edit_adrs_full.setEnabled(true);
                        rotate.setEnabled(true);

                        edit ++;
                    }
                    else{
                        btn_edit.setBackgroundResource(R.drawable.white_round_box);
                        btn_edit.setTextColor(Color.GRAY);
                        grey_box.setVisibility(View.VISIBLE);
                        tel.setEnabled(false);
                        adrs.setEnabled(false);
                        pro_pic.setEnabled(false);
                        email.setEnabled(false);
                        pw.setEnabled(false);
                        edit_adrs_full.setEnabled(false);
                        rotate.setEnabled(false);
                        edit --;
                    }
                }
            });

            bt_logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A non-null result from sys_getac is treated as signed in, matching the test
                    // in getprofile. When signed in, the dialog returned by logout is shown.
                    // Otherwise the login page opens and the host activity is finished so it is
                    // not left underneath.
                    if(helper.sys_getac(getActivity()) != null){
                        UserFunction help = new UserFunction();
                        help.logout(getActivity()).show();
                    }
                    else{
                        Intent intent = new Intent(getActivity(),PageLogin.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
            });

            adrs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Biases autocomplete results toward the rectangle with these south-west
                        // and north-east corners. A bias only ranks results, so places outside the
                        // rectangle can still be returned.
                        LatLngBounds bounds = new LatLngBounds(
                                new LatLng(22.113002, 113.815355), new LatLng(22.558069, 114.401832));

                        Intent intent =
                                new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                        .setBoundsBias(bounds)
                                        .build(getActivity());

                        // Request code 1010 is matched first in onActivityResult, which saves the
                        // chosen place.
                        startActivityForResult(intent, 1010);

                    } catch (GooglePlayServicesRepairableException e) {
                        // Both Play services exceptions show the same message through helper.sb.
                        helper.sb(getActivity(), "地點尋找出錯, 請與我們的服務員聯絡", 2);
                    } catch (GooglePlayServicesNotAvailableException e) {
                        helper.sb(getActivity(), "地點尋找出錯, 請與我們的服務員聯絡", 2);
                    }
                }
            });


            edit_adrs_full.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    final EditText input = new EditText(getActivity());
                    final LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    buttonLayoutParams.setMargins(5, 0, 5, 0);
                    // Multi-line postal address input of up to four lines, prefilled with the
                    // current full address.
                    input.setInputType(InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
                    input.setMaxLines(4);
                    input.setSingleLine(false);
                    input.setLayoutParams(buttonLayoutParams);
                    try{
                        input.setText(edit_adrs_full.getText().toString());
                    } catch (Exception ex) {

                    }

                    builder.setTitle("更改完整地址")
                            .setMessage("請輸入完整地址")
                            .setView(input)
                            .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // An empty entry is ignored and the dialog just closes.
                                    // Otherwise the label updates at once and the text is sent as
                                    // "address4". The third element of the array from sys_getac is
                                    // passed as the member argument, as in every updateMemInfo
                                    // call here.
                                    if(input.getText().toString().length() != 0){
                                        edit_adrs_full.setText(input.getText().toString());
                                        PreUser preUser = new PreUser();
                                        HashMap<String, String> mapupdate = new HashMap<String, String>();
                                        mapupdate.put("address4",input.getText().toString());
                                        preUser.updateMemInfo(getActivity(),helper.sys_getac(getContext())[2], mapupdate);
                                    }
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });

            tel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    final EditText input = new EditText(getActivity());
                    final LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    buttonLayoutParams.setMargins(5, 0, 5, 0);
                    // Digits only. The length and leading-digit rules are applied later in
                    // check_fill_v2.
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    input.setLayoutParams(buttonLayoutParams);

                    builder.setTitle("更改電話")
                            .setMessage("請輸入電話")
                            .setView(input)
                            .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Empty input skips all checks. Anything else goes to
                                    // check_fill_v2, which may reach the server before anything is
                                    // shown.
                                    if(input.getText().toString().length() != 0){
                                        String Tel = input.getText().toString();
                                        check_fill_v2(Tel);
                                    }
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });

            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    final EditText input = new EditText(getActivity());
                    final LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    buttonLayoutParams.setMargins(5, 0, 5, 0);
                    input.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
                    input.setLayoutParams(buttonLayoutParams);

                    builder.setTitle("更改電郵")
                            .setMessage("請輸入電郵")
                            .setView(input)
                            .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if(input.getText().toString().length() == 0){
                                        Toast.makeText(getContext(), "請輸入正確電郵地址", Toast.LENGTH_LONG ).show();
                                    }
                                    else{
                                        if(!input.getText().toString().contains("@")||!input.getText().toString().contains(".")){
                                            Toast.makeText(getContext(), "請輸入正確電郵地址", Toast.LENGTH_LONG ).show();
                                            return;
                                        }
                                        else{
                                            if(input.getText().toString().indexOf("@") > input.getText().toString().lastIndexOf(".")){
                                                Toast.makeText(getContext(), "請輸入正確電郵地址", Toast.LENGTH_LONG ).show();
                                                return;
                                            }
                                            else{
                                                CHECKEMAILEXISTS(input.getText().toString());
                                            }
                                        }
                                    }
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });


            pw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showEditPWDialog();
                }
            });

        }

        // Inflate the layout for this fragment
        return v;
    }

    /**
     * Fills the views from the local member record returned by DatabaseQuery.userData when
     * sys_getac is non-null. Mem_ContactAddr2 feeds both short-address views, Mem_ContactAddr4 the
     * full address, and Mem_ContactTel both phone views plus Org_Tel. Without an account it
     * switches to a logged-out layout: a login label and hidden profile and edit controls.
     */
    private void getprofile() {
        if(helper.sys_getac(getActivity()) != null){
            DatabaseQuery query = new DatabaseQuery(getActivity());
            HashMap<String, String> mapuserdata = new HashMap<String, String>();
            mapuserdata = query.userData();
            tv_un.setText(mapuserdata.get("Mem_ID"));
            tv_ad.setText(mapuserdata.get("Mem_ContactAddr2"));
            adrs.setText(mapuserdata.get("Mem_ContactAddr2"));
            tv_tel.setText(mapuserdata.get("Mem_ContactTel"));
            tel.setText(mapuserdata.get("Mem_ContactTel"));
            bt_logout.setText("登出 " + mapuserdata.get("Mem_ID"));
            edit_adrs_full.setText(mapuserdata.get("Mem_ContactAddr4"));
            email.setText(mapuserdata.get("Mem_Email"));
            Org_Tel = mapuserdata.get("Mem_ContactTel");

            // The stored picture is a Base64 string. It is decoded to bytes and then to a bitmap,
            // which both image views show rounded. An absent or empty value leaves the layout's
            // default image in place.
            if(mapuserdata.get("Mem_ProfilePic") != null && !mapuserdata.get("Mem_ProfilePic").equals("")){
                String profilepic = mapuserdata.get("Mem_ProfilePic");
                if (profilepic != null && !profilepic.equals("")) {
                    byte[] b = Base64.decode(profilepic, Base64.DEFAULT);
                    Bitmap bitImage = BitmapFactory.decodeByteArray(b, 0, b.length);
                    Drawable icon = new BitmapDrawable(getResources(),bitImage);

                    imageView25.setImageBitmap(helper.getRoundedShape(bitImage));
                    pro_pic.setImageBitmap(helper.getRoundedShape(bitImage));
                }
            }
        }
        else{
            bt_logout.setText("登入");
            lyt_profile.setVisibility(View.GONE);
            btn_edit.setVisibility(View.GONE);
        }

    }
    /**
     * Preview mode shows fixed sample values and the default icon, and the edit button's text is
     * replaced. Org_Tel gets the sample number so it is not null.
     */
    private void getprofile_preview() {

        tv_un.setText("Test");
        tv_ad.setText("香港仔");
        adrs.setText("香港仔");
        tv_tel.setText("98878888");
        tel.setText("98878888");
        bt_logout.setText("登出");
        edit_adrs_full.setText("香港仔");
        email.setText("mail");
        Org_Tel = "98878888";

        btn_edit.setText("請先登入");

        imageView25.setImageResource(R.drawable.profile_icon);
        pro_pic.setImageResource(R.drawable.profile_icon);
    }

    /**
     * Routes results by request code. Code 1010 is the place picker and always returns early.
     * Other codes act only on RESULT_OK, chaining a picture through a crop (4001 or 4011, then
     * 4021) and finally saving and sending it at 4021. A result code of 404 shows an upload error
     * toast whatever the request code.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1010) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                adrs.setText(place.getName());
                tv_ad.setText(place.getName());
                place_updated = place.getName().toString();

                PreUser preUser = new PreUser();
                HashMap<String, String> mapupdate = new HashMap<String, String>();
                // "address" is latitude and longitude joined by a comma: 22.28 and 114.16 give
                // "22.28,114.16". "address2" is the place name.
                mapupdate.put("address",place.getLatLng().latitude + "," + place.getLatLng().longitude);
                mapupdate.put("address2",place.getName().toString());
                preUser.updateMemInfo(getActivity(),helper.sys_getac(getContext())[2], mapupdate);
                adrs.setText(place_updated);
                tv_ad.setText(place_updated);
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                helper.sb(getActivity(), "地點尋找出錯, 請與我們的服務員聯絡", 2);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                helper.sb(getActivity(), "地點尋找出錯, 請與我們的服務員聯絡", 2);
            }
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4001:
                    // Reads the picture from the fixed file under path. From Lollipop on, it is
                    // wrapped as a content Uri through the FileProvider authority string; on
                    // earlier versions it is a plain file Uri. Both are cropped with code 4021.
                    file = new File(path + propicname + ".jpg");
                    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        Uri outputPicUri = FileProvider.getUriForFile(getActivity(),
                                "hk.com.pelrivio.fastcare_user.provider",file);
                        beginCrop(outputPicUri, 4021);
                    }
                    else{
                        beginCrop(Uri.fromFile(file), 4021);
                    }
                    break;
                case 4011:
                    // This result carries the picture's Uri in data, which goes straight to the
                    // crop step.
                    Uri sourceUri = data.getData();
                    beginCrop(sourceUri, 4021);
                    break;
                case 4021:
                    final Uri resultUri_PP;
                    BitmapDrawable b_propic;
                    // The output Uri points at the cache file chosen in beginCrop.
                    resultUri_PP = Crop.getOutput(data);
                    file = new File(resultUri_PP.getPath());
                    Bitmap bitmap_propic;
                    bitmap_propic = preUser.decodeFile(file, 600);
                    pro_pic.setImageBitmap(helper.getRoundedShape(bitmap_propic));
                    imageView25.setImageBitmap(helper.getRoundedShape(bitmap_propic));
                    FileOutputStream out = null;
                    try{
                        // The file receives pro_pic's rounded drawable as PNG bytes, despite the
                        // .jpg name. Later reads in rotatepic and onResume therefore start from
                        // the rounded image.
                        out = new FileOutputStream(path + propicname +".jpg");
                        b_propic = (BitmapDrawable) pro_pic.getDrawable();
                        b_propic.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                        Log.w("uploadLocalPic", path + propicname +".jpg");
                    }catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Unlike the saved file, the upload uses the decoded bitmap before rounding.
                    bundle.putString("imgstr", preUser.encodeBitmap(bitmap_propic));
                    preUser.CHANGEPROFILEPIC_TK(getActivity(),bundle);
                    break;
                default:
                    break;
            }
        } else if (resultCode == 404){
            Toast.makeText(getActivity(), "上載錯誤", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The crop output always goes to the same "cropped" file in the app cache, so each crop
     * replaces the last. The result comes back to this fragment's onActivityResult with request
     * code i.
     */
    private void beginCrop(Uri source,int i) {
        Uri outputUri = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
        Crop.of(source,outputUri).start(getActivity(), this, i);
    }

    /**
     * Saves the shown picture to the file, has PreUser.rotate turn that file by degree, then shows
     * and sends the rotated bitmap. It then saves the newly shown picture back, so the next tap
     * starts from it. Any exception reaching the outer catch, such as a failing rotate, shows a
     * toast asking for a photo to be uploaded first.
     */
    private void rotatepic(){
        FileOutputStream out = null;
        try{
            // The folder is created only here. The writes in onActivityResult and onResume throw
            // if it does not exist yet.
            File f = new File(path);
            if(!f.exists()){
                f.mkdirs();
            }
            // save the current picture so it can be rotated from file
            try{
                out = new FileOutputStream(path + propicname +".jpg");
                ((BitmapDrawable)pro_pic.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            }catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            file = new File(path + propicname +".jpg");
            final Bitmap rotated = preUser.rotate(getActivity(), (degree), file);
            pro_pic.setImageBitmap(helper.getRoundedShape(rotated));
            imageView25.setImageBitmap(helper.getRoundedShape(rotated));
            // The upload carries the rotated bitmap before rounding, while the file written below
            // gets the rounded version taken from pro_pic.
            bundle.putString("imgstr", preUser.encodeBitmap(rotated));
            preUser.CHANGEPROFILEPIC_TK(getActivity(),bundle);
            try{
                out = new FileOutputStream(path + propicname +".jpg");
                ((BitmapDrawable)pro_pic.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                Log.w("uploadLocalPic", path + propicname +".jpg");
            }catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e) {
            Toast.makeText(getActivity(), "請先上載照片", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds three password boxes in a vertical layout: old, new and confirmation. The request is
     * sent only when the new password equals the confirmation and has at least four characters.
     * For example, "abcd" with "abcd" is sent, while "abc", or "abcd" with "abce", opens an error
     * dialog. That dialog's retry button calls this method again, so the boxes come back empty.
     */
    private void showEditPWDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.VERTICAL);

        final EditText oldPwBox = new EditText(getActivity());
        oldPwBox.setHint("　舊密碼");
        oldPwBox.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD  |InputType.TYPE_CLASS_TEXT);
        ll.addView(oldPwBox);

        final EditText newPwBox = new EditText(getActivity());
        newPwBox.setHint("　新密碼");
        newPwBox.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD  | InputType.TYPE_CLASS_TEXT);
        ll.addView(newPwBox);

        final EditText confirmPwBox = new EditText(getActivity());
        confirmPwBox.setHint("　確認新密碼");
        confirmPwBox.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD  | InputType.TYPE_CLASS_TEXT);
        ll.addView(confirmPwBox);

        builder.setTitle("更改密碼")
                .setMessage("請輸入內容")
                .setView(ll)
                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The old password is not checked locally. It is verified only by the
                        // server inside chk_n_change_pw.
                        if(newPwBox.getText().toString().equals(confirmPwBox.getText().toString()) && !newPwBox.getText().toString().equals("") && newPwBox.getText().toString().length() >= 4){
                            //change_pw
                            chk_n_change_pw(helper.sys_getac(getContext())[2],oldPwBox.getText().toString(),newPwBox.getText().toString());
                        }
                        else{
                            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
                            ad.setTitle("錯誤");
                            ad.setMessage("兩次輸入的新密碼需一致及有效, 並不少於四位!");
                            ad.setPositiveButton("取消", null);
                            ad.setNegativeButton("重試",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            showEditPWDialog();
                                        }
                                    });
                            ad.create().show();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Accepts only 8-character numbers that do not start with 1, 2, 3 or 999. Any other length
     * gets the 8-digit toast.
     */
    private void check_fill_v2(String Tel){
        //check tel
        if (Tel.length() == 8) {
            // For example, "91234567" goes to the server check. "21234567" and "99912345" get the
            // mobile-number toast. "9123456", with 7 digits, never reaches this line.
            if (Tel.substring(0, 1).equals("1") || Tel.substring(0, 1).equals("2") || Tel.substring(0, 1).equals("3") || Tel.substring(0, 3).equals("999")) {
                Toast.makeText(getContext(), "請輸入手提電話號碼", Toast.LENGTH_LONG).show();
            } else {
                CHECKTELEXISTS_AND_REG(Tel);
            }
        }
        else{
            Toast.makeText(getContext(), "請輸入8位有效手提電話號碼", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the server whether the number is already used among "USER" accounts. Status "false"
     * means it is free: both phone views show it, and only when it differs from Org_Tel is New_Tel
     * set and the activation page opened. No profile update is sent from here. Status "true" shows
     * a taken toast, and any other status does nothing.
     */
    private void CHECKTELEXISTS_AND_REG(final String tel_input) {
        try {
            Map<String, String> mDICT = new HashMap<>();
            mDICT.put("P1", tel_input);
            mDICT.put("P2", "USER");
            VolleyService.postj("index.php?ACTION=CHECKTELEXISTSBYGROUP",
                    mDICT, null, thisTAG, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String status = response.getString("status");
                                if (status.equals("false")) {
                                    boolean Change_tel = false;
                                    if(!Org_Tel.equals(tel_input))
                                        Change_tel = true;
                                    tel.setText(tel_input);
                                    tv_tel.setText(tel_input);
                                    if(Change_tel){
                                        New_Tel = tel_input;
                                        toReActPage();
                                    }
                                } else if (status.equals("true")) {
                                    Toast.makeText(getContext(), "電話已被使用", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                // A missing "status" key, or any other exception in the handler,
                                // shows the connection message.
                                Toast.makeText(getContext(), "無法連接網路，請檢查連線狀態", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        // The error listener is empty, so a failed request gives no feedback and
                        // the phone views stay unchanged.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
        } catch (Exception ex) {
        }
    }
    /**
     * Same server check as for the phone, but for email. When the address is free, the label
     * updates and "email" is sent through updateMemInfo. When it is taken, a toast is shown.
     */
    private void CHECKEMAILEXISTS(final String email_input){
        try {
            Map<String, String> mDICT = new HashMap<>();
            mDICT.put("P1", email_input);
            mDICT.put("P2", "USER");
            VolleyService.postj("index.php?ACTION=CHECKEMAILEXISTSBYGROUP",
                    mDICT, null, thisTAG, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // A fresh F instance is created here instead of using the helper
                            // field.
                            F helper = new F();
                            try {
                                String status = response.getString("status");
                                if (status.equals("false")) {
                                    email.setText(email_input);
                                    PreUser preUser = new PreUser();
                                    HashMap<String, String> mapupdate = new HashMap<String, String>();
                                    mapupdate.put("email", email_input);
                                    preUser.updateMemInfo(getActivity(), helper.sys_getac(getContext())[2], mapupdate);
                                } else if (status.equals("true")) {
                                    Toast.makeText(getContext(), "電郵已被使用", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(getContext(), "無法連接網路，請檢查連線狀態", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
        } catch (Exception ex) {
        }
    }

    /**
     * Posts the group, mobile and member id to the SMS activation action. Every response ends in
     * toReActPage: JSONObject.toString is never empty, and "true", any other status and a parse
     * failure all open the page. Only the empty error listener leaves the user on this screen.
     * New_Tel is not set here, so the page gets whatever the field already holds.
     */
    public void ResendActivateCode(final Context context, String mobile,String memid) {
        try {
            Map<String, String> mDICT = new HashMap<>();
            mDICT.put("P1", "USER");
            mDICT.put("P2", mobile);
            mDICT.put("P3", memid);
            //DO_SMS_ACTIVATE
            VolleyService.postj("sms.php?ACTION=DO_SMS_ACTIVATE",
                    mDICT, null, thisTAG, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if(response.toString().length() > 0 && response.toString() != "") {
                                    String status = response.getString("status");
                                    if (status.equals("true")) {
                                        toReActPage();
                                    } else {
                                        toReActPage();
                                    }
                                }
                            } catch (Exception e) {
                                toReActPage();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
        } catch (Exception ex) {
            toReActPage();
        }
    }

    /**
     * Opens PageActivate marked as coming from settings. New_Tel may be null if no phone change
     * was accepted in this fragment.
     */
    public void toReActPage(){
        Intent i = new Intent(getContext(), PageActivate.class);
        i.putExtra("pagefrom","fromSetting");
        i.putExtra("New_Tel",New_Tel);
        startActivity(i);
    }

    /**
     * Shows a progress message, passes both passwords through F.encrypt, and sends them with the
     * token as a JSON body; the form map argument is null.
     */
    public void chk_n_change_pw(final String token,String old_pw,String new_ps) {
        helper.sb(getActivity(), "密碼更改中", 0);
        try {
            String enc_pw = F.encrypt(old_pw);
            String enc_newpw = F.encrypt(new_ps);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Token", token);
            params.put("oldpw", enc_pw);
            params.put("newpw", enc_newpw);
            JSONObject jsonParams = new JSONObject(params);
            VolleyService.postj("index.php?ACTION=PASSWORDCHANGE_BY_TK_AN",
                    null, jsonParams, thisTAG, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.w("PASSWORDCHANGE_BY_TK_AN", response.toString());
                                if(response.toString().length() > 0 && response.toString() != "") {
                                    String status = response.getString("status");
                                    // On success the account is saved again with elements 0 and 2
                                    // kept and the new unencrypted password. The current date is
                                    // formatted with the yyyy-MM-dd pattern.
                                    if (status.equals("true")) {
                                        Calendar c = Calendar.getInstance();
                                        System.out.println("Current time => " + c.getTime());
                                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                        String formattedDate = df.format(c.getTime());
                                        helper.sys_saveac(getContext(), helper.sys_getac(getContext())[0], new_ps, helper.sys_getac(getContext())[2], formattedDate);
                                        helper.sb(getActivity(), "密碼更改成功", 2);
                                    } else {
                                        // Any status other than "true" shows the wrong-credentials
                                        // message.
                                        helper.sb(getActivity(), "登入名稱或密碼不正確", 2);
                                    }
                                }
                            } catch (Exception e) {
                                helper.sb(getActivity(), "無法連接網路，請檢查連線狀態", 2);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network failures, and exceptions while building the request, show
                            // the same connection message.
                            helper.sb(getActivity(), "無法連接網路，請檢查連線狀態", 2);
                        }
                    });
        } catch (Exception ex) {
            helper.sb(getActivity(), "無法連接網路，請檢查連線狀態", 2);
        }
    }

    /**
     * Outside preview mode, reloads the picture from the saved file through PreUser.rotate with
     * angle 0 when the file exists, so a cropped or rotated picture comes back after the fragment
     * resumes. Otherwise it creates the file from the drawable currently shown. Failures such as a
     * missing folder, or a drawable that is not a BitmapDrawable, are only printed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!PageHome.preview) {
            FileOutputStream out = null;
            try {

                File file = new File(path + propicname + ".jpg");
                if (file.exists()) {
                    Log.w("onResume", path + propicname + ".jpg" + " Existed");
                    Bitmap bitmap = preUser.rotate(getActivity(), 0, file);
                    pro_pic.setImageBitmap(helper.getRoundedShape(bitmap));
                    imageView25.setImageBitmap(helper.getRoundedShape(bitmap));
                } else {
                    out = new FileOutputStream(path + propicname + ".jpg");
                    ((BitmapDrawable) pro_pic.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                    Log.w("onResume", path + propicname + ".jpg" + " New");
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
