package challenge;

import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalveno.challenge.R;
import jalveno.challenge.ui.single.ChallengeSingleDescription;
import jalveno.challenge.ui.single.ChallengeSinglePlaying;
import testsupport.TestServer;

import static challenge.ChallengeTestSupport.*;
import static org.junit.Assert.*;

/** The single challenge: description, joining, playing with its pages, ranking. */
@RunWith(RobolectricTestRunner.class)
public class SingleChallengeTest {
    static {
        TestServer.start();
    }

    @Test
    public void joinFromTheDescriptionOpensThePlayingScreen() throws Exception {
        JsonObject user = signIn("solo");
        JsonObject single = challenge("SINGLE");
        ChallengeSingleDescription description = open(ChallengeSingleDescription.class, info(single));
        assertEquals(single.get("ChallengeTitle").getAsString(),
                ((TextView) description.findViewById(R.id.tv_main_ui_challengeinfo_title)).getText().toString());

        click(description, R.id.btn_main_ui_challengeinfo_join);
        clickInDialog(R.id.btn_popup_twobutton_ok);
        TestServer.await(() -> member(single, user) != null && description.isFinishing());

        ChallengeSinglePlaying playing = next(description, ChallengeSinglePlaying.class);
        assertNotNull(playing);
    }
}
