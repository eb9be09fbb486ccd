/*
 * Runs the app's launcher screen under Robolectric as one JUnit test and reports what it shows. It
 * starts the test server, grants the permissions the manifest requests, resolves the launcher
 * activity through the package manager and builds it. It then walks the window's view tree to
 * print the visible text, and draws the same tree into a PNG file.
 */
package example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import testsupport.TestServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example (README, "Start"): does the host's part and no more. It starts the server
 * stand-in, launches the launcher activity that the manifest names, prints what the screen shows
 * and keeps a screenshot at target/start-screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // TestServer.start() returns the address it serves on, which is printed here; other tests
        // append paths to the same value to build expected URLs.
        System.out.println("server stand-in at " + TestServer.start());
        Context context = RuntimeEnvironment.getApplication();
        // The host's part: the user grants what the manifest asks for.
        String[] asked = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // The grant happens before the activity is built, so any permission check made while the
        // activity is created already sees the requested permissions as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
        // Only the first match is used; if no activity answers MAIN/LAUNCHER for this package, the
        // list is empty and get(0) throws.
        String name = found.get(0).activityInfo.name;
        System.out.println("launcher activity: " + name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        // setup() drives the activity through creation and resume, and visible() attaches its
        // window, so the decor view is laid out before it is printed and drawn.
        Activity activity = Robolectric.buildActivity(type, launcher).setup().visible().get();
        TestServer.await(() -> true);

        View root = activity.getWindow().getDecorView();
        System.out.println("the screen shows:");
        print(root);
        // If layout left the decor view at zero width or height, a 1080 by 1920 bitmap is used
        // instead; for example, width 0 gives 1080, so createBitmap always gets positive sizes.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Real pixels come out only because the class's GraphicsMode annotation selects native
        // graphics.
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /**
     * Depth-first walk: a text view prints its text, or its hint in brackets when the text is
     * empty. The visibility check returns before the children are visited, so an INVISIBLE or GONE
     * view hides its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) System.out.println("  " + text);
            else if (hint != null && hint.length() > 0) System.out.println("  [" + hint + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in index order, so the printed lines follow the layout's order.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
