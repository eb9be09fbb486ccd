package challenge;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalveno.challenge.R;
import jalveno.challenge.ui.rank.StarChallengeAdviceView;
import jalveno.challenge.ui.rank.StarChallengeAdviceYoutube;
import jalveno.challenge.ui.starchallenge.ChallengeStarChallengeDescription;
import jalveno.challenge.ui.starchallenge.ChallengeStarChallengePlaying;
import stubs.server.Store;
import testsupport.TestServer;

import static challenge.ChallengeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The star challenge: joining, the playing screen with its attendance page, and the advice with its videos. */
@RunWith(RobolectricTestRunner.class)
public class StarChallengeTest {
    static {
        TestServer.start();
    }

    @Test
    public void joinPlayAndWatchAnAdvice() throws Exception {
        JsonObject user = signIn("star");
        JsonObject star = challenge("STAR");
        String id = Store.text(star, "ChallengeID");
        ChallengeStarChallengeDescription description = open(ChallengeStarChallengeDescription.class, info(star));
        click(description, R.id.btn_main_ui_challengeinfo_join);
        clickInDialog(R.id.btn_popup_twobutton_ok);
        TestServer.await(() -> member(star, user) != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null);
        clickInDialog(R.id.btn_confirm);
        assertTrue(description.isFinishing());
        ChallengeStarChallengePlaying playing = open(ChallengeStarChallengePlaying.class, serverInfo("STAR"));
        TestServer.await(() -> !text(playing, R.id.txt_date).isEmpty());

        Intent adviceIntent = new Intent(RuntimeEnvironment.getApplication(), StarChallengeAdviceView.class)
                .putExtra("ChallengeID", id).putExtra("StartDate", Store.text(star, "StartDate"));
        StarChallengeAdviceView advice = open(StarChallengeAdviceView.class, adviceIntent);
        ListView list = (ListView) advice.findViewById(R.id.listView);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.btnYouTubePlay).performClick();
        Intent video = shadowOf(advice).getNextStartedActivity();
        assertEquals("https://www.youtube.com/watch?v=warmup01", video.getDataString());

        Intent youtube = new Intent(RuntimeEnvironment.getApplication(), StarChallengeAdviceYoutube.class)
                .putExtra("VIDEO_URL", video.getDataString()).putExtra("ADVICE_ID", "1");
        StarChallengeAdviceYoutube player = open(StarChallengeAdviceYoutube.class, youtube);
        TestServer.await(() -> player.isFinishing()
                && store().find("adviceWatched", "UID", Store.text(user, "UID")) != null);
    }
}
