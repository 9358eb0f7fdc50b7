package au.com.nornenor.ijazeera;

import android.app.Activity;
import android.app.TabActivity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import contentserver.ContentServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the content server's stand-in, then the app under Robolectric as Android would (mvn -B -Pstart test), saves a picture of
 * the screen to target/start.png and prints which screen and tab show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        ContentServer.start();
        // Returns only after 3 seconds pass with no further activity started.
        Activity showing = AppHost.launch(3000);
        View screen = showing.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this needs the decor view to have been
        // laid out.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path resolves against the working directory, and try-with-resources closes
        // the file even when compress throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // For a TabActivity the suffix also names the current tab's tag and the activity inside
        // it; for any other screen the suffix is empty.
        String tab = showing instanceof TabActivity
                ? ", tab " + ((TabActivity) showing).getTabHost().getCurrentTabTag() + " showing "
                        + ((TabActivity) showing).getCurrentActivity().getClass().getSimpleName()
                : "";
        System.out.println("Showing " + showing.getClass().getSimpleName() + tab + "; picture in target/start.png");
    }
}
