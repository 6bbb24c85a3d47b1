package hk.com.pelrivio.fastcare_user;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start here: opens the launcher activity PageMain under Robolectric against the stand-in server,
 * follows the screens it hands on to, prints what the last one shows and writes its picture to target/start-screen.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity screen = open(PageMain.class, null);
        while (true) {
            final Activity current = screen;
            try {
                waitFor(current::isFinishing);
            } catch (AssertionError stays) {
                break; // this screen stays open: the app rests here
            }
            Activity next = follow(current);
            if (next == null) {
                break;
            }
            screen = next;
        }
        System.out.println("Screen " + screen.getClass().getSimpleName() + " shows:\n" + screen(screen));
        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
