/*
 * Checks the shared base layer outside any real screen, using bare Robolectric activities only as
 * a Context or a popup host. Most checks call static helpers and compare the strings or numbers
 * they return. The event-bus and request checks go through the main looper, either idling it or
 * waiting with TestServer.await so the callbacks have run before the asserts. Each test stands
 * alone, and only the request check talks to the server.
 */
package start;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;


import events.CommonEvent;
import events.LocalEventBus;
import events.LocalReceiver;
import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.PermissionUtil;
import jalveno.base.common.Util;
import jalveno.base.interfaces.ChallengeVO;
import jalveno.base.network.ClsServerRequest;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.base.network.ClsMainUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The error screen, and the rules of the shared base layer that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {
    static {
        TestServer.start();
    }

    @Test
    public void datesCountTheShownDayAndNameIt() throws Exception {
        // Built but not set up: only resources are read, so no layout is needed.
        Activity context = Robolectric.buildActivity(Activity.class).get();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar c = Calendar.getInstance();
        String today = CommonFc.endDate();
        c.add(Calendar.DATE, -1);
        String yesterday = f.format(c.getTime());
        // diffOfDate counts both ends, so the same day gives 1 and today against yesterday gives
        // 2.
        assertEquals(1, CommonFc.diffOfDate(today, today));
        assertEquals(2, CommonFc.diffOfDate(today, yesterday));
        // todayChk names the shown day: the current date gives the today string and another date
        // gives its weekday, and 2024-01-01 was a Monday.
        assertEquals(context.getString(jalveno.base.R.string.today), CommonFc.SetWeekLocal(context, CommonFc.todayChk(today, today)));
        assertEquals(context.getString(jalveno.base.R.string.mon), CommonFc.SetWeekLocal(context, CommonFc.todayChk(today, "2024-01-01")));
        // getDayofWeek takes the month counting from 1, since 2024, 1, 1 gives Monday.
        assertEquals(context.getString(jalveno.base.R.string.mon), Util.getDayofWeek(context, 2024, 1, 1));
    }

    @Test
    public void unitsAreMetricUntilTheSettingsChooseOthers() {
        Activity context = Robolectric.buildActivity(Activity.class).get();
        // With no unit chosen, SetUnitWeight stores kg, and ConvertKgToLb then hands the input
        // back unchanged: 70 stays 70, with no decimal added.
        CommonFc.SetUnitWeight(context);
        assertEquals("kg", NemoPreferManager.getUnitWeight(context));
        assertEquals("70", CommonFc.ConvertKgToLb(context, "70"));
    }

    @Test
    public void numbersFromTheServerAreReadSafely() {
        // strToInt drops the fraction (12.7 gives 12) and gives 0 for text or null instead of
        // throwing.
        assertEquals(12, Util.strToInt("12.7"));
        assertEquals(0, Util.strToInt("abc"));
        assertEquals(0, Util.strToInt(null));
        // One decimal digit ends up inside the integer: 12.34 gives 123.
        assertEquals(123, Util.strToIntDecuple("12.34"));
        // isNotNull trims the text and treats the word null as missing.
        assertFalse(Util.isNotNull(" null "));
        assertTrue(Util.checkEmptyData(""));
        // getZero shortens an all-zero fraction to 0 but leaves 12.5 as it is.
        assertEquals("0", CommonFc.getZero("0.00"));
        assertEquals("12.5", CommonFc.getZero("12.5"));
        // With a limit of 10, toFraction writes 1.5 as the mixed number 1 1/2 and 0.2 as 1/5.
        assertEquals("1 1/2", CommonFc.toFraction(1.5, 10));
        assertEquals("1/5", CommonFc.toFraction(0.2, 10));
        // A literal backslash-u escape in the text is turned into the character it names.
        assertEquals("é", Util.removeUTFCharacters("\\u00e9").toString());
    }

    @Test
    public void permissionResultGrantsOnlyWhenAllAreGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        List<String> calls = new ArrayList<>();
        PermissionUtil.OnPermissionListener listener = new PermissionUtil.OnPermissionListener() {
            @Override
            public void permissionGranted() {
                calls.add("granted");
            }

            @Override
            public void permissionDenied() {
                calls.add("denied");
            }
        };
        String[] two = {"a", "b"};
        // Both granted calls permissionGranted; a single denial among the results calls
        // permissionDenied.
        PermissionUtil.checkPermissionResult(activity, two, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}, listener);
        PermissionUtil.checkPermissionResult(activity, two, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}, listener);
        // An empty result array, as Android gives when a request is interrupted, counts as denied.
        PermissionUtil.checkPermissionResult(activity, two, new int[0], listener);
        assertEquals(List.of("granted", "denied", "denied"), calls);
    }

    @Test
    public void needChangeIsReadFromTheChallengeStates() {
        ChallengeVO data = new ChallengeVO();
        // The flag set on the data object is read back through its challenge state, so both paths
        // reach one value.
        data.setNeedChange(true);
        assertTrue(data.getChallengeState().isNeedChange());
    }

    @Test
    public void commonEventReachesItsSubscriber() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        List<String> got = new ArrayList<>();
        LocalReceiver receiver = new LocalReceiver() {
            @Override
            public void onEvent(CommonEvent commonEvent) {
                got.add(commonEvent.getData());
            }
        };
        // The getInstance(null) calls below reach the same bus that this receiver joined through
        // the application context.
        LocalEventBus.getInstance(activity.getApplicationContext()).subscribe(CommonEvent.class, receiver);
        CommonEvent event = new CommonEvent();
        event.setData("REFRESH_MAIN");
        LocalEventBus.getInstance(null).send(event);
        // Idled so that any delivery posted to the main thread runs before the unsubscribe and the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        // Unsubscribed so the receiver does not collect events sent by later tests in the same
        // run.
        LocalEventBus.getInstance(null).unsubscribe(receiver);
        assertEquals(List.of("REFRESH_MAIN"), got);
    }

    @Test
    public void requestsReportTheAnswerOrTheFailure() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        List<InbodyResponseCode> answers = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add((InbodyResponseCode) msg.obj);
            }
        };
        // The request sends once start is called, and its outcome arrives as the message object on
        // the main-looper handler.
        new ClsServerRequest().byPost(activity, handler, ClsMainUrl.URL_PARENT + "/Challenge/UserService/Login",
                new StringBuilder("{\"TelHp\":\"10000000000\",\"Pwd\":\"x\"}")).start();
        TestServer.await(() -> answers.size() == 1);
        assertTrue(answers.get(0).isSuccess());
        assertTrue(answers.get(0).getData().toString().contains("MSGCODE1"));
        // getApiURL reports the address that answered, which differs from the one asked for:
        // UserService becomes UserServiceT.
        assertEquals(ClsMainUrl.URL_PARENT + "/Challenge/UserServiceT/Login", answers.get(0).getApiURL());

        // A path the server does not know makes the request fail, but the failure still reaches
        // the handler, with the exception's name in the error text.
        new ClsServerRequest().byPost(activity, handler, ClsMainUrl.URL_PARENT + "/no/such/endpoint", new StringBuilder("{}")).start();
        TestServer.await(() -> answers.size() == 2);
        assertFalse(answers.get(1).isSuccess());
        assertTrue(answers.get(1).getErrorMsg().contains("FileNotFoundException"));
    }

    @Test
    public void errorPopupShowsTheCodesMessageOrTheCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A known code shows the message mapped to it; any other text is shown as given.
        CommonErrorCode.errorPopup(activity, "MSGCODE2");
        assertEquals(activity.getString(jalveno.base.R.string.error_code_msgcode2), popupText());
        // Confirm closes the popup, so the next call opens a new one and getLatestDialog returns
        // that one.
        ShadowDialog.getLatestDialog().findViewById(jalveno.base.R.id.btn_confirm).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        CommonErrorCode.errorPopup(activity, "Server busy");
        assertEquals("Server busy", popupText());
    }

    private static String popupText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(jalveno.base.R.id.tv_message)).getText().toString();
    }
}
