/*
 * Walks the tutorial from the dashboard under Robolectric, one activity at a time. Each step is
 * clicked by its visible text or by id. The intent it starts is checked for the expected class and
 * then used to build the next step, so extras carry across. Side screens (band connection, goal,
 * video) are checked only through the intents they start, except the web screen, which is built to
 * check the loaded address and the full-screen round trip. The last step's Start must mark the
 * tutorial done on the server and in preferences, then open the dashboard.
 */
package home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.inbodyband.settings.SettingsEquipmentStep1Activity;
import com.bravimex.accl.bodykey.ui.maindash.MainDashActivity;
import com.bravimex.accl.bodykey.ui.setting.Goal;
import com.bravimex.accl.bodykey.ui.tutorial.TutorialStep1;
import com.bravimex.accl.bodykey.ui.tutorial.TutorialStep2;
import com.bravimex.accl.bodykey.ui.tutorial.TutorialStep3;
import com.bravimex.accl.bodykey.ui.tutorial.TutorialStep4;
import com.bravimex.accl.bodykey.ui.tutorial.TutorialStep5;
import com.bravimex.accl.bodykey.ui.tutorial.TutorialStep6;
import com.bravimex.accl.bodykey.ui.tutorial.YoutubeWebActivity;
import com.bravimex.accl.bodykey2019.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalveno.base.common.NemoPreferManager;
import stubs.server.Store;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tutorial from the dashboard: steps 1 to 6, the tutorial video, and its completion on the server. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    static {
        // Starts the shared test server once per class load.
        TestServer.start();
    }

    @Test
    public void tutorialStepsLeadToTheDashboard() {
        Context context = RuntimeEnvironment.getApplication();
        // The tutorial address is put on the member record before sign-in, so the session the app
        // reads already carries it.
        HomeSession.member("tu1").addProperty("TutorialURL", "https://video.example/tutorial");
        HomeSession.signIn("tu1");

        // Opened as from the dashboard, where the first step hides its back button.
        Intent start = new Intent(context, TutorialStep1.class).putExtra("FROM", "MAIN");
        Activity step1 = Robolectric.buildActivity(TutorialStep1.class, start).setup().get();
        assertEquals(View.GONE, step1.findViewById(R.id.btn_back).getVisibility());
        Activity step2 = next(step1, "Next", TutorialStep2.class);
        click(step2, "Connect band");
        Intent equipment = shadowOf(step2).getNextStartedActivity();
        assertEquals(SettingsEquipmentStep1Activity.class.getName(), equipment.getComponent().getClassName());
        // The band connection screen is asked for with equip set to 3.
        assertEquals(3, equipment.getIntExtra("equip", 0));
        // Skip and Finish are read from resources because their text depends on the locale; "Next"
        // and similar labels are matched as literal strings.
        Activity step3 = next(step2, context.getString(R.string.common_skip), TutorialStep3.class);
        Activity step4 = next(step3, context.getString(R.string.common_skip), TutorialStep4.class);
        click(step4, "Set goal");
        assertEquals(Goal.class.getName(), shadowOf(step4).getNextStartedActivity().getComponent().getClassName());
        Activity step5 = next(step4, context.getString(R.string.common_skip), TutorialStep5.class);
        // Step 5 opens on its second panel and moves on to the third after 3 seconds.
        assertEquals(View.VISIBLE, step5.findViewById(R.id.layoutStep2).getVisibility());
        // idleFor moves the main looper clock ahead 3 seconds, so the delayed switch to the third
        // panel runs without real waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, step5.findViewById(R.id.layoutStep3).getVisibility());
        // The finish view on the third panel is clicked by id rather than by its text.
        Activity step6 = nextById(step5, R.id.tv_finish3, TutorialStep6.class);

        // The video opens the member's tutorial address in the web screen.
        step6.findViewById(R.id.clickArea).performClick();
        Intent video = shadowOf(step6).getNextStartedActivity();
        // Building the web screen from the started intent passes on the address extra it loads.
        YoutubeWebActivity web = Robolectric.buildActivity(YoutubeWebActivity.class, video).setup().get();
        assertEquals("https://video.example/tutorial", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // the video goes full screen and back: the page shows again
        android.webkit.WebChromeClient chrome = shadowOf((WebView) web.findViewById(R.id.webView)).getWebChromeClient();
        // A bare view and an empty callback are enough to enter full screen; hiding it must put
        // the page back without a crash.
        chrome.onShowCustomView(new View(web), () -> { });
        chrome.onHideCustomView();
        assertTrue(web.findViewById(R.id.webView) != null);

        // "Finish" leaves Start on the screen; Start reports the tutorial done and goes to the dashboard.
        HomeSession.frames();
        // click only searches visible views, so Start can only be found after Finish has shown it.
        click(step6, context.getString(R.string.common_finish));
        click(step6, "Start");
        // The completion is reported to the server in the background; the test polls until the
        // step closes.
        TestServer.await(step6::isFinishing);
        assertEquals("Y", Store.text(TestServer.store().find("users", "UID", "tu1"), "TutorialState"));
        // The preference holds the text "true", not a boolean.
        assertEquals("true", NemoPreferManager.getTutorial(context));
        assertEquals(MainDashActivity.class.getName(), shadowOf(step6).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Clicks by text, then requires that exactly the given activity type was started and returns
     * it built from that intent.
     */
    private static Activity next(Activity from, String text, Class<? extends Activity> type) {
        click(from, text);
        return follow(from, type);
    }

    private static Activity nextById(Activity from, int id, Class<? extends Activity> type) {
        from.findViewById(id).performClick();
        return follow(from, type);
    }

    /**
     * Pops the next started intent, fails if it names another class, and builds the target with
     * setup() so it reaches resumed with the same extras.
     */
    private static Activity follow(Activity from, Class<? extends Activity> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Clicks the shown view whose text is the given one. */
    private static void click(Activity activity, String text) {
        // Searches from the decor view so any view in the window, including the action bar, can
        // match.
        View found = find(activity.getWindow().getDecorView(), text);
        // Reports the missing text, instead of a bare NullPointerException from the click.
        assertTrue("no view \"" + text + "\"", found != null);
        found.performClick();
    }

    private static View find(View view, String text) {
        // A hidden (INVISIBLE or GONE) view cuts off its whole subtree, so text inside a hidden
        // parent is never matched.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Matches the whole text exactly, case included; buttons are TextViews, so they match too.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            // Depth-first in child order: the first match wins when two visible views share a
            // text.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
