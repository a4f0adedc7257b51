package hk.tormevan.xposed.apmplus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: MainActivity under Robolectric, the screen named by -Dscreen (a drawer entry:
 * Items, Access the hidden, Theme, Settings, About, Pro), and a PNG of what is on screen.
 * Run: mvn -q test -Dtest=AppStart -Dscreen=Theme
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    static final List<String> SCREENS = Arrays.asList("items", "access the hidden", "theme", "settings", "about", "pro");

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "Items");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        int position = SCREENS.indexOf(screen.toLowerCase());
        if (position > 0) {
            ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
            drawer.performItemClick(null, position, position);
        }
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView().getRootView();
        View shown = activity.getFragmentManager().findFragmentByTag("pro") != null
                ? ((android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("pro")).getDialog().getWindow().getDecorView()
                : root;
        File png = new File("target", "screen-" + screen.toLowerCase().replace(' ', '-') + ".png");
        writePng(shown, png);
        System.out.println("screen " + screen + " written to " + png.getAbsolutePath());
    }

    static void writePng(View view, File file) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
