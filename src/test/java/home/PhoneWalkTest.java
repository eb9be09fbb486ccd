/*
 * Walks the app by simulated taps on a 360 x 740 dp phone drawn with native graphics. It starts at
 * sign-in and its two side screens, then goes through the dashboard's pages and the main menu,
 * opening each activity or dialog that a shown clickable view leads to. Each screen reached has
 * its view tree passed to Screen.faults. The findings are tagged with the screen's class name and
 * gathered in an ordered set. That set is asserted empty only at the end, so one run reports every
 * fault together.
 */
package home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.bravimex.accl.bodykey.ui.maindash.MainDashActivity;
import com.bravimex.accl.bodykey.ui.signin.SignIn;
import com.bravimex.accl.bodykey2019.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubs.server.Store;
import testsupport.Screen;
import testsupport.SignInScreen;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens within three touches of the start on a phone of 360 x 740 dp, reached by touch: each
 * shown control is whole on the screen with a size, and the touches reach what they aim at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class PhoneWalkTest {
    static {
        TestServer.start();
    }

    /**
     * LinkedHashSet keeps the order faults were found in and drops one repeated by a screen
     * reached twice.
     */
    private final Set<String> faults = new LinkedHashSet<>();

    @Test
    public void screensNearTheStartAreWholeAndTouchable() {
        JsonObject user = HomeSession.member("pw1");
        SignIn signIn = SignInScreen.opened();
        check(signIn);
        for (int link : new int[] {R.id.btnSignUp, R.id.tv_main_ui_forgotpassword}) {
            // Each link's screen is opened and checked, while the sign-in screen itself stays open
            // for the login below.
            check(follow(signIn, link));
        }
        ((EditText) signIn.findViewById(R.id.et_main_ui_signin_mobile_number)).setText(Store.text(user, "TelHp"));
        ((EditText) signIn.findViewById(R.id.et_main_ui_signin_password)).setText(Store.text(user, "Pwd"));
        Screen.tap(signIn.findViewById(R.id.btnLogin));
        TestServer.await(signIn::isFinishing);

        MainDashActivity dash = Robolectric.buildActivity(MainDashActivity.class,
                SignInScreen.versionChecked(shadowOf(signIn).getNextStartedActivity())).setup().get();
        ViewPager pager = dash.findViewById(R.id.vpager_main_ui_maindash);
        TestServer.await(() -> pager.getAdapter() != null);
        // firstLaunch returns what the dashboard opens after the download (the tutorial), which is
        // built and checked too.
        check(open(HomeSession.firstLaunch(dash)));
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            // Passing false turns off the smooth scroll, so the page is current at once before the
            // check.
            pager.setCurrentItem(page, false);
            TestServer.settled();
            check(dash);
            // The links are taken from the pager's child at the page's index, and each one is
            // visited from the dashboard.
            for (View link : links(pager.getChildAt(page))) visit(dash, link);
        }
        // Link ids are collected from one opened menu. A new menu is opened for each visit and the
        // view is found again by id in it, since a tap closes the menu.
        for (View link : links(menu(dash))) visit(dash, menu(dash).findViewById(link.getId()));
        assertEquals("", String.join("\n", faults));
    }

    private View menu(MainDashActivity dash) {
        Screen.tap(dash.findViewById(R.id.btn_common_ui_header_menu));
        Dialog menu = ShadowDialog.getLatestDialog();
        check(menu);
        return menu.getWindow().getDecorView();
    }

    /** Touches the link and checks the screen or dialog that it opens. */
    private void visit(Activity from, View link) {
        // The latest dialog is noted before the tap, so only a dialog the tap itself showed is
        // checked.
        Dialog before = ShadowDialog.getLatestDialog();
        Screen.tap(link);
        TestServer.settled();
        Dialog shown = ShadowDialog.getLatestDialog();
        if (shown != before && shown.isShowing()) check(shown);
        // Dismissing every shown dialog and taking the started intent off the queue leaves the
        // next visit starting from the screen alone.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next != null) check(open(next));
    }

    /** The shown views with an id that a touch acts on (lists are touched by their rows). */
    private static List<View> links(View view) {
        List<View> found = new ArrayList<>();
        if (!view.isShown()) return found;
        // AdapterViews are left out because their rows take the touch, not the list. Clickable
        // views without an id are skipped as well.
        if (view.isClickable() && view.getId() != View.NO_ID && !(view instanceof android.widget.AdapterView)) found.add(view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(links(group.getChildAt(i)));
        }
        return found;
    }

    private Activity follow(Activity from, int link) {
        Screen.tap(from.findViewById(link));
        TestServer.settled();
        // The started intent is taken off the queue as it is opened, so it is not seen again by a
        // later visit.
        return open(shadowOf(from).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) {
        try {
            // The activity class is loaded by name from the intent's component, so any screen the
            // app starts can be built without knowing its type here.
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
            TestServer.settled();
            return screen;
        } catch (ClassNotFoundException e) {
            // Rethrown unchecked so the callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private void check(Activity screen) {
        check(screen.getWindow().getDecorView(), screen.getClass().getSimpleName());
    }

    private void check(Dialog dialog) {
        check(dialog.getWindow().getDecorView(), dialog.getClass().getSimpleName());
    }

    private void check(View root, String screen) {
        for (String fault : Screen.faults(root)) faults.add(screen + ": " + fault);
    }
}
