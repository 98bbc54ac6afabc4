package it.weltavel.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's host, not a test: the server stand-in on this machine, then Robolectric starts the
 * manifest's application, its launcher activity and the service it starts, as Android does, and
 * saves a PNG of the screen reached to target/screen.png. Run: `mvn test -Dtest=AppHost` (README).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            // Seconds to let the app run, from -Dapp.seconds and defaulting to 8; settle takes
            // milliseconds, so 8 becomes 8000.
            flow.launch().settle(Long.getLong("app.seconds", 8) * 1000);
            View root = flow.current.getWindow().getDecorView();
            // Measuring and laying out the decor view at exactly the bitmap's size makes draw fill
            // all 1080×1920 pixels, whatever size the last layout left.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // A relative path, so it resolves against the working directory; the stream fails if
            // target/ does not exist.
            File out = new File("target/screen.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println(flow.current.getClass().getSimpleName() + " saved to " + out.getAbsolutePath());
        }
    }
}
