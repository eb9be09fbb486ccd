/*
 * Plays a single advice video in a YouTube player and reports to the server when it has played to
 * the end. onCreate takes the video URL and advice ID from the intent and the user ID from the
 * app's stored user info, then initializes the player; the player is kept only once initialization
 * succeeds, and its end-of-video callback sends the watch report. A report the server accepts
 * closes the screen, and the fullscreen flag kept by the player's listener lets Back leave
 * fullscreen before leaving the screen.
 */
package jalveno.challenge.ui.rank;

import jalveno.base.common.CommonFc;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.R;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import org.json.JSONObject;

public class StarChallengeAdviceYoutube extends YouTubeBaseActivity {

    private Context mContext;
    private String mUID;
    private String mAdviceID;

    private final String API_KEY = "YOUR_YOUTUBE_API_KEY";
    /**
     * Null until onInitializationSuccess stores the player.
     */
    private YouTubePlayer mYouTubePlayer;
    private YouTubePlayerView youtubeView;
    private boolean isFullScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_advice_youtube);


        //STEP 1. 데이터 초기 설정
        mContext = this;
        // Read when the screen opens and sent as UID with the watch report.
        mUID = BodykeyChallengeApp.MainData.getUserInfo().getUID();

        // VIDEO_URL is reduced to a video ID by deleting the embed and watch URL prefixes, so a
        // watch URL ending in v=abc123 leaves abc123; text in any other form is passed to the
        // player unchanged.
        Intent getIntent = getIntent();
        //VideoURL
        String strVideoURL = getIntent.getStringExtra("VIDEO_URL");
        //AdviceID
        mAdviceID = getIntent.getStringExtra("ADVICE_ID");

        //embed / watch URL 에서 유튜브 ID 추출
        String strYoutubeID = strVideoURL.replace("https://www.youtube.com/embed/", "").replace("https://www.youtube.com/watch?v=", "");


        //STEP 2. 유튜브 플레이어 설정
        youtubeView = (YouTubePlayerView) findViewById(R.id.youtubeView);
        // If initialization fails the screen simply finishes, and no report is sent.
        youtubeView.initialize(API_KEY, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                mYouTubePlayer = youTubePlayer;

                // Only onVideoEnded acts; loading, ad, start and error events are ignored, so a
                // video that never reaches its end is never reported.
                mYouTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                    @Override
                    public void onLoading() {
                        
                    }

                    @Override
                    public void onLoaded(String s) {

                    }

                    @Override
                    public void onAdStarted() {

                    }

                    @Override
                    public void onVideoStarted() {

                    }

                    @Override
                    public void onVideoEnded() {
                        requestSetChallengeAdviceWatchVideo();
                    }

                    @Override
                    public void onError(YouTubePlayer.ErrorReason errorReason) {

                    }
                });

                mYouTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                    @Override
                    public void onFullscreen(boolean b) {
                        isFullScreen = b;
                    }
                });


                // loadVideo both loads and starts playback of the ID taken from the intent.
                mYouTubePlayer.loadVideo(strYoutubeID);
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                //동영상 보기 실패
                finish();
            }
        });
    }


    @Override
    public void onBackPressed() {
        //동영상 풀인 경우 전체로 해지
        if(isFullScreen){
            // isFullScreen only turns true through the listener registered on the stored player,
            // so mYouTubePlayer is set whenever this branch runs.
            mYouTubePlayer.setFullscreen(false);
        } else{
            super.onBackPressed();
        }
    }


    /**
     * 동영상 시청 완료
     */
    @SuppressLint("HandlerLeak")
    private void requestSetChallengeAdviceWatchVideo() {
        // The loading dialog is closed in handleMessage whatever the outcome.
        CommonFc.loadingDialogOpen(mContext);
        JSONObject json = new JSONObject();
        try {
            json.putOpt("UID", mUID);
            json.putOpt("AdviceID", mAdviceID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ClsMainUrl.SetChallengeAdviceWatchVideo(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //로딩 종료
                CommonFc.loadingDialogClose();

                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;
                if (responseCode.isSuccess()) {
                    requestSuccess(responseCode);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                    return;
                }
            }


            private void requestSuccess(InbodyResponseCode responseCode) {
                StringBuilder code = (StringBuilder) responseCode.getData();
                try {
                    JSONObject responseJson = new JSONObject(code.toString());
                    // getString throws for a missing key, and Data and ErrorMsg are read too, so a
                    // reply lacking any of the three keys ends in the catch with the screen left
                    // open and no message.
                    String isSuccess = responseJson.getString("IsSuccess");
                    responseJson.getString("Data");
                    responseJson.getString("ErrorMsg");

                    CommonFc.log("----->" + code.toString());


                    // 성공
                    if ("true".equals(isSuccess)) {
                        // Finishing only after an accepted report keeps the user on the video
                        // screen when the report fails.
                        finish();
                    } else {
                        // A rejected report, like a network failure, shows a toast and stops.
                        Toast.makeText(mContext, mContext.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, json);
    }
}
