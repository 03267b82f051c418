/*
 * Launches the app through AppTest's helpers, so StubServer and the synchronous executor are set
 * up before run. It then prints every visible text and draws the window into a PNG under target.
 * NATIVE graphics mode makes Robolectric render real pixels, so the saved picture shows the
 * screen. printTexts walks the view tree depth first, so the texts come out in layout order.
 */
package nl.almelin.slimkoken;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start runner (mvn test -Dtest=AppRunner; not part of the normal test run): starts the server
 * stand-in unless one answers, launches the app through its splash screen, prints the texts on
 * the screen and saves a picture of it as target/app-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner extends AppTest {

    @Test
    public void run() throws Exception {
        launch();
        View screen = activity.getWindow().getDecorView();
        // Marks the window visible so it lays out and draws; the idle that follows runs the
        // resulting work before the size is read.
        screen.getViewRootImpl().dispatchAppVisibility(true);
        idle();
        printTexts(screen);

        // The bitmap takes the decor view's current size, so the screen must already be laid out;
        // a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/app-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as " + file.getAbsolutePath());
    }

    public static void printTexts(View view) {
        // An invisible or gone view is skipped together with its whole subtree, so hidden texts
        // never print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
