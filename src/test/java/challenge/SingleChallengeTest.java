package challenge;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalveno.challenge.R;
import jalveno.challenge.base.vo.ChallengeInfoMemberVO;
import jalveno.challenge.ui.rank.ChallengeSingleRanking;
import jalveno.challenge.ui.single.ChallengeSingleComplete;
import jalveno.challenge.ui.single.ChallengeSingleDescription;
import jalveno.challenge.ui.single.ChallengeSinglePlaying;
import jalveno.challenge.ui.single.WeightControl;
import stubs.server.Store;
import testsupport.TestServer;

import static challenge.ChallengeTestSupport.*;
import static org.junit.Assert.*;

/** The single challenge: description, joining, playing, ranking, and the weight shown with the photos. */
@RunWith(RobolectricTestRunner.class)
public class SingleChallengeTest {
    static {
        TestServer.start();
    }

    @Test
    public void joinPlayRankAndRecordTheWeight() throws Exception {
        JsonObject user = signIn("solo");
        JsonObject single = challenge("SINGLE");
        String id = Store.text(single, "ChallengeID");
        ChallengeSingleDescription description = open(ChallengeSingleDescription.class, info(single));
        assertEquals("Single challenge", text(description, R.id.tv_main_ui_challengeinfo_title));

        click(description, R.id.btn_main_ui_challengeinfo_join);
        clickInDialog(R.id.btn_popup_twobutton_ok);
        TestServer.await(() -> member(single, user) != null && description.isFinishing());

        ChallengeSinglePlaying playing = next(description, ChallengeSinglePlaying.class);
        ListView members = (ListView) playing.findViewById(R.id.listView);
        TestServer.await(() -> members.getAdapter() != null && members.getAdapter().getCount() == 1);
        assertEquals("solo", ((ChallengeInfoMemberVO) members.getAdapter().getItem(0)).getNickName());

        Intent rankIntent = new Intent(RuntimeEnvironment.getApplication(), ChallengeSingleRanking.class)
                .putExtra("ChallengeID", id).putExtra("ChallengeType", "BodyFatLost");
        ChallengeSingleRanking ranking = open(ChallengeSingleRanking.class, rankIntent);
        TestServer.await(() -> "solo".equals(text(ranking, R.id.tvMyName)));
        assertEquals("01", text(ranking, R.id.tvMyRank));

        Intent weightIntent = new Intent(RuntimeEnvironment.getApplication(), WeightControl.class)
                .putExtra("TYPE", "Before").putExtra("WEIGHT", "").putExtra("PBF", "").putExtra("CHALLENGE_ID", id);
        WeightControl weight = open(WeightControl.class, weightIntent);
        ((EditText) weight.findViewById(R.id.etWeight)).setText("70.5");
        click(weight, R.id.btn_common_ui_header_back);
        TestServer.await(weight::isFinishing);

        ChallengeSingleComplete complete = open(ChallengeSingleComplete.class, playing.getIntent());
        TestServer.await(() -> text(complete, R.id.tvBeforeBody).contains("70.5"));
    }
}
