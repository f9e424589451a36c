/*
 * Test helpers for Robolectric runs. follow takes the intent that an activity recorded as started,
 * builds the next activity through setup and drains the main looper. shot draws a window's decor
 * view into a PNG under target/screens. Each helper idles the main looper, before capturing or
 * after starting, so posted work has run before the caller asserts or takes a picture.
 */
package invoice.alsfox.invoicefromphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** Test helpers: follow the screens an activity opens, as the system would, and take screenshots. */
public final class Screens {
    private Screens() {
    }

    /** Starts the activity that {@code from} started last, with its intent, and checks its class. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the recorded intent from the queue, so a second follow on
        // the same activity sees the next started intent, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        // Compares class names because the recorded intent carries a component name, not a Class.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the window is attached
        // before any screenshot.
        T next = Robolectric.buildActivity(expected, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return next;
    }

    /** Writes target/screens/NAME.png of the activity's window (pixels need native graphics). */
    public static File shot(Activity activity, String name) {
        return shot(activity.getWindow().getDecorView(), name);
    }

    public static File shot(Dialog dialog, String name) {
        return shot(dialog.getWindow().getDecorView(), name);
    }

    private static File shot(View root, String name) {
        ShadowLooper.idleMainLooper();
        // A window that was never laid out has width 0, and createBitmap rejects a zero size;
        // measuring it at screen width, with the height capped at the screen height, gives it a
        // real size.
        if (root.getWidth() == 0) {
            int width = root.getResources().getDisplayMetrics().widthPixels;
            int height = root.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (Exception e) {
            // Turns an I/O failure while writing the file into a test failure.
            throw new AssertionError(e);
        }
        return out;
    }
}
