/*
 * Launches the app at a 360 by 640 dp size with native graphics and waits until the first screen
 * holds server rows. It then prints the screen's name and its visible texts and saves a PNG of the
 * whole window to target/screenshot.png.
 */
package com.app.empowerji;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import fragments.HomeFragment;

// The start: README's start command runs this (plain `mvn test` skips it by its name).
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        launch();
        // the first screen has loaded once its list or grid holds the server's rows
        waitFor("the first screen", () -> {
            View lang = activity.findViewById(R.id.lang_lv);
            View grid = activity.findViewById(R.id.category_gv);
            // Either condition ends the wait, so the start works whether the language screen or
            // Home comes first.
            return (lang instanceof ListView && ((ListView) lang).getCount() > 0)
                    || (screen() instanceof HomeFragment && grid instanceof GridView && ((GridView) grid).getCount() > 0);
        });
        // The pause and idle let loads and layout that follow the first rows settle before the
        // window is drawn.
        sleep(500);
        idle();
        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen: " + screen().getClass().getSimpleName());
        for (String text : visibleTexts(decor)) {
            System.out.println("  " + text);
        }
        // The bitmap matches the decor view's laid-out size, and NATIVE graphics mode gives real
        // pixels when it is drawn.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
