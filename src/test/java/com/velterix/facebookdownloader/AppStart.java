/*
 * Order matters here: the server and the proxy properties are in place before the activity starts,
 * so its first plain-HTTP requests go to FacebookServer. The main looper is then drained, the
 * window is drawn into a bitmap, and the server is stopped in finally even if drawing fails.
 */
package com.velterix.facebookdownloader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.velterix.facebookdownloader.activity.MainActivity;

import facebook.standin.FacebookServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app as a phone would from its launcher, with the Facebook stand-in serving
 * behind the JVM's proxy setting, and writes a screenshot of the first screen.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        FacebookServer facebook = FacebookServer.start(Files.createTempDirectory("videos").toFile(), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // getPort supplies the port the server actually listens on.
        System.setProperty("http.proxyPort", String.valueOf(facebook.getPort()));
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage("com.velterix.facebookdownloader");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            // Runs every task queued on the main looper, such as layout and posted work, so the
            // drawing shows a settled screen.
            shadowOf(Looper.getMainLooper()).idle();
            View decor = activity.getWindow().getDecorView();
            // The qualifiers give density 2, so the screen is 360 × 2 = 720 by 640 × 2 = 1280
            // pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // Written into the folder named by the app.buildDir property, or into target when the
            // property is unset.
            File out = new File(System.getProperty("app.buildDir", "target"), "start-screen.png");
            try (OutputStream os = new FileOutputStream(out)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("screenshot: " + out.getAbsolutePath());
        } finally {
            facebook.stop();
        }
    }
}
