/*
 * Drives InBodyActivity against two stored H20B results for one member. The screen loads them from
 * the server and draws five graph rows for the newest. btn_prev moves to the older result. The
 * commentary area starts InBodyResultActivity with the interpretation text in a "RESULT" extra,
 * and share lays the member's result out in a hidden share view.
 */
package jalveno.inbody.main;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jalveno.inbody.InBodyUser;
import jalveno.inbody.Run;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The InBody screen: the saved results as bar graphs, paging back and forth, the interpretation and the share popup. */
@RunWith(RobolectricTestRunner.class)
public class InBodyResultTest {
    static {
        TestServer.start();
    }

    private static String weightShown(InBodyActivity screen) {
        // The first graph row is the weight row; getChildAt(0) is null on an empty layout, so
        // callers wait for rows before calling this.
        LinearLayout graphs = screen.findViewById(R.id.llGraph);
        return ((TextView) graphs.getChildAt(0).findViewById(R.id.tvInBodyMainGraphItemMainValue)).getText().toString();
    }

    @Test
    public void showsResultsPagesInterpretsAndShares() {
        String uid = InBodyUser.signedIn("M", "1990-01-01", "175");
        TestServer.store().insert("inbody", InBodyUser.result(uid, "20261201080000", "H20B", "72.0", "21.0"));
        // The later Datetimes makes this the newest result, the one shown first.
        TestServer.store().insert("inbody", InBodyUser.result(uid, "20261210080000", "H20B", "70.5", "19.5"));

        InBodyActivity screen = Robolectric.buildActivity(InBodyActivity.class).setup().visible().get();
        LinearLayout graphs = screen.findViewById(R.id.llGraph);
        // Results arrive from the server asynchronously, so drawing is awaited.
        Run.until(() -> graphs.getChildCount() > 0);
        // weight, muscle, fat, body fat percent and BMI rows for the newest result
        assertEquals(5, graphs.getChildCount());
        assertTrue(weightShown(screen).startsWith("70.5"));

        screen.findViewById(R.id.btn_prev).performClick();
        // Paging back redraws asynchronously, so the wait lasts until the older weight appears.
        Run.until(() -> weightShown(screen).startsWith("72.0"));

        screen.findViewById(R.id.layoutCommentary).performClick();
        Run.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(InBodyResultActivity.class.getName(), result.getComponent().getClassName());
        // The interpretation follows the page being shown, so it starts with the older result's
        // 72.0 kg.
        assertTrue(result.getStringExtra("RESULT").startsWith("Weight 72.0kg (standard 67.4kg)"));
        InBodyResultActivity words = Robolectric.buildActivity(InBodyResultActivity.class, result).setup().get();
        // The SMM of 30.0 comes from the fixed value in InBodyUser.result.
        assertTrue(((TextView) words.findViewById(R.id.tvResult)).getText().toString().contains("\nSkeletal muscle mass 30.0kg"));

        // share: the member's result is laid out in the share view, which is then captured for the share sheet
        screen.findViewById(R.id.btnShare).performClick();
        Run.until(() -> true);
        // INVISIBLE keeps the share view laid out, so it can be captured without being seen.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.shareGroup).getVisibility());
        // "Tester" is the nickname every member from InBodyUser.signedIn gets.
        assertEquals("Tester", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(5, ((LinearLayout) screen.findViewById(R.id.ll_container)).getChildCount());
    }
}
