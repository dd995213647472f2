package com.welrotix;

import static com.welrotix.TestSupport.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app: the stand-in server, then Home as the launcher starts it. Once Browse has drawn
 * its rows, prints the texts the screen shows and writes target/screen.png.
 * Run with: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h800dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        final Home home = TestSupport.launch().get();
        waitFor(() -> home.findViewById(R.id.movies_container));
        Thread.sleep(2000);
        waitFor(() -> true);

        View screen = home.getWindow().getDecorView();
        System.out.println("---- the screen shows ----");
        for (String text : TestSupport.texts(screen)) {
            System.out.println(text);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- screenshot: target/screen.png ----");
    }
}
