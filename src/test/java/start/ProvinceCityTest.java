/*
 * Drives the province picker and the city picker the way the system would, by hand. The province
 * list starts the city list for a result, and the captured intent is used to build the city
 * screen. The city screen's result is then handed back to the province screen with receiveResult.
 * The province screen finishes with both names in its result. No server is involved: both lists
 * are checked only by their row counts and chosen names.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.province.City;
import com.bravimex.accl.bodykey.ui.province.Province;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a province and then one of its cities returns both to the screen that asked. */
@RunWith(RobolectricTestRunner.class)
public class ProvinceCityTest {

    @Test
    public void provinceThenCityReturnsBoth() {
        Province province = Robolectric.buildActivity(Province.class).setup().get();
        ListView provinces = province.findViewById(jalveno.assesment.R.id.listView);
        assertEquals(4, provinces.getAdapter().getCount());
        // Position 2 is the third row. The city screen's header later reads Guangdong, so the
        // chosen province reaches the city screen through the started intent.
        shadowOf(provinces).performItemClick(2);

        ShadowActivity.IntentForResult toCity = shadowOf(province).getNextStartedActivityForResult();
        assertEquals(City.class.getName(), toCity.intent.getComponent().getClassName());
        assertEquals(City.REQUEST_CODE, toCity.requestCode);

        // Robolectric does not launch a started activity itself. Building City from the captured
        // intent is what gives it the province extras.
        ActivityController<City> controller = Robolectric.buildActivity(City.class, toCity.intent).setup();
        City city = controller.get();
        assertEquals("Guangdong", ((TextView) city.findViewById(jalveno.base.R.id.tv_common_ui_header_title)).getText().toString());
        ListView cities = city.findViewById(jalveno.assesment.R.id.listView);
        assertEquals(4, cities.getAdapter().getCount());
        shadowOf(cities).performItemClick(1);
        // Idling the main looper for 600 ms runs the work posted to it within that time, so a
        // delayed finish has happened before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(city.isFinishing());
        Intent cityResult = shadowOf(city).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());

        // Replays the city result on the province screen with the same request intent, as
        // onActivityResult would receive it. That makes the province screen finish carrying
        // PROVINCE and CITY.
        shadowOf(province).receiveResult(toCity.intent, Activity.RESULT_OK, cityResult);
        assertTrue(province.isFinishing());
        Intent result = shadowOf(province).getResultIntent();
        assertEquals("Guangdong", result.getStringExtra("PROVINCE"));
        assertEquals("Shenzhen", result.getStringExtra("CITY"));
    }
}
