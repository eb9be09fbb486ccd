/*
 * Shows a challenge ranking screen with a key tab and a level tab, a local/regional switch and a
 * keyword search. Every tab change, region change, search and successful like sends one ranking
 * request built from the isKey and isLoal flags and the search box text. The response handler puts
 * index 0 of the returned list, the user's own entry, into the header views and hands the
 * remaining entries to both list adapters. Both adapters are filled from rankingListArray, and a
 * tap on a row in either list toggles the like on that entry and then reloads the ranking.
 */
package jalveno.challenge.ui.rank;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.listener.SelectListItemListener;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.KeyRankVO;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class KeyLevelRanking extends BaseActivity {
    private String challengeId;
    /**
     * Passed to both adapters each time they are built.
     */
    private String challengeType;

    /**
     * hallOfFameList shows the LEVEL ranking and rankingList the KEY ranking; setBtn keeps exactly
     * one of them visible.
     */
    private ListView hallOfFameList;
    private ListView rankingList;
    private LevelRankingAdapter levelRankingAdapter;
    private KeyLevelRankingAdapter rankingListAdapter;
    /**
     * Other users' entries from the last successful response; each success replaces this reference
     * with the freshly parsed list rather than appending to it.
     */
    private ArrayList<KeyRankVO> rankingListArray = new ArrayList<>();
    /**
     * The current user's own entry, taken from index 0 of the last non-empty response and shown in
     * the header views by setMyDataSet.
     */
    private KeyRankVO myRankingData = new KeyRankVO();

    private TextView txtRangkingSearchDefaultText;
    private LinearLayout lvRangkingListTopLayout;
    private EditText edtRankingSearch;
    private Button btnRankingSearchButton;
    private TextView tvLocal, tvRegional; //지역순위, 전국순위 버튼

    private ImageView ivLevelIcon;
    private TextView tvMyRank;
    private TextView tvRankLb;
    private TextView tvMyName;
    private TextView tvMyScore;
    private TextView tvMySteps;
    private TextView tvChangeNumber;
    private ImageViewWithTarget ivProfile;

    private TextView tv_tab_a, tv_tab_b;
    private LinearLayout ll_tab_key, ll_tab_level;
    private ImageView rlTabRankLine, rlTabHallOfFameLine;
    
    /**
     * true requests the KEY ranking, false the LEVEL ranking; only setBtn changes it, and it is
     * sent as RankingType.
     */
    private boolean isKey = true;
    /**
     * true requests the LOCAL ranking, false the REGIONAL one; set by setLayout and
     * onClickLocalTab, and sent as Region.
     */
    private boolean isLoal = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        AppTracking.track(mContext, "我的排名（积分）", "页面浏览", "排名", "排名");
        setContentView(R.layout.key_level_ranking);

        challengeId = getIntent().getStringExtra("ChallengeID");
        challengeType = getIntent().getStringExtra("ChallengeType");

        setTitle();
        setLayout();
        // The request goes out before initRank and initLevelRank create the adapters, and its
        // success path calls setData on both, so the adapters must exist by the time the reply is
        // handled.
        requestGetRanking_Key();
        initRank();
        initLevelRank();
    }

    private void setLayout() {
        rlTabRankLine = findViewById(R.id.rl_challenge_ui_rank_tab_rank_line);
        rlTabHallOfFameLine = findViewById(R.id.rl_challenge_ui_rank_tab_hall_of_fame_line);
        tvLocal = findViewById(R.id.tvLocal);
        tvRegional = findViewById(R.id.tvRegional);
        // The initial selection matches isLoal = true, so the first request asks for LOCAL.
        tvLocal.setSelected(true);
        tvRegional.setSelected(false);
        isLoal = true;
        rankingList = findViewById(R.id.lv_challenge_ui_rank_list);
        hallOfFameList = findViewById(R.id.elv_challenge_ui_hall_of_frame_list);
        tvRankLb = findViewById(R.id.tvRankLb);
        tvMyRank = findViewById(R.id.tvMyRank);
        tvMyName = findViewById(R.id.tvMyName);
        tvMyScore = findViewById(R.id.tvMyScore);

        tvMySteps = findViewById(R.id.tvMySteps);
        tvChangeNumber = findViewById(R.id.tvChangeNumber);
        ivProfile = findViewById(R.id.ivProfile);
        // This target is what setMyDataSet hands to the profile image download.
        ivProfile.setTarget(new CommonImageTarget(mContext, ivProfile));
        ivLevelIcon = findViewById(R.id.ivLevelIcon);

        //key
        txtRangkingSearchDefaultText
            = (TextView) findViewById(R.id.txt_challenge_key_level_ranking_search_default_text);
        lvRangkingListTopLayout
            = (LinearLayout) findViewById(R.id.lv_challenge_key_level_ranking_top_layout);
        edtRankingSearch
            = (EditText) findViewById(R.id.edt_challange_key_level_ranking_serarch_input);
        btnRankingSearchButton
            = (Button) findViewById(R.id.btn_challenge_key_level_rangking_search_button);
        btnRankingSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A search shows the list header and hides the placeholder text; the request then
                // reads the keyword from edtRankingSearch.
                lvRangkingListTopLayout.setVisibility(View.VISIBLE);
                txtRangkingSearchDefaultText.setVisibility(View.GONE);
                requestGetRanking_Key();
                initRank();
            }
        });

        {
            //tab
            ll_tab_key = (LinearLayout) findViewById(R.id.ll_tab_key);
            ll_tab_level = (LinearLayout) findViewById(R.id.ll_tab_level);
            tv_tab_a = (TextView) findViewById(R.id.tv_tab_a);
            tv_tab_b = (TextView) findViewById(R.id.tv_tab_b);

            ll_tab_key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setBtn(true);
                }
            });

            ll_tab_level.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setBtn(false);
                }
            });

        }
    }

    private void initRank() {
        // The adapter is built on the list held right now; the next response swaps in new entries
        // through setData.
        rankingListAdapter = new KeyLevelRankingAdapter(this.rankingListArray, challengeType);
        rankingList.setAdapter(rankingListAdapter);
        rankingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The row position indexes rankingListArray directly, which lines up because the
                // user's own entry was removed, so row 0 is the first other user.
                requestSetUserLike(pos);
                CommonFc.log("List position: " + pos);
            }
        });
        // Same like toggle reached through the adapter's own item callback; the String overload
        // does nothing.
        rankingListAdapter.mSelectListItemListener = new SelectListItemListener() {
            @Override
            public void onSelectItem(int position) {
                requestSetUserLike(position);
                CommonFc.log("position: " + position);
            }

            @Override
            public void onSelectItem(String type) {

            }
        };
    }

    private void initLevelRank() {
        // Level-tab counterpart of initRank, built on the same rankingListArray, so both tabs show
        // the same entries.
        levelRankingAdapter = new LevelRankingAdapter(this.rankingListArray, challengeType);
        hallOfFameList.setAdapter(levelRankingAdapter);
        hallOfFameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                requestSetUserLike(pos);
                CommonFc.log("List position: " + pos);
            }
        });
        levelRankingAdapter.mSelectListItemListener = new SelectListItemListener() {
            @Override
            public void onSelectItem(int position) {
                requestSetUserLike(position);
                CommonFc.log("position: " + position);
            }

            @Override
            public void onSelectItem(String type) {

            }
        };
    }

    /**
     * 获得用户积分和等级数据 Key
     */
    @SuppressLint("HandlerLeak")
    private void requestGetRanking_Key() {

        // The dialog is closed at the start of the handler whether the request succeeds or fails.
        CommonFc.loadingDialogOpen(mContext);

        String rankingTtpe = ""; //KEY, LEVEL
        // The trimmed search text is sent as Keyword; it is empty until the user types something.
        String keyword = edtRankingSearch.getText().toString().trim();
        String region = "";
        JSONObject jsonObj = new JSONObject();

        try {
            if (isLoal) {
                region = "LOCAL";
            } else {
                region = "REGIONAL";
            }
            jsonObj.putOpt("Keyword", keyword);
            jsonObj.putOpt("Region", region);
            if (isKey) {
                rankingTtpe = "KEY";
                jsonObj.putOpt("RankingType", rankingTtpe);
            } else {
                rankingTtpe = "LEVEL";
                jsonObj.putOpt("RankingType", rankingTtpe);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ClsMainUrl.GetRanking_Key(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();

                // Success is checked on two levels: isSuccess here, then the body's own IsSuccess
                // field in requestGetRanking_KeySuccess.
                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;

                if (responseCode.isSuccess()) {
                    requestGetRanking_KeySuccess(responseCode);
                } else {
                    Toast.makeText(mContext,
                        getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, jsonObj);
    }

    @SuppressLint("HandlerLeak")
    private void requestSetUserLike(int position) {
        CommonFc.loadingDialogOpen(mContext);

        JSONObject jsonObj = new JSONObject();
        try {
            // A position outside rankingListArray throws here and is caught below, so the request
            // is then sent without LikeUID.
            jsonObj.putOpt("LikeUID", rankingListArray.get(position).getUID());

            // A null IsLikeUser counts as not liked, so the request sends true.
            String islike =  rankingListArray.get(position).getIsLikeUser();
            islike = islike == null ? null : islike.toLowerCase();
            // The flag sent is the inverse of the current one: "true" in any case, such as "TRUE",
            // sends false to remove the like; every other value sends true.
            if("true".equals(islike)) {
                jsonObj.putOpt("IsLikeUser", false);
            } else {
                jsonObj.putOpt("IsLikeUser", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClsMainUrl.SetUserLike(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;

                if (responseCode.isSuccess()) {
                    // Reloading with the current tab, region and keyword makes the list show the
                    // changed like state.
                    requestGetRanking_Key();
                } else {
                    Toast.makeText(mContext,
                        getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, jsonObj);
    }

    //key
    private void requestGetRanking_KeySuccess(InbodyResponseCode responseCode) {
        // The response body arrives as a StringBuilder holding JSON with IsSuccess, Data and
        // ErrorMsg.
        StringBuilder sb = (StringBuilder) responseCode.getData();

        try {
            CommonFc.log(sb.toString());
            JSONObject job = new JSONObject(sb.toString());
            // getString throws if a key is missing; the catch at the end only prints it, and the
            // lists keep their previous contents.
            String IsSuccess = job.getString("IsSuccess");
            String Data = job.getString("Data");
            String ErrorMsg = job.getString("ErrorMsg");
            OnScreenLog.log(null, "mChllengeInfo = " + Data);
            if ("true".equals(IsSuccess)) {
                Gson gson = new Gson();
                // The TypeToken keeps the element type, so Gson builds KeyRankVO objects instead
                // of generic maps.
                Type collectionType = new TypeToken<ArrayList<KeyRankVO>>() {
                }.getType();
                ArrayList<KeyRankVO> objs = gson.fromJson(Data, collectionType);
                // The adapters still hold the old list until setData is called below.
                rankingListArray = objs;

                int cnt = rankingListArray.size();
                // Each entry is stamped with the tab and region it was fetched for.
                for(int i = 0 ; i < cnt ; i++) {
                    rankingListArray.get(i).isLoal = isLoal;
                    rankingListArray.get(i).isKey = isKey;
                }

                // the first entry is the current user's own ranking
                // The own entry is removed after it is shown, so the lists hold only other users.
                // An empty Data array empties both lists and keeps the header.
                if (!rankingListArray.isEmpty()) {
                    myRankingData = rankingListArray.get(0);
                    setMyDataSet();
                    rankingListArray.remove(0);
                }

                // Both adapters receive the same list object.
                rankingListAdapter.setData(rankingListArray);
                levelRankingAdapter.setData(rankingListArray);
            } else {
                // A body-level failure shows the server's ErrorMsg in a popup and leaves the lists
                // untouched.
                CommonErrorCode.errorPopup(mContext, ErrorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMyDataSet() {

        tvMyRank.setText(myRankingData.getRanking());

        // The default picture is set before the download starts, so the previous image is not left
        // showing while it loads.
        ivProfile.setImageResource(R.drawable.image_t_default_no_image);
        Util.setDownloadImgWithTarget(mContext, myRankingData.getProfileImage(), ivProfile.getTarget(),
            R.drawable.image_t_default_no_image);

        tvMyName.setText(myRankingData.getNickName());
        tvMyScore.setText(myRankingData.getKey());


        // Key mode shows the score text and hides the level icon; level mode hides the score with
        // INVISIBLE, which keeps its space, and shows the icon.
        if(isKey) {
            tvMyScore.setVisibility(View.VISIBLE);
            ivLevelIcon.setVisibility(View.GONE);
        } else {
            tvMyScore.setVisibility(View.INVISIBLE);
            ivLevelIcon.setVisibility(View.VISIBLE);
            String level = myRankingData.getLevel();
            if (level != null && !level.equals("")) {
                int lv = 0;
                try {
                    // The level maps to imageUrl[level - 1]: "1" gives icon_level_s_1 and "30"
                    // gives icon_level_s_30; "0", "31" or non-numeric text throws, the exception
                    // is swallowed, and the icon keeps its previous image.
                    lv = Integer.parseInt(level);
                    ivLevelIcon.setImageResource(imageUrl[lv - 1]);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Both branches set the mode flag, the tab text colours, the underline, which list is visible
     * and the header label, and then refetch.
     */
    private void setBtn(boolean isKeyTab) {
        if(isKeyTab) {
            AppTracking.track(mContext, "我的排名（积分）", "页面浏览", "排名", "排名");
        isKey = true;
        // 0xFFFFFFFF is opaque white for the active tab; 0x66FFFFFF is white with alpha 0x66 (102
        // of 255) for the dimmed one.
        tv_tab_a.setTextColor(0xFFFFFFFF);
        tv_tab_b.setTextColor(0x66FFFFFF);
        rlTabRankLine.setVisibility(View.VISIBLE);
        rlTabHallOfFameLine.setVisibility(View.INVISIBLE);
        rankingList.setVisibility(View.VISIBLE);
        hallOfFameList.setVisibility(View.GONE);
        tvRankLb.setText(R.string.bodykeychallengeapp_challenge_ui_rank_key_sub);
        } else {
            AppTracking.track(mContext, "我的排名（等级）", "页面浏览", "排名", "排名");
            isKey = false;
            tv_tab_a.setTextColor(0x66FFFFFF);
            tv_tab_b.setTextColor(0xFFFFFFFF);
            rlTabRankLine.setVisibility(View.INVISIBLE);
            rlTabHallOfFameLine.setVisibility(View.VISIBLE);
            rankingList.setVisibility(View.GONE);
            hallOfFameList.setVisibility(View.VISIBLE);
            tvRankLb.setText(R.string.bodykeychallengeapp_challenge_ui_rank_level_sub);
        }
        // Refetching sends the new RankingType; initRank rebuilds the key adapter on either tab.
        requestGetRanking_Key();
        initRank();
    }

    /**
     * The View parameter lets this serve as a click handler; an id other than tvLocal or
     * tvRegional leaves isLoal unchanged but still refetches.
     */
    public void onClickLocalTab(View view) {
        if (view.getId() == R.id.tvLocal) {
            tvLocal.setSelected(true);
            tvRegional.setSelected(false);
            isLoal = true;
        } else if (view.getId() == R.id.tvRegional) {
            tvLocal.setSelected(false);
            tvRegional.setSelected(true);
            isLoal = false;
        }
        requestGetRanking_Key();
        initRank();
    }

    /**
     * Thirty level icons in order, read at index level - 1 by setMyDataSet.
     */
    private int[] imageUrl = {
        R.drawable.icon_level_s_1, R.drawable.icon_level_s_2, R.drawable.icon_level_s_3,
        R.drawable.icon_level_s_4, R.drawable.icon_level_s_5, R.drawable.icon_level_s_6,
        R.drawable.icon_level_s_7, R.drawable.icon_level_s_8, R.drawable.icon_level_s_9,
        R.drawable.icon_level_s_10, R.drawable.icon_level_s_11, R.drawable.icon_level_s_12,
        R.drawable.icon_level_s_13, R.drawable.icon_level_s_14, R.drawable.icon_level_s_15,
        R.drawable.icon_level_s_16, R.drawable.icon_level_s_17, R.drawable.icon_level_s_18,
        R.drawable.icon_level_s_19, R.drawable.icon_level_s_20, R.drawable.icon_level_s_21,
        R.drawable.icon_level_s_22, R.drawable.icon_level_s_23, R.drawable.icon_level_s_24,
        R.drawable.icon_level_s_25, R.drawable.icon_level_s_26, R.drawable.icon_level_s_27,
        R.drawable.icon_level_s_28, R.drawable.icon_level_s_29, R.drawable.icon_level_s_30
    };

    /**
     * Hides the soft keyboard opened for the search box; the View parameter lets it be used as a
     * click handler.
     */
    public void clickBlock(View v) {
        InputMethodManager imm
            = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtRankingSearch.getWindowToken(), 0);
    }
}
