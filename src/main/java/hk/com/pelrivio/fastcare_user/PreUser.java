/*
 * Groups member-profile actions for the settings tab: sending edited profile fields, choosing and
 * capturing certificate or profile photos, shrinking, rotating and Base64-encoding images, and
 * uploading a profile picture. Both upload methods post through VolleyService.postj with thisTAG
 * and, on a status of "true", call renewUserData. renewUserData runs DatabaseQuery.renew and then
 * getprofile, which fetches the member record and rewrites the "user" rows of the local storage
 * table. Photo capture and gallery picking start activities from the passed FragmentTabSettings,
 * so results return to that fragment, keyed by the request codes chosen here.
 */
package hk.com.pelrivio.fastcare_user;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.com.pelrivio.fastcare_user.model.DatabaseQuery;
import hk.com.pelrivio.fastcare_user.model.LocalDatabase;
import hk.com.pelrivio.fastcare_user.model.VolleyService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreUser {
	public static final int REQUEST_CAMERA = 1999;
	public static String SkillMsg = "";

	public static final String thisTAG = "TAG_FC_PreUser";
	String TAG = "PreUser";
	F session = new F();

	/**
	 * Posts map as the JSON body with mem_id as P1. The bracketed codes in the failure messages
	 * tell the cases apart: [1] server status not "true", [2] exception while reading the reply,
	 * [3] network error, [4] exception while building or queuing the request.
	 */
	public void updateMemInfo(final Context context, String mem_id,HashMap map){


		session.sb(context, "用戶資料更新中", 0);

		VolleyService vs   = new VolleyService(context);
		Map<String,String> params = new HashMap<String, String>();
		params.put("P1", mem_id);
		try {
			VolleyService.postj("index.php?ACTION=UPDATEMEMINFO_TK", params, new JSONObject(map), thisTAG, 
					new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {

					try {
						if (response.toString().length() > 0 && !response.toString().equals("")) {
							String insresult = response.getString("status");
							if (insresult.equals("true")) {
								session.sb(context,"用戶資料更新成功",1);
								renewUserData(context);
							} else {
								session.sb(context,"用戶資料更新[1]",1);
							}
						}
					} catch (Exception e) {
						Log.d("updateMemInfo", e.toString());
						session.sb(context,"用戶資料更新[2]",1);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					session.sb(context,"用戶資料更新[3]",1);
				}
			});
		} catch (Exception err) {
			session.sb(context,"用戶資料更新[4]",1);
		}
	}

	public Bitmap decodeFile(File f, int reqSize) {
		Bitmap b = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// This first pass only reads the image bounds into o without allocating pixels, so the
			// sample size can be chosen before the real decode.
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);

			// Doubles the sample size while both halved dimensions still reach reqSize, so each
			// decoded side stays at least reqSize unless the image was smaller to begin with.
			// Example with a 2400x1800 image and reqSize 600: scale 1 gives 1200 and 900, both at
			// least 600, so scale becomes 2; then 600 and 450 fail, so the image decodes at
			// 1200x900.
			int scale = 1;
			while (true) {
				if ((o.outWidth / scale / 2 >= reqSize) && (o.outHeight / scale / 2 >= reqSize))
					scale *= 2;
				else
					break;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);

		} catch (FileNotFoundException e) {
		}
		// Returns null when the file is missing or cannot be decoded.
		return b;
	}
	public Bitmap rotate(final Context context, final int angle, final File imgurl) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// The image is reduced with reqSize 600 before rotating, so the file must exist and
		// decode; a null bitmap here would make createBitmap throw.
		Bitmap decoded = decodeFile(imgurl, 600);
		return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
	}
	public String encodeBitmap(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 has no effect; Base64.DEFAULT wraps the
		// encoded output with line breaks.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return Base64.encodeToString(stream.toByteArray(),
				Base64.DEFAULT);
	}
	public void selectAddImageCert(final Context context, final FragmentTabSettings fragment, final String filename, final int RequestCode) {

		final Activity activity = (Activity) context;
		final CharSequence[] items = { "拍照", "由相簿", "取消" };

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		if (filename.equals("propic")) {
			builder.setTitle("更改個人照片");
		}else {
			builder.setTitle("新增證書");
		}
		// Choices are matched by their label text, so a renamed label must be changed in items and
		// here alike. Camera results come back with RequestCode and gallery picks with RequestCode
		// + 10, e.g. 3 and 13, so the fragment can tell the source apart.
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("拍照")) {
					takeAddCertPhoto(context,fragment, filename, RequestCode); 
				} else if (items[item].equals("由相簿")) {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					fragment.startActivityForResult(intent, RequestCode + 10);
				} else if (items[item].equals("取消")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}
	public void takeAddCertPhoto(final Context context, final FragmentTabSettings fragment,final String title,final int RequestCode) {
		try {
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Photos go under Fastcare_images/cert on external storage, named after title with a
			// .jpg suffix.
			File folderF = new File(Environment.getExternalStorageDirectory() + File.separator + "Fastcare_images" + File.separator + "cert");

			if (!folderF.exists()) {
				folderF.mkdirs();
				Log.w("tag", "Folder created at: " + folderF.toString());
			}

			File destination = new File(Environment.getExternalStorageDirectory(),
					"Fastcare_images" + File.separator + "cert" + File.separator + title + ".jpg");
			Log.w("tag", "the destination for image file is: " + destination);
			// From Lollipop on, the output location is a content Uri from FileProvider, whose
			// authority string must match the provider declared for the app; older versions get a
			// plain file Uri.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context,
						"hk.com.pelrivio.fastcare_user.provider", destination));
			} else {
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destination));
			}
			// start the image capture Intent
			fragment.startActivityForResult(takePictureIntent, RequestCode);
		} catch (ActivityNotFoundException e) {
			// Only a missing camera app is caught here, and it is reported with a short toast.
			Toast.makeText(context, "此手機不支援拍攝功能", Toast.LENGTH_SHORT).show();
		}

	}
	
	public void CHANGEPROFILEPIC_TK(final Context context, Bundle extras){
		session.sb(context, "用戶照片上傳中", 0);
		try {
			VolleyService vs   = new VolleyService(context);
			JSONObject jPostData = new JSONObject();
			// Errors while filling the body are swallowed, so the request is still sent, possibly
			// without mem_id or imgstr; mem_id is element 0 of the stored account, and no query
			// parameters are sent.
			try {
				jPostData.put("mem_id", session.sys_getac(context)[0]);
				jPostData.put("imgstr", extras.get("imgstr"));
			} catch (Exception err){
				
			}

			VolleyService.postj("index.php?ACTION=SUBMITPROFILEPIC", null , jPostData, thisTAG, 
					new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {

					Log.w("changeprofilepic",response.toString());
					Log.w("changeprofilepic",session.sys_getac(context)[0]);
					Log.w("changeprofilepic",session.sys_getac(context)[2]);
					try {
						if (response.toString().length() > 0 && response.toString() != "") {

							String status = response.getString("status");
							if (status.equals("true")){ 
								session.sb(context, "用戶照片上傳成功", 2);
								renewUserData(context);

							} else {
								session.sb(context, "用戶照片上傳出錯", 2);
							}
						}
					} catch (Exception e) {
						session.sb(context, "用戶照片上傳出錯", 2);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					session.sb(context, "用戶照片上傳出錯", 1);
				}
			});
		} catch (Exception e) {
			session.sb(context, "用戶照片上傳出錯", 1);
		}
	}

	/**
	 * Runs DatabaseQuery.renew first and then, only when a stored account exists, fetches the
	 * profile again into local storage.
	 */
	public void renewUserData(Context context) {

		DatabaseQuery dq = new DatabaseQuery(context);
		dq.renew();
		F session = new F();
		if (session.sys_getac(context) != null) {
			getprofile(context);
		}
	}

	private void getprofile(final Context context){
		F session = new F();
		try {
			VolleyService vs   = new VolleyService(context);
			Map<String,String> params = new HashMap<String, String>();
			params.put("P1", session.sys_getac(context)[2]);
			// P1 is element 2 of the stored account; P2 is always the literal "TRUE".
			params.put("P2", "TRUE");
			VolleyService.postj("index.php?ACTION=GETMEMBYID_TK", params, null, thisTAG, 
					new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						// Only the first member in the reply's data array is used.
						JSONArray data = response.getJSONArray("data");
						JSONObject e = data.getJSONObject(0);
						LocalDatabase ldb = new LocalDatabase(context);
						ldb.open();
						try {
							// Existing "user" rows are removed before the eight fields are
							// inserted again, so repeated refreshes do not pile up duplicates; a
							// failed delete is only logged and the inserts still run.
							ldb.delete("storage", "col_0", "user" );
						}catch(Exception err){
							Log.w(TAG, err.toString());
						}
						ldb.insertStorage("storage", "user", "Mem_ID", e.getString("Mem_ID"),"","","");
						ldb.insertStorage("storage", "user", "Mem_Name", e.getString("Mem_Name"),"","","");
						ldb.insertStorage("storage", "user", "Mem_ContactTel", e.getString("Mem_ContactTel"),"","","");
						ldb.insertStorage("storage", "user", "Mem_ContactAddr", e.getString("Mem_ContactAddr"),"","","");
						ldb.insertStorage("storage", "user", "Mem_ContactAddr2", e.getString("Mem_ContactAddr2"),"","","");
						ldb.insertStorage("storage", "user", "Mem_Email", e.getString("Mem_Email"),"","","");
						ldb.insertStorage("storage", "user", "Mem_ProfilePic", e.getString("Mem_ProfilePic"),"","","");
						ldb.insertStorage("storage", "user", "Mem_ContactAddr4", e.getString("Mem_ContactAddr4"),"","","");
						ldb.close();
					} catch (Exception e) { 

					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

				}
			});


		} catch (Exception e) { 

		}
	}




}
