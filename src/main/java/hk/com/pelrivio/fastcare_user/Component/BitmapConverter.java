/*
 * Shrinks a bitmap to 512 pixels wide, JPEG-encodes it at quality 50 and returns the bytes as one
 * unbroken Base64 string.
 */
package hk.com.pelrivio.fastcare_user.Component;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapConverter {
    public String bitmapToSmallerSizeString(Bitmap imageBitmap) {
        // Height keeps the aspect ratio, so 1024x768 becomes 512x384.
        Bitmap resized = Bitmap.createScaledBitmap(imageBitmap, 512, (int)(imageBitmap.getHeight() * (512.0 / imageBitmap.getWidth())), true);

        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        resized.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayBitmapStream);
        byte[] byteArray = byteArrayBitmapStream.toByteArray();

        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }
}
