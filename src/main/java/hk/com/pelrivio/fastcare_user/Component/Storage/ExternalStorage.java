/*
 * Saves a bitmap as a JPEG under a fixed folder on external storage, naming the file after an
 * integer id and replacing any earlier file for that id. It also gives out that folder's path.
 */
package hk.com.pelrivio.fastcare_user.Component.Storage;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class ExternalStorage {
    private String TAG = getClass().getSimpleName();
    private final String root = Environment.getExternalStorageDirectory().toString();
    private final String imageDirPath = root + "/Fastcare/images/helpericon/";

    /**
     * The folder is created on first use, and the file is named Image-<CID>.jpg, so id 7 gives
     * Image-7.jpg.
     */
    public void addImageToExternalStorage(int CID, Bitmap image) {
        File myDir = new File(imageDirPath);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        String fname = "Image-" + CID + ".jpg";
        File file = new File (myDir, fname);
        if (file.exists ()) {
            file.delete ();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 keeps full detail. A failed write is only logged and is not passed back
            // to the caller.
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            Log.e(TAG, "Fail to create image in " + imageDirPath, e);
        }
        // This runs even after a failed write, so the caller's bitmap is always recycled and must
        // not be drawn again.
        releaseBitmapMemory(image);
    }

    private void releaseBitmapMemory(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private void createFolder() {
        File dir = new File(Environment.getExternalStorageDirectory(), imageDirPath + System.currentTimeMillis());
        File dir2 = new File(imageDirPath);
        if (!dir2.exists()) {
            dir.mkdirs()
            ; //directory is created;
            dir.renameTo(dir2);
            dir.delete();
        }
    }

    public String getImageDirPath() {
        return imageDirPath;
    }
}
