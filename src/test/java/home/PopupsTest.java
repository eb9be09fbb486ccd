/*
 * Checks the challenge result popups under Robolectric. Each dialog is built on a bare host
 * activity from a result parsed out of JSON, then shown, read back through its text views and
 * closed with its OK button. One click listener is shared by all five dialogs, so the final count
 * shows that each one passes on its OK click exactly once. The cheer-up link is checked through
 * the host's recorded started intents, and the level-up icon through the resource id its drawable
 * was made from. The activity forms are started with no extras and must still fill their text and
 * finish on OK.
 */
package home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.bravimex.accl.bodykey.popup.PopupAutoKeyDialog;
import com.bravimex.accl.bodykey.popup.PopupCheerUpActivity;
import com.bravimex.accl.bodykey.popup.PopupCheerUpDialog;
import com.bravimex.accl.bodykey.popup.PopupCongratulationDialog;
import com.bravimex.accl.bodykey.popup.PopupCongraturationActivity;
import com.bravimex.accl.bodykey.popup.PopupDrawDialog;
import com.bravimex.accl.bodykey.popup.PopupLevelUpActivity;
import com.bravimex.accl.bodykey.popup.PopupLevelUpDialog;
import com.bravimex.accl.bodykey2019.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import jalveno.base.interfaces.ChallengeResultVO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The challenge result popups (dialogs) and their activity forms. */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

    /**
     * Builds the value object by letting Gson fill it from JSON field names, so no setters are
     * needed. The arguments are pasted in raw, so they must not hold quotes or backslashes; the
     * result id is always "r1".
     */
    private static ChallengeResultVO result(String type, String gainKey, String levelUp, String link) {
        return new Gson().fromJson("{\"ResultID\":\"r1\",\"ResultType\":\"" + type + "\",\"GainKey\":\"" + gainKey
                + "\",\"LevelUp\":\"" + levelUp + "\",\"LinkURL\":\"" + link + "\"}", ChallengeResultVO.class);
    }

    @Test
    public void resultDialogsShowTheResultAndReportOk() {
        // A set-up bare activity gives the dialogs a window and records any activity they start.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An AtomicInteger gives the lambda a counter it can change, since captured locals must be
        // effectively final.
        AtomicInteger oks = new AtomicInteger();
        // Clicks on any other view are ignored, so only OK presses are counted.
        View.OnClickListener listener = v -> {
            if (v.getId() == R.id.btnOk) oks.incrementAndGet();
        };

        PopupAutoKeyDialog autoKey = new PopupAutoKeyDialog(host, result("AUTOKEY", "5", "", ""));
        autoKey.setClickListener(listener);
        autoKey.show();
        // The sub text is an HTML resource formatted with the gained key count;
        // Html.fromHtml(...).toString() strips the markup so it compares equal to the view's plain
        // text.
        assertEquals(Html.fromHtml(host.getString(R.string.bodykeychallengeapp_main_popup_auto_key_sub, "5")).toString(), text(autoKey, R.id.tvSub));
        autoKey.findViewById(R.id.btnOk).performClick();
        // The dialog closes itself on OK as well as passing the click to the listener.
        assertFalse(autoKey.isShowing());

        PopupCheerUpDialog cheerUp = new PopupCheerUpDialog(host, result("LOSTKEY", "3", "", "www.link.example/lost"));
        cheerUp.setClickListener(listener);
        cheerUp.show();
        assertEquals(host.getString(R.string.bodykeychallengeapp_main_popup_cheer_up_sub, "3"), text(cheerUp, R.id.tvSub));
        // The result's link opens in a browser, with http:// added when it has no scheme.
        cheerUp.findViewById(R.id.tvSub).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the
        // activity started by the click just made.
        Intent link = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.link.example/lost", link.getDataString());
        cheerUp.findViewById(R.id.btnOk).performClick();

        PopupDrawDialog draw = new PopupDrawDialog(host, result("DRAW", "0", "", ""));
        draw.setClickListener(listener);
        draw.show();
        draw.findViewById(R.id.btnOk).performClick();

        PopupCongratulationDialog congrats = new PopupCongratulationDialog(host, result("GAINKEY", "7", "", ""));
        congrats.setClickListener(listener);
        congrats.show();
        assertEquals(host.getString(R.string.bodykeychallengeapp_main_popup_congraturation_sub, "7"), text(congrats, R.id.tvSub2));
        // With an empty LevelUp and link, the share group is expected to stay hidden.
        assertEquals(View.GONE, congrats.findViewById(R.id.shareGroup).getVisibility());
        congrats.findViewById(R.id.btnOk).performClick();

        PopupLevelUpDialog levelUp = new PopupLevelUpDialog(host, result("LEVELUP", "", "3", ""));
        levelUp.setClickListener(listener);
        levelUp.show();
        assertEquals(Html.fromHtml(host.getString(R.string.bodykeychallengeapp_main_popup_level_up_sub, "3")).toString(), text(levelUp, R.id.tvSub));
        // The level string "3" must pick the icon_level_3 drawable; getCreatedFromResId tells
        // which resource the shown drawable came from.
        assertEquals(R.drawable.icon_level_3, shadowOf(((android.widget.ImageView) levelUp.findViewById(R.id.ivLevel)).getDrawable()).getCreatedFromResId());
        levelUp.findViewById(R.id.btnOk).performClick();
        assertFalse(levelUp.isShowing());

        // 5 dialogs, one OK click each: a dialog that swallowed or repeated the click would make
        // this differ.
        assertEquals(5, oks.get());
    }

    @Test
    public void levelUpToTheTopLevelShowsItsIcon() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Both 30 and 35 expect the level-30 icon, so levels past 30 share it; the level is the
        // assertion message, so a failure names the case.
        for (String level : new String[]{"30", "35"}) {
            PopupLevelUpDialog levelUp = new PopupLevelUpDialog(host, result("LEVELUP", "", level, ""));
            levelUp.show();
            assertEquals(level, R.drawable.icon_level_30, shadowOf(((android.widget.ImageView) levelUp.findViewById(R.id.ivLevel)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void popupActivitiesCloseOnOk() {
        // Raw Class array, so the element type is unchecked; each activity is started with no
        // extras and must still show a non-empty sub text.
        for (Class<? extends Activity> type : new Class[]{PopupCheerUpActivity.class, PopupCongraturationActivity.class, PopupLevelUpActivity.class}) {
            Activity popup = Robolectric.buildActivity(type).setup().get();
            assertTrue(((TextView) popup.findViewById(R.id.tvSub)).getText().length() > 0);
            popup.findViewById(R.id.btnOk).performClick();
            // The simple class name is the message, so a failure names the activity that stayed
            // open.
            assertTrue(type.getSimpleName(), popup.isFinishing());
        }
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not in the dialog.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
