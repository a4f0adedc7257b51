package hk.tormevan.xposed.apmplus;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The app's start: MainActivity under Robolectric. -Dscreen picks a drawer entry (Items, Access
 * the hidden, Theme, Settings, About, Pro); -Dtap then taps the views that show these texts, one
 * after another (comma-separated); -Dprefs sets the app's preferences first, as ModuleStart does.
 * A PNG of what is on top is written to target/.
 * Run: mvn -q test -Dtest=AppStart -Dscreen=Theme -Dtap="Icon colour"
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    static final List<String> SCREENS = Arrays.asList("items", "access the hidden", "theme", "settings", "about", "pro");

    @Test
    public void start() throws Exception {
        ModuleStart.setPrefs(RuntimeEnvironment.getApplication(), System.getProperty("prefs", ""));
        String screen = System.getProperty("screen", "Items");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int position = SCREENS.indexOf(screen.toLowerCase());
        if (position > 0) {
            AppTest.pickDrawer(activity, position);
        }
        String name = screen;
        for (String text : System.getProperty("tap", "").split(",")) {
            if (!text.isEmpty()) {
                tap(top(activity), text.trim());
                name += "-" + text.trim();
            }
        }
        File png = new File("target", "screen-" + name.toLowerCase().replaceAll("[^a-z0-9]+", "-") + ".png");
        writePng(top(activity), png);
        System.out.println("screen " + screen + " written to " + png.getAbsolutePath());
    }

    /** The window on top: the latest dialog while it shows, else the activity. */
    static View top(MainActivity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppTest.idle();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : activity.getWindow().getDecorView();
    }

    static void tap(View root, String text) {
        View view = AppTest.withText(root, text);
        if (view == null) {
            throw new IllegalArgumentException("nothing shows " + text);
        }
        for (View v = view; ; v = (View) v.getParent()) {
            ViewParent parent = v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int at = list.getPositionForView(v);
                list.performItemClick(v, at, list.getItemIdAtPosition(at));
                break;
            }
            if (v.isClickable() || !(parent instanceof View)) {
                v.performClick();
                break;
            }
        }
        AppTest.idle();
    }

    static void writePng(View view, File file) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
