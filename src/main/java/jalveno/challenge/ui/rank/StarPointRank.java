/*
 * Shows the star point ranking of one challenge, with the user's own entry in a header above a
 * list of the other entries. onCreate binds the views in initLayout before initialize reads the
 * challenge ID, attaches the adapter and clicks the Local button to make the first request. The
 * region buttons and the search button only change challengeRegion or challengeKeyword and call
 * requestGetRanking_StarPoint, which sends challenge, keyword and region together each time. A
 * successful reply's first entry fills the header through setMyDataSet and the rest go to the
 * adapter.
 */
package jalveno.challenge.ui.rank;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.common.Common;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.SingleRankVO;
import jalveno.challenge.ui.graph.NoGraphPerson;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

//스타포인트 랭킹 화면
public class StarPointRank extends BaseActivity {

    private ImageView imgCountryFlag;
    private TextView tvMyRank;
    private NoGraphPerson graphMyImage;
    private TextView tvMyName;
    private TextView tvMyScore;
    private TextView tvChangeNumber;
    private ImageView ivArrowUp;
    private ImageView ivArrowDown;
    public String challengeId;
    /**
     * Empty until a search; sent as Keyword with every ranking request.
     */
    public String challengeKeyword = "";
    private EditText et_search;
    private Button btn_search;
    private Button btnLocal;
    private Button btnRegional;
    /**
     * LOCAL or REGIONAL, set by the two region buttons.
     */
    public String challengeRegion ="LOCAL";
    private ListView rankingList;
    private ChallengeSingleRankingAdapter rankingListAdapter;
    /**
     * Replaced by each reply's parsed list rather than refilled in place.
     */
    private ArrayList<SingleRankVO> rankingListArray = new ArrayList<>();
    /**
     * Holds the user's own entry; until the first non-empty reply it is an empty record, and that
     * is what the profile dialog receives if the picture is tapped earlier.
     */
    private SingleRankVO myRankingData = new SingleRankVO();
    /**
     * Picasso keeps only a weak reference to a Target, so this field holds the callback alive
     * until the bitmap arrives.
     */
    private Target myProfileTarget;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_star_point_ranking);
        initLayout();
        initialize();

        // GA
        try
        {
            sendActivityTrackEvent(this.getClass().getSimpleName().trim());
        }
        catch (Exception e)
        {
            Log.d("","Exception");
        }
    }

    private void initialize() {
        Intent getIntent = getIntent();
        challengeId = getIntent.getStringExtra("ChallengeID");
        rankingListAdapter = new ChallengeSingleRankingAdapter(mContext, rankingListArray, "StarPoint",challengeId);
        rankingList.setAdapter(rankingListAdapter);
        // performClick runs the Local listener, which selects Local, sets the region and sends the
        // first request; btnRegional is already bound by initLayout, as that listener needs.
        btnLocal.performClick();
    }

    private void initLayout() {
        TextView tv_common_ui_header_title = findViewById(R.id.tv_common_ui_header_title);
        tv_common_ui_header_title.setText(mContext.getString(R.string.challenge_ranking_4));
        ImageView btn_common_ui_header_back = findViewById(R.id.btn_common_ui_header_back);
        btn_common_ui_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgCountryFlag = findViewById(R.id.imgCountryFlag);
        tvMyRank = findViewById(R.id.tvMyRank);
        graphMyImage = findViewById(R.id.graphMyImage);
        graphMyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is given myRankingData as it stands at the moment of the tap.
                ChallengeProfileDialog challengeProfileDialog = new ChallengeProfileDialog(mContext);
                challengeProfileDialog.show();
                challengeProfileDialog.setData(challengeId,myRankingData);
            }
        });
        tvMyName = findViewById(R.id.tvMyName);
        tvMyScore = findViewById(R.id.tvMyScore);
        tvChangeNumber = findViewById(R.id.tvChangeNumber);
        ivArrowUp = findViewById(R.id.ivArrowUp);
        ivArrowDown = findViewById(R.id.ivArrowDown);


        et_search = (EditText) findViewById(R.id.et_search);
        btn_search = (Button) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str_search = et_search.getText().toString().trim();
                // Blank input is ignored and keeps the earlier keyword; since nothing here clears
                // challengeKeyword, later region switches keep filtering by the last search.
                if(str_search.length() > 0)
                {
                    challengeKeyword = str_search;
                    requestGetRanking_StarPoint();//랭킹 리스트 호출
                }
            }
        });

        btnLocal = (Button) findViewById(R.id.btnLocal);
        btnLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnLocal.setSelected(true);
                btnRegional.setSelected(false);
                challengeRegion ="LOCAL";
                requestGetRanking_StarPoint();//랭킹 리스트 호출
            }
        });
        btnRegional = (Button) findViewById(R.id.btnRegional);
        btnRegional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnLocal.setSelected(false);
                btnRegional.setSelected(true);
                challengeRegion ="REGIONAL";
                requestGetRanking_StarPoint();//랭킹 리스트 호출
            }
        });
        // Bound last in initLayout; initialize must run afterwards so setAdapter has the list
        // view.
        rankingList =   findViewById(R.id.lv_challenge_ui_rank_list);

    }


    /*요청받은 챌린지의 랭킹 정보를 받음*/
    @SuppressLint("HandlerLeak")
    private void requestGetRanking_StarPoint() {
        // The dialog opened here is closed in handleMessage, whether the call succeeded or not.
        CommonFc.loadingDialogOpen(mContext);
        JSONObject json = new JSONObject();
        try {
            json.putOpt("ChallengeID", challengeId);
            json.putOpt("Keyword", challengeKeyword);
            json.putOpt("Region", challengeRegion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClsMainUrl.GetRanking_StarPoint(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //로딩 종료
                CommonFc.loadingDialogClose();

                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;
                if (responseCode.isSuccess()) {
                    requestSuccess(responseCode);
                } else {
                    Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                    return;
                }
            }

            private void requestSuccess(InbodyResponseCode responseCode) {
                StringBuilder code = (StringBuilder) responseCode.getData();
                try {
                    CommonFc.log("==================================================");
                    CommonFc.log(code.toString());
                    CommonFc.log("==================================================");

                    // getString throws when IsSuccess, Data or ErrorMsg is missing, so such a
                    // reply goes to the catch and the screen keeps its previous data.
                    JSONObject responseJson = new JSONObject(code.toString());
                    String isSuccess = responseJson.getString("IsSuccess");
                    String Data      = responseJson.getString("Data");
                    String ErrorMsg  = responseJson.getString("ErrorMsg");


                    // 성공
                    if ("true".equals(isSuccess)) {
                        Gson gson = new Gson();
                        rankingListArray = gson.fromJson(Data,new TypeToken<ArrayList<SingleRankVO>>(){}.getType());
                        // 자신의 점수를 따로 보관
                        if (!rankingListArray.isEmpty()) {
                            // The first entry is the user's own: a reply of 11 entries puts entry
                            // 0 in the header and the other 10 in the list. An empty reply leaves
                            // the header as it was and empties the list.
                            myRankingData = rankingListArray.get(0);
                            setMyDataSet();
                            rankingListArray.remove(0);
                        }
                        // The adapter gets the list after removal, so the user's own entry is not
                        // shown twice.
                        rankingListAdapter.setData(rankingListArray);


                    } else {
                        // A reply with IsSuccess other than true shows its ErrorMsg in an error
                        // popup and leaves the ranking unchanged.
                        CommonErrorCode.errorPopup(mContext, ErrorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, json);
    }

    private void setMyDataSet(){
        try{
            // A flag lookup failure is only printed, leaving the previous flag.
            imgCountryFlag.setImageDrawable(Common.getCountryImage(mContext,myRankingData.getCountry()));
        }catch(Exception e){e.printStackTrace();}
        // Zero-padded to two digits with Locale.US: rank 7 shows as 07 and 123 as 123.
        tvMyRank.setText(String.format(Locale.US, "%02d", myRankingData.getRanking()));
        try{
            // Picasso rejects an empty path with IllegalArgumentException, caught below, and
            // onBitmapFailed does nothing, so either way the header keeps its previous picture.
            Picasso.with(mContext).load(myRankingData.getProfileImage()).into(myProfileTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    graphMyImage.setData(false, bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        }catch (IllegalArgumentException e){
        }
        tvMyName.setText(myRankingData.getNickName());
        // 받아오는 스타포인트에따라 없다면 -, 있다면 해당 수치를 표시
        if(myRankingData.getStarPoint() == null || myRankingData.getStarPoint().isEmpty() ){
            tvMyScore.setText("-");
        }else{
            tvMyScore.setText(myRankingData.getStarPoint());
        }
    }


}
