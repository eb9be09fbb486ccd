/*
 * Tests the food diary for a member signed in before each test. Rows are seeded straight into the
 * server's food_diary and food_advice tables, and one food into the phone's food database. Each
 * test opens the diary for a day, steps through the meal screens, and checks both the screen texts
 * and the rows the server ends up with. A meal's steps are fragments stacked on FoodMainActivity,
 * and top reads the view of the newest one. text, list, history and meal are small readers that
 * return null or counts, so they can sit inside TestServer.await conditions.
 */
package diary;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.food_tip.FoodTip;
import com.bravimex.accl.bodykey.ui.maindash.MainDashActivity;
import com.bravimex.accl.bodykey.ui.setting.AppSetting;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jalveno.base.common.UnitEnergy;
import jalveno.base.database.DBContactHelper;
import jalveno.base.ui.ItemFoodPicker;
import jalveno.bodykey.R;
import jalveno.nutrition.main.FoodMainActivity;
import jalveno.nutrition.ui.foodadd.FoodAddAdviceActivity;
import jalveno.nutrition.ui.foodadd.FoodAddRecentActivity;
import jalveno.nutrition.ui.help.FoodHelpActivity;
import stubs.server.Store;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FoodDiaryTest {
    static {
        TestServer.start();
    }

    private JsonObject user;
    private Store store;

    @Before
    public void signIn() {
        user = DiaryUser.signIn();
        store = TestServer.store();
    }

    /**
     * Inserts one food for today under the meal code given (B breakfast, N lunch, D dinner), with
     * an SN taken from store.nextId(); the diary's day total adds up these FoodKcal values, so
     * Rice and Noodles give 300 + 450 = 750kcal.
     */
    private void eaten(String meal, String name, String kcal) {
        String uid = Store.text(user, "UID");
        store.insert("food_diary", DiaryUser.row("UID", uid, "Date", DiaryUser.day(0, "yyyy-MM-dd"),
                "Year", DiaryUser.day(0, "yyyy"), "Month", DiaryUser.day(0, "MM"), "Day", DiaryUser.day(0, "dd"),
                "MealTime", meal, "SN", String.valueOf(store.nextId()), "Foodcode", "F1", "FoodName", name, "FoodKcal", kcal,
                "FoodQuan", "1 bowl", "FoodUnit", "bowl", "FoodQuanFactor", "1", "Weight", "200", "InputType", "1",
                "Car", "10", "Pro", "5", "Fat", "2"));
    }

    /**
     * The diary takes its day from the today extra, written as yyyy.MM.dd.
     */
    private FoodMainActivity open() {
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), FoodMainActivity.class);
        intent.putExtra("today", DiaryUser.day(0, "yyyy.MM.dd"));
        return Robolectric.buildActivity(FoodMainActivity.class, intent).setup().get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns null while the meal list is absent or has no adapter yet, so a wait can call it over
     * and over without a NullPointerException.
     */
    private static ListView list(android.app.Activity a) {
        ListView list = (ListView) a.findViewById(R.id.listView);
        return list == null || list.getAdapter() == null ? null : list;
    }

    @Test
    public void daysMealsTotalAndDeletingAFood() {
        eaten("B", "Rice", "300");
        eaten("N", "Noodles", "450");
        FoodMainActivity activity = open();
        TestServer.await(() -> "750kcal".equals(text(activity, R.id.txt_totalkcal)));

        activity.findViewById(R.id.lay_breakfast).performClick();
        // Two items: the one breakfast food, Rice, and the footer; Noodles belongs to lunch.
        TestServer.await(() -> list(activity) != null && list(activity).getAdapter().getCount() == 2);
        ListView list = list(activity);
        // the list holds the meal's food and the footer
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Rice", ((TextView) row.findViewById(R.id.tvFoodName)).getText().toString());

        // The delete must reach both the server and the list, and the wait needs both, leaving one
        // item, the footer.
        row.findViewById(R.id.ivFoodDelete).performClick();
        String uid = Store.text(user, "UID");
        TestServer.await(() -> store.where("food_diary", x -> uid.equals(Store.text(x, "UID")) && "Rice".equals(Store.text(x, "FoodName"))).isEmpty()
                && list.getAdapter().getCount() == 1);
        // Noodles, from another meal, must survive the delete.
        assertEquals(1, store.where("food_diary", x -> uid.equals(Store.text(x, "UID")) && "Noodles".equals(Store.text(x, "FoodName"))).size());
    }

    @Test
    public void theDaysFoodComingInAfterTheScreenIsLeft() {
        eaten("B", "Rice", "300");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FoodMainActivity.class).putExtra("today", DiaryUser.day(0, "yyyy.MM.dd"));
        ActivityController<FoodMainActivity> screen = Robolectric.buildActivity(FoodMainActivity.class, intent).setup();
        // The first load settles before stepping back, so the previous day's request is the only
        // one still open when the screen is destroyed.
        TestServer.settled();
        // a day back, and the screen is left before that day's food comes in
        screen.get().findViewById(R.id.btn_prev).performClick();
        screen.pause().stop().destroy();
        // The late reply arrives after destroy, and the test has no assertion: it passes if
        // nothing throws.
        TestServer.settled();
    }

    /** A food of the food database, as the database download leaves it. */
    private static void apple() {
        // Adds one row to the phone's Food table through addRowLocal as a text of SQL values; the
        // name Apple and the unit piece are what the search and amount steps below show.
        DBContactHelper db = new DBContactHelper(RuntimeEnvironment.getApplication());
        db.addRowLocal(db.getWritableDatabase(), "Food", "('Apple','1 piece',7,'F7',1,1,0,1,1,'piece',150,80,20,10,1,0,"
                + "0,0,0,0,0,0,0,0,0,0,'2026-01-01',0,0,'2026-01-01')");
        db.close();
    }

    @Test
    public void addingAFoodFromTheFoodDatabaseThroughTheSteps() {
        apple();
        eaten("B", "Rice", "300");
        eaten("N", "Noodles", "450");
        // The dashboard is built here so that the food tip it starts at the end can be caught from
        // it.
        MainDashActivity dash = Robolectric.buildActivity(MainDashActivity.class).setup().get(); // where sign-in went on to
        TestServer.settled();
        FoodMainActivity activity = open();
        TestServer.await(() -> "750kcal".equals(text(activity, R.id.txt_totalkcal)));

        activity.findViewById(R.id.lay_dinner).performClick();
        // the search list: "skip this meal" first, then the food database, then its footer
        TestServer.await(() -> activity.findViewById(R.id.listView) != null
                && ((ListView) activity.findViewById(R.id.listView)).getAdapter() != null
                && ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount() == 3);
        ListView found = (ListView) activity.findViewById(R.id.listView);
        // Index 1 is the apple, since index 0 is the skip-this-meal row.
        found.performItemClick(found.getAdapter().getView(1, null, found), 1, 1);
        // the amount eaten, once the food's last entry is known
        TestServer.await(() -> activity.findViewById(R.id.tvSelectFoodKcal) != null && text(activity, R.id.tvSelectFoodKcal).matches("\\d+kcal"));
        // the amount goes by quarters: down to the least, then up to one and a quarter
        for (int i = 0; i < 40; i++) activity.findViewById(R.id.ivSelectFoodMinus).performClick();
        assertEquals("1/4 piece", text(activity, R.id.tvSelectFoodNum));
        // Four quarters up from 1/4 gives 1 1/4.
        for (int i = 0; i < 4; i++) activity.findViewById(R.id.ivSelectFoodPlus).performClick();
        assertEquals("1 1/4 piece", text(activity, R.id.tvSelectFoodNum));
        activity.findViewById(R.id.btnSelectFoodAdd).performClick();
        String uid = Store.text(user, "UID");
        TestServer.await(() -> !store.where("food_diary", x -> uid.equals(Store.text(x, "UID")) && "Apple".equals(Store.text(x, "FoodName"))).isEmpty());
        JsonObject apple = store.where("food_diary", x -> uid.equals(Store.text(x, "UID")) && "Apple".equals(Store.text(x, "FoodName"))).get(0);
        // Added from the dinner row, the food is saved with MealTime D.
        assertEquals("D", Store.text(apple, "MealTime"));
        assertEquals("1 1/4 piece", Store.text(apple, "FoodQuan"));

        // the meal's list with the food just added, then the day's total
        TestServer.await(() -> list(activity) != null && list(activity).getAdapter().getCount() == 2);
        // FoodKcal is a decimal text, rounded here to the whole kcal that the diary's total shows.
        int kcal = Math.round(Float.parseFloat(Store.text(apple, "FoodKcal")));
        assertTrue(kcal > 0);
        FoodMainActivity again = open();
        // The new total is the apple's kcal plus 750, so an apple of 100 kcal would show 850kcal.
        TestServer.await(() -> (kcal + 750 + "kcal").equals(text(again, R.id.txt_totalkcal)));
        // the day's third main meal brings the food tip, a page of the server in use
        Intent[] tip = new Intent[1];
        // The tip intent is started from the dashboard, not the diary, so the dashboard built
        // above is where it is looked for, and other started intents are skipped until a FoodTip
        // one comes.
        TestServer.await(() -> (tip[0] = shadowOf(dash).getNextStartedActivity()) != null && FoodTip.class.getName().equals(tip[0].getComponent().getClassName()));
        // TestServer.start() is called again to get the server's base address, which the tip URL
        // must begin with.
        assertTrue(tip[0].getStringExtra(FoodTip.FOOD_TIP_URL).startsWith(TestServer.start() + "/Challenge/WebView/FoodTip?"));
    }

    private ListView history(android.app.Activity a) {
        // Returns null while the history list has no adapter or no rows, for use in waits.
        ListView list = (ListView) a.findViewById(R.id.lvFoodHistory);
        return list.getAdapter() == null || list.getAdapter().getCount() == 0 ? null : list;
    }

    private int meal(String name) {
        // Counts this member's breakfast rows of that food dated today, so a meal added again only
        // counts when it lands on today rather than its original day.
        String uid = Store.text(user, "UID"), today = DiaryUser.day(0, "yyyy-MM-dd");
        return store.where("food_diary", x -> uid.equals(Store.text(x, "UID")) && today.equals(Store.text(x, "Date"))
                && "B".equals(Store.text(x, "MealTime")) && name.equals(Store.text(x, "FoodName"))).size();
    }

    @Test
    public void aRecentMealAndAnAdvisedMealAddedAgainAndTheFoodHelp() {
        String uid = Store.text(user, "UID");
        // Rice eaten at breakfast two days ago is what the recent screen is expected to offer.
        store.insert("food_diary", DiaryUser.row("UID", uid, "Date", DiaryUser.day(-2, "yyyy-MM-dd"), "Year", DiaryUser.day(-2, "yyyy"),
                "Month", DiaryUser.day(-2, "MM"), "Day", DiaryUser.day(-2, "dd"), "MealTime", "B", "FoodName", "Rice", "FoodKcal", "300"));
        // The advice row has a fixed date, yet the advice screen is expected to list it for
        // today's breakfast.
        store.insert("food_advice", DiaryUser.row("UID", uid, "Date", "2026-01-05", "Year", "2026", "Month", "01", "Day", "05",
                "MealTime", "B", "FoodName", "Oatmeal", "FoodKcal", "250"));
        android.content.Intent intent = new android.content.Intent();
        intent.putExtra("year", DiaryUser.day(0, "yyyy"));
        intent.putExtra("month", DiaryUser.day(0, "MM"));
        intent.putExtra("day", DiaryUser.day(0, "dd"));
        // Both add screens get this same intent: today's date as string extras and meal B.
        intent.putExtra("mealtime", "B");

        FoodAddRecentActivity recent = Robolectric.buildActivity(FoodAddRecentActivity.class, intent).setup().get();
        TestServer.await(() -> history(recent) != null);
        ListView meals = history(recent);
        assertEquals(1, meals.getAdapter().getCount());
        meals.getAdapter().getView(0, null, meals).findViewById(R.id.btnHistorySave).performClick();
        // Saving a recent meal copies it to today's breakfast and closes the screen; the wait
        // needs both.
        TestServer.await(() -> meal("Rice") == 1 && recent.isFinishing());

        FoodAddAdviceActivity advice = Robolectric.buildActivity(FoodAddAdviceActivity.class, intent).setup().get();
        TestServer.await(() -> history(advice) != null);
        ListView advised = history(advice);
        View row = advised.getAdapter().getView(0, null, advised);
        // An advised row's save button stays hidden until the row is clicked, so the row view is
        // built again after the click to reach the button.
        assertEquals(View.GONE, row.findViewById(R.id.btnHistorySave).getVisibility());
        row.performClick();
        row = advised.getAdapter().getView(0, null, advised);
        row.findViewById(R.id.btnHistorySave).performClick();
        TestServer.await(() -> meal("Oatmeal") == 1);

        android.content.Intent help = new android.content.Intent();
        help.putExtra("choiceFoodUnit", "bowl");
        help.putExtra("choiceFoodUnitFac", 2f);
        help.putExtra("choiceFoodWeight", "100");
        help.putExtra("choiceFoodKcal", "150");
        help.putExtra("choiceFoodCar", "30");
        help.putExtra("choiceFoodPro", "4");
        help.putExtra("choiceFoodFat", "1");
        FoodHelpActivity foodHelp = Robolectric.buildActivity(FoodHelpActivity.class, help).setup().get();
        // 150 kcal at a unit factor of 2 shows as 300kcal, the energy times the factor.
        assertEquals("300kcal", text(foodHelp, R.id.tvKcal));
    }

    @Test
    public void anEarlierSameMealFoundBackwardsAndLoadedIntoToday() {
        String uid = Store.text(user, "UID");
        // Egg three days back and Toast one day back, both at breakfast, with nothing eaten today.
        String[][] meals = {{"-3", "Egg", "90"}, {"-1", "Toast", "120"}};
        for (String[] m : meals) {
            int d = Integer.parseInt(m[0]);
            store.insert("food_diary", DiaryUser.row("UID", uid, "Date", DiaryUser.day(d, "yyyy-MM-dd"), "Year", DiaryUser.day(d, "yyyy"),
                    "Month", DiaryUser.day(d, "MM"), "Day", DiaryUser.day(d, "dd"), "MealTime", "B", "FoodName", m[1], "FoodKcal", m[2]));
        }
        FoodMainActivity activity = open();
        TestServer.await(() -> "0kcal".equals(text(activity, R.id.txt_totalkcal)));
        activity.findViewById(R.id.lay_breakfast).performClick();
        TestServer.await(() -> activity.findViewById(R.id.btnShowHistory) != null && list(activity) != null);

        activity.findViewById(R.id.btnShowHistory).performClick();
        // History starts at the nearest earlier breakfast, Toast from yesterday, and Prev goes
        // further back to Egg.
        TestServer.await(() -> "Toast".equals(text(activity, R.id.tvHistory)));
        activity.findViewById(R.id.btnPrevHistory).performClick();
        TestServer.await(() -> "Egg".equals(text(activity, R.id.tvHistory)));
        activity.findViewById(R.id.btnLoadHistory).performClick();
        TestServer.await(() -> meal("Egg") == 1);
        // Only the meal on show is loaded, so Toast stays off today.
        assertEquals(0, meal("Toast"));
    }

    @Test
    public void aPastMealEnteredSimplyByItsEnergy() {
        apple();
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), FoodMainActivity.class);
        // The diary is opened on yesterday, a past day, which puts a simple-input row at the top
        // of the meal's list.
        intent.putExtra("today", DiaryUser.day(-1, "yyyy.MM.dd"));
        FoodMainActivity activity = Robolectric.buildActivity(FoodMainActivity.class, intent).setup().get();
        TestServer.await(() -> "0kcal".equals(text(activity, R.id.txt_totalkcal)));
        activity.findViewById(R.id.lay_dinner).performClick();
        // for a past day: "simple input" first, then "skip this meal", the food database, the footer
        TestServer.await(() -> list(activity) != null && list(activity).getAdapter().getCount() == 4);
        ListView rows = list(activity);
        // Item 0 is the simple-input row.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        TestServer.await(() -> activity.findViewById(R.id.etSimpleKcal) != null);
        ((android.widget.EditText) activity.findViewById(R.id.etSimpleKcal)).setText("350");
        activity.findViewById(R.id.btnSimpleSave).performClick();
        String uid = Store.text(user, "UID");
        // Saved under yesterday's dinner with Foodcode Simple and the typed 350 as its energy.
        TestServer.await(() -> store.where("food_diary", x -> uid.equals(Store.text(x, "UID"))
                && DiaryUser.day(-1, "yyyy-MM-dd").equals(Store.text(x, "Date")) && "D".equals(Store.text(x, "MealTime"))
                && "Simple".equals(Store.text(x, "Foodcode")) && "350".equals(Store.text(x, "FoodKcal"))).size() == 1);
    }

    @Test
    public void changingTheAmountOfAFood() {
        apple();
        String uid = Store.text(user, "UID");
        // Today's breakfast apple, SN 77, saved with InputType 0 at 80 kcal for one piece.
        store.insert("food_diary", DiaryUser.row("UID", uid, "Date", DiaryUser.day(0, "yyyy-MM-dd"), "Year", DiaryUser.day(0, "yyyy"),
                "Month", DiaryUser.day(0, "MM"), "Day", DiaryUser.day(0, "dd"), "MealTime", "B", "SN", "77", "Foodcode", "F7",
                "FoodName", "Apple", "FoodKcal", "80", "FoodQuan", "1 piece", "FoodUnit", "piece", "FoodQuanFactor", "1",
                "Weight", "150", "InputType", "0", "Car", "20", "Pro", "1", "Fat", "0"));
        FoodMainActivity activity = open();
        TestServer.await(() -> "80kcal".equals(text(activity, R.id.txt_totalkcal)));
        activity.findViewById(R.id.lay_breakfast).performClick();
        TestServer.await(() -> list(activity) != null && list(activity).getAdapter().getCount() == 2);
        ListView foods = list(activity);
        foods.performItemClick(foods.getAdapter().getView(0, null, foods), 0, 0);
        TestServer.await(() -> activity.findViewById(R.id.tvSelectFoodKcal) != null && text(activity, R.id.tvSelectFoodKcal).matches("\\d+kcal"));
        // One tap of plus raises the amount above one piece, so the saved energy must rise above
        // 80.
        activity.findViewById(R.id.ivSelectFoodPlus).performClick();
        activity.findViewById(R.id.btnSelectFoodAdd).performClick();
        // The row is found by its SN, 77, the one set at insert.
        JsonObject apple = store.find("food_diary", "SN", "77");
        TestServer.await(() -> Float.parseFloat(Store.text(apple, "FoodKcal")) > 80);

        // again, by the amount picker: it starts at one piece, and adding saves that
        TestServer.settled();
        // After the add, the newest step is the meal's list again.
        ListView again = (ListView) top(activity).findViewById(R.id.listView);
        again.performItemClick(again.getAdapter().getView(0, null, again), 0, 0);
        TestServer.settled();
        // The detail input opens the amount picker, which starts at one piece, so adding saves
        // InputType 1 and the 80 kcal of one piece.
        top(activity).findViewById(R.id.detailInputBtn).performClick();
        top(activity).findViewById(R.id.btn_add).performClick();
        TestServer.await(() -> "1".equals(Store.text(apple, "InputType")));
        assertEquals("80", Store.text(apple, "FoodKcal"));
    }

    /** The view of the food diary's newest step (the steps lie one above the other). */
    private static View top(FoodMainActivity a) {
        // The last fragment in the manager's list is taken as the step on top; with no fragments,
        // get would throw.
        java.util.List<android.support.v4.app.Fragment> steps = a.getSupportFragmentManager().getFragments();
        return steps.get(steps.size() - 1).getView();
    }

    private static void type(View screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The diary of today with the meal's step open: the food search, or the list of the meal's foods. */
    private FoodMainActivity mealStep(int row) {
        // Opens today's diary and clicks the meal's row, letting the server settle before and
        // after, so the step is ready for the caller.
        FoodMainActivity activity = open();
        TestServer.settled();
        activity.findViewById(row).performClick();
        TestServer.settled();
        return activity;
    }

    @Test
    public void newFoodsOfOnesOwnWithTheirNameEnergyAndUnit() {
        // the meal's row on the diary, the food, its energy a unit, the unit's button, servings eaten
        String[][] foods = {{String.valueOf(R.id.lay_breakfast), "Lotus root soup", "120", "btnUnit1", "1"},
                {String.valueOf(R.id.lay_launch), "Sesame cake", "180", "btnUnit5", "2"}};
        // Each entry gives the meal row's id, the food's name, its energy per unit, the tag of a
        // unit button and the servings eaten.
        for (String[] food : foods) {
            FoodMainActivity activity = mealStep(Integer.parseInt(food[0]));
            // not in the food database: the search offers it as a new food
            View search = top(activity);
            type(search, R.id.ini_foodname, food[1]);
            search.findViewById(R.id.btn_bodykey_food_add_search_button).performClick();
            TestServer.settled();
            search.findViewById(R.id.lay_nosearch).performClick();
            TestServer.await(() -> top(activity).findViewById(R.id.etNewFood) != null);
            View entry = top(activity);
            assertEquals(food[1], ((TextView) entry.findViewById(R.id.etNewFood)).getText().toString());
            // the first is left once without its name: Save stays off until it has one
            type(entry, R.id.etNewFood, food == foods[0] ? "" : food[1]);
            type(entry, R.id.etKcal, food[2]);
            // At this point only the second food has its name, so only its Save is enabled.
            assertEquals(food == foods[1], entry.findViewById(R.id.btnInputNewFood).isEnabled());
            type(entry, R.id.etNewFood, food[1]);
            // Unit buttons are found by their tags, btnUnit1 and btnUnit5.
            Button unit = (Button) entry.findViewWithTag(food[3]);
            unit.performClick();
            ItemFoodPicker servings = (ItemFoodPicker) entry.findViewById(R.id.quan_picker);
            // The picker's unit follows the label of the button chosen.
            assertEquals(unit.getText().toString(), servings.getUnit().toString());
            // Child 3 of the picker is its plus; the picker starts at one serving, so it gets one
            // tap fewer than the servings, which is one tap for the cake's 2.
            for (int i = 1; i < Integer.parseInt(food[4]); i++) servings.getChildAt(3).performClick(); // "+"
            entry.findViewById(R.id.btnInputNewFood).performClick();
            // the meal's list, with the food just entered
            TestServer.await(() -> top(activity).findViewById(R.id.tvFoodName) != null);
            assertEquals(food[1], ((TextView) top(activity).findViewById(R.id.tvFoodName)).getText().toString());
        }

        // the first opens again from its row in the meal's list: one serving more
        FoodMainActivity activity = mealStep(R.id.lay_breakfast);
        ListView rows = (ListView) top(activity).findViewById(R.id.listView);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        TestServer.await(() -> top(activity).findViewById(R.id.etNewFood) != null);
        View entry = top(activity);
        assertEquals("Lotus root soup", ((TextView) entry.findViewById(R.id.etNewFood)).getText().toString());
        ((ItemFoodPicker) entry.findViewById(R.id.quan_picker)).getChildAt(3).performClick();
        entry.findViewById(R.id.btnInputNewFood).performClick();
        TestServer.await(() -> top(activity).findViewById(R.id.tvFoodName) != null);
        assertEquals("Lotus root soup", ((TextView) top(activity).findViewById(R.id.tvFoodName)).getText().toString());

        String uid = Store.text(user, "UID");
        java.util.List<JsonObject> eaten = store.where("food_diary", x -> uid.equals(Store.text(x, "UID")));
        // Editing the soup changes its row instead of adding one, so two rows remain.
        assertEquals(2, eaten.size());
        // 240 is 120 x 2 for the soup and 360 is 180 x 2 for the cake, expected in that order.
        String[][] kept = {{"B", "Lotus root soup", "240"}, {"N", "Sesame cake", "360"}};
        for (int i = 0; i < 2; i++) {
            assertEquals(DiaryUser.day(0, "yyyy-MM-dd"), Store.text(eaten.get(i), "Date"));
            assertEquals(kept[i][0] + " " + kept[i][1] + " " + kept[i][2], Store.text(eaten.get(i), "MealTime") + " "
                    + Store.text(eaten.get(i), "FoodName") + " " + Store.text(eaten.get(i), "FoodKcal"));
        }
        FoodMainActivity again = open();
        // 600 is 240 + 360.
        TestServer.await(() -> "600kcal".equals(text(again, R.id.txt_totalkcal)));

        // with energy in kJ, a food's 418 kJ are saved as 100 kcal
        AppSetting setting = Robolectric.buildActivity(AppSetting.class).setup().get();
        // Choosing kJ and saving switches the energy unit; the wait uses UnitEnergy.isKj to see
        // that the change has taken.
        setting.findViewById(R.id.tvCalorieKj).performClick();
        setting.onClickSave(null);
        TestServer.await(() -> UnitEnergy.isKj(setting));
        FoodMainActivity kj = mealStep(R.id.lay_dinner);
        type(top(kj), R.id.ini_foodname, "Green tea");
        top(kj).findViewById(R.id.btn_bodykey_food_add_search_button).performClick();
        TestServer.settled();
        top(kj).findViewById(R.id.lay_nosearch).performClick();
        TestServer.await(() -> top(kj).findViewById(R.id.etNewFood) != null);
        type(top(kj), R.id.etKcal, "418");
        top(kj).findViewById(R.id.btnInputNewFood).performClick();
        TestServer.await(() -> store.where("food_diary", x -> "Green tea".equals(Store.text(x, "FoodName"))).size() == 1);
        // The kJ typed are converted before saving, so FoodKcal stays in kcal whichever unit the
        // screen shows.
        assertEquals("100", Store.text(store.find("food_diary", "FoodName", "Green tea"), "FoodKcal"));
    }
}
