/*
 * Tests the contents center's paged lists, its detail page and video hand-off, plus the food tip
 * page and the level guide, under Robolectric. Contents rows go into the TestServer store first.
 * The activity is then built, and each test waits until a ViewPager page's ListView adapter
 * reaches the expected count. listOfPage finds a page's fragment by matching the pager adapter's
 * item against the attached fragments, drawing frames first so the pager has attached them.
 */
package home;

import android.content.Context;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.contents_center.ContentsCenter;
import com.bravimex.accl.bodykey.ui.contents_center.ContentsCenterListVO;
import com.bravimex.accl.bodykey.ui.contents_center.ContentsCenterView;
import com.bravimex.accl.bodykey.ui.level.LevelGuide;
import com.bravimex.accl.bodykey.ui.food_tip.FoodTip;
import com.bravimex.accl.bodykey2019.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contents center (list pages and the detail page), the food tip page and the level guide. */
@RunWith(RobolectricTestRunner.class)
public class ContentsCenterTest {
    static {
        // Runs once per class load; every test shares the one server and its store.
        TestServer.start();
    }

    @Test
    public void listsContentsByPagesAndOpensThem() {
        Context context = RuntimeEnvironment.getApplication();
        HomeSession.signIn("c1");
        Store store = TestServer.store();
        // Twelve INFO rows, each dated one day later than the one before; the list shows the
        // newest first, so row 0 is "Tip 12".
        for (int i = 1; i <= 12; i++) {
            // %02d pads the day number to two digits, for example 1 becomes 01.
            store.insert("contents", HomeSession.row("ContentsID", "I" + i, "ContentsType", "INFO", "Title", "Tip " + i,
                    "Summary", "Summary " + i, "Image", "", "Video", "", "RegDate", String.format("2026-11-%02d", i)));
        }
        store.insert("contents", HomeSession.row("ContentsID", "P1", "ContentsType", "PRACTICE", "Title", "Story", "Video", "https://video.example/v1", "RegDate", "2026-11-01"));

        ContentsCenter activity = Robolectric.buildActivity(ContentsCenter.class).setup().get();
        HomeSession.frames();
        ListView info = listOfPage(activity, 0);
        // The first page of results holds ten of the twelve rows.
        TestServer.await(() -> info.getAdapter().getCount() == 10);
        assertEquals("Tip 12", ((TextView) info.getAdapter().getView(0, null, info).findViewById(R.id.tvTitle)).getText().toString());

        // Reaching the end of the list asks for the next page.
        AbsListView.OnScrollListener scroll = shadowOf(info).getOnScrollListener();
        // onScroll reports first visible 5 and visible count 5 out of a total of 10, so 5 + 5 = 10
        // means the last row is showing; the idle state then asks for the next page and brings the
        // count to 12.
        scroll.onScroll(info, 5, 5, 10);
        scroll.onScrollStateChanged(info, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestServer.await(() -> info.getAdapter().getCount() == 12);

        // A text content opens the detail page, which shows the server's page for it.
        info.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentsCenterView.class.getName(), detail.getComponent().getClassName());
        assertEquals("I12", detail.getStringExtra("CONTENTS_ID"));
        ContentsCenterView view = Robolectric.buildActivity(ContentsCenterView.class, detail).setup().get();
        assertEquals(context.getString(R.string.bodykey_mainmenu_1), ((TextView) view.findViewById(R.id.tv_common_ui_header_title)).getText().toString());
        // The detail page's web view loads the server's ContentsCenterView page with the id as its
        // query.
        assertEquals(TestServer.start() + "/Challenge/WebView/ContentsCenterView?ContentsID=I12",
                shadowOf((android.webkit.WebView) view.findViewById(R.id.webView)).getLastLoadedUrl());

        // A video content is handed to a viewer.
        ((TextView) activity.findViewById(R.id.tv_tab_b)).performClick();
        ListView practice = listOfPage(activity, 1);
        TestServer.await(() -> practice.getAdapter().getCount() == 1);
        // The practice row has a non-empty Video, and its click starts an ACTION_VIEW intent for
        // that URL instead of the detail page.
        practice.performItemClick(null, 0, 0);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://video.example/v1", video.getDataString());
    }

    @Test
    public void aTurnedContentsCenterKeepsEachPagesType() {
        HomeSession.signIn("c2");
        TestServer.store().insert("contents", HomeSession.row("ContentsID", "E1", "ContentsType", "EVENT", "Title", "Fair", "Video", "", "RegDate", "2026-11-02"));
        // the phone is turned: the pages are built again from the saved state
        ContentsCenter activity = Robolectric.buildActivity(ContentsCenter.class).setup().recreate().get();
        TestServer.await(() -> {
            HomeSession.frames();
            for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // A page that has no view yet is skipped for this try.
                ListView list = f.getView() == null ? null : f.getView().findViewById(R.id.listView);
                // Passes once any page shows exactly one row, the EVENT row titled "Fair".
                if (list != null && list.getAdapter().getCount() == 1 && "Fair".equals(((ContentsCenterListVO) list.getAdapter().getItem(0)).Title)) return true;
            }
            return false;
        });
    }

    @Test
    public void foodTipShowsTheGivenPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FoodTip.class);
        // Both extras are passed in; only the URL is checked, against the web view's last loaded
        // address.
        intent.putExtra("FOOD_TIP_URL", "https://foodtip.example/week/3");
        intent.putExtra("FOOD_TIP_WEEK", "3");
        FoodTip tip = Robolectric.buildActivity(FoodTip.class, intent).setup().get();
        assertEquals("https://foodtip.example/week/3", shadowOf((android.webkit.WebView) tip.findViewById(R.id.webView)).getLastLoadedUrl());
        tip.findViewById(R.id.btn_common_ui_header_back).performClick();
        // The header back button finishes the activity.
        assertTrue(tip.isFinishing());
    }

    @Test
    public void levelGuideListsThirtyLevels() {
        LevelGuide guide = Robolectric.buildActivity(LevelGuide.class).setup().get();
        ListView levels = guide.findViewById(R.id.lvLevel);
        // Thirty rows: the first and the last use their own strings, and the rows in between fill
        // the #KEY# template, which is 20 for row 2.
        assertEquals(30, levels.getAdapter().getCount());
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.bodykey_china_additional_7_1), keyText(levels, 0));
        assertEquals(context.getString(R.string.bodykey_china_additional_8), keyText(levels, 29));
        assertEquals(context.getString(R.string.bodykey_china_additional_7_2).replace("#KEY#", "20"), keyText(levels, 2));
    }

    private static String keyText(ListView list, int position) {
        // Passing a null convertView makes the adapter build a fresh row on each call.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvLevelKey)).getText().toString();
    }

    private static ListView listOfPage(ContentsCenter activity, int page) {
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.viewPager);
        HomeSession.frames();
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The identity check only succeeds when the adapter's getItem returns the same
            // instance the pager attached.
            if (f.getView() != null && f == ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(page)) {
                return f.getView().findViewById(R.id.listView);
            }
        }
        // Thrown when no attached fragment with a view matches the page.
        throw new AssertionError("page " + page + " not shown");
    }
}
