/*
 * Shows one page of a single-challenge ranking, with a header row for the current user above a
 * list of the other entries, plus a keyword search and a LOCAL/REGIONAL toggle. onCreateView binds
 * the views and builds the adapter, then triggers the first load by calling performClick on the
 * LOCAL button. Each request sends the public challengeId, challengeType, challengeKeyword and
 * challengeRegion fields. On success, the first entry of the returned array fills the header
 * through setMyDataSet and the remaining entries go to the adapter. The keyword and region persist
 * in fields, so each new request combines the latest search with the latest region choice.
 */
package jalveno.challenge.ui.rank;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.common.Common;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.SingleRankVO;
import jalveno.challenge.ui.graph.NoGraphPerson;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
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

/**
 * When the system recreates this fragment it uses the empty constructor. mPosition then falls back
 * to 0, and the public fields are set again by ChallengeSingleRanking as the fragment attaches.
 */
@SuppressLint("ValidFragment")
public class Singel_Rank_Pager_A_View extends BaseFragment {
    private NoGraphPerson graphMyImage;
    private ExpandableListView hallOfFameList;
    private TextView tvType, tvMyRank, tvMyName, tvMyScore, tvMySteps, tvChangeNumber;
    private EditText et_search;
    private Button btn_search;
    private ImageView ivArrowUp, ivArrowDown;
    private ListView rankingList;
    private ChallengeSingleRankingAdapter rankingListAdapter;
    private View _view;
    private ImageView imgCountryFlag;
    private Button btnLocal;
    private Button btnRegional;

    public Singel_Rank_Pager_A_View() {
    }

    public Singel_Rank_Pager_A_View(int mPosition) {
        this.mPosition = mPosition;
    }

    private int mPosition = 0;

    public BaseActivity mBaseActivity;
    /**
     * This must be non-null by the time a response arrives, because setMyDataSet calls equals on
     * it.
     */
    public String challengeType;
    public String challengeId;
    /**
     * Starts empty, so the first request is unfiltered; only a non-blank search replaces it, and
     * nothing here clears it, so a later region switch still applies the last keyword.
     */
    public String challengeKeyword = "";
    public String challengeRegion = "LOCAL";

    private ArrayList<SingleRankVO> rankingListArray = new ArrayList<SingleRankVO>();
    /**
     * An empty placeholder until the first response, so the profile dialog opened before then
     * receives this blank object.
     */
    private SingleRankVO myRankingData = new SingleRankVO();
    /**
     * Kept in a field so the target stays reachable until Picasso delivers the bitmap, since
     * Picasso holds targets weakly.
     */
    private Target myProfileTarget;

    @Override
    public void reload() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.challenge_single_ranking_pager_a, container, false);

        rankingList = (ListView) _view.findViewById(R.id.lv_challenge_ui_rank_list);
        hallOfFameList = (ExpandableListView) _view.findViewById(R.id.elv_challenge_ui_hall_of_frame_list);

        tvType = (TextView) _view.findViewById(R.id.tvType);
        tvMyRank = (TextView) _view.findViewById(R.id.tvMyRank);
        tvMyName = (TextView) _view.findViewById(R.id.tvMyName);
        tvMyScore = (TextView) _view.findViewById(R.id.tvMyScore);
        tvMySteps = (TextView) _view.findViewById(R.id.tvMySteps);
        tvChangeNumber = (TextView) _view.findViewById(R.id.tvChangeNumber);
        graphMyImage = (NoGraphPerson) _view.findViewById(R.id.graphMyImage);
        graphMyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives whatever myRankingData holds at tap time, which is the
                // header entry from the latest successful response.
                ChallengeProfileDialog d = new ChallengeProfileDialog(mActivity);
                d.show();
                d.setData(challengeId, myRankingData);
            }
        });

        ivArrowUp = (ImageView) _view.findViewById(R.id.ivArrowUp);
        ivArrowDown = (ImageView) _view.findViewById(R.id.ivArrowDown);

        //search
        et_search = (EditText) _view.findViewById(R.id.et_search);
        btn_search = (Button) _view.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed and blank input sends nothing; for example, "  " becomes "" and
                // leaves the previous keyword and list unchanged.
                String value = et_search.getText().toString().trim();
                if (value.length() > 0) {
                    challengeKeyword = value;
                    requestGetRanking_Single();
                }
            }
        });

        imgCountryFlag = (ImageView) _view.findViewById(R.id.imgCountryFlag);
        btnLocal = (Button) _view.findViewById(R.id.btnLocal);
        btnLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state is updated on both buttons before the request, so the toggle
                // shows the region being fetched.
                btnLocal.setSelected(true);
                btnRegional.setSelected(false);
                challengeRegion = "LOCAL";
                requestGetRanking_Single();
            }
        });
        btnRegional = (Button) _view.findViewById(R.id.btnRegional);
        btnRegional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnLocal.setSelected(false);
                btnRegional.setSelected(true);
                challengeRegion = "REGIONAL";
                requestGetRanking_Single();
            }
        });

        // Any type other than "MuscleGain", including null, gets the body-fat label.
        if ("MuscleGain".equals(challengeType)) {
            tvType.setText(getString(R.string.challenge_ranking_3));
        } else {
            tvType.setText(getString(R.string.bodykeychallengeapp_challenge_ui_rank_body_fat));
        }

        // The adapter starts on the empty initial list, and each successful response replaces that
        // list through setData.
        rankingListAdapter = new ChallengeSingleRankingAdapter(mActivity, rankingListArray, challengeType, challengeId);
        rankingList.setAdapter(rankingListAdapter);
        rankingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // The initial load goes through the same listener as a user tap, which selects LOCAL and
        // sends the first request.
        btnLocal.performClick();

        return _view;
    }

    @SuppressLint("HandlerLeak")
    private void requestGetRanking_Single() {
        CommonFc.loadingDialogOpen(mActivity);

        JSONObject object = new JSONObject();
        try {
            // putOpt skips null values, so an unset id or type is left out of the request body
            // instead of being sent as null.
            object.putOpt("ChallengeID", challengeId);
            object.putOpt("RankingType", challengeType);
            object.putOpt("Keyword", challengeKeyword);
            object.putOpt("Region", challengeRegion);

        } catch (Exception e) {
            e.printStackTrace();
        }
        ClsMainUrl.GetRanking_Single(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The dialog closes in both branches; on transport failure a toast appears and the
                // header and list keep their previous contents.
                CommonFc.loadingDialogClose();
                InbodyResponseCode obj = (InbodyResponseCode) msg.obj;
                if (obj.isSuccess()) {
                    requestGetRanking_SingleSuccess(obj);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, object);
    }

    /**
     * Data is a JSON array. An empty array, such as a search with no matches, empties the list and
     * keeps the header.
     */
    private void requestGetRanking_SingleSuccess(InbodyResponseCode obj) {
        StringBuilder stb = (StringBuilder) obj.getData();
        try {
            CommonFc.log("==================================================");
            CommonFc.log(stb.toString());
            CommonFc.log("==================================================");
            JSONObject object = new JSONObject(stb.toString());
            String r = object.getString("IsSuccess");
            String data = object.getString("Data");
            String message = object.getString("ErrorMsg");

            if ("true".equals(r)) {
                Gson gson = new Gson();
                // Data is parsed as an array of SingleRankVO, replacing the list field each time.
                rankingListArray = gson.fromJson(data, new TypeToken<ArrayList<SingleRankVO>>() {
                }.getType());
                // the first entry is the current user's own ranking
                if (!rankingListArray.isEmpty()) {
                    myRankingData = rankingListArray.get(0);
                    // If setMyDataSet throws, for example on a non-numeric Ranking, the exception
                    // reaches the catch below, so the removal and the adapter update are skipped
                    // and the list keeps its old rows.
                    setMyDataSet();
                    // The entry is removed only after the header is filled, so the list excludes
                    // the user; for example, 5 returned entries give the header entry 0 and 4 list
                    // rows.
                    rankingListArray.remove(0);
                }
                rankingListAdapter.setData(rankingListArray);
            } else {
                // A reply with IsSuccess not equal to "true" shows the server's ErrorMsg and
                // leaves the list as it was.
                CommonErrorCode.errorPopup(mActivity, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMyDataSet() {

        try {
            // A failure to load the flag is caught on its own, so the rest of the header still
            // fills.
            imgCountryFlag.setImageDrawable(Common.getCountryImage(mActivity, myRankingData.getCountry()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The rank is zero-padded to two digits, so "7" shows as "07" and "123" stays "123"; a
        // non-numeric value throws NumberFormatException to the caller.
        tvMyRank.setText(String.format(Locale.US, "%02d", Integer.valueOf(myRankingData.getRanking())));

        try {
            myProfileTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bmp, Picasso.LoadedFrom from) {
                    graphMyImage.setData(false, bmp);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // Picasso throws IllegalArgumentException for an empty image path; catching it here
            // lets the name and score still be set.
            Picasso.with(mActivity).load(myRankingData.getProfileImage()).into(myProfileTarget);
        } catch (IllegalArgumentException ie) {

        }
        tvMyName.setText(myRankingData.getNickName());


        if (challengeType.equals("BodyFatLost")) {
            // A score appears only when InBodyCount is a string other than "0" or "1", and a null
            // count also passes this check; "0" or "1" shows "-".
            if (("0".equals(myRankingData.getInBodyCount()) || "1".equals(myRankingData.getInBodyCount())) == false) {
                tvMyScore.setText(myRankingData.getBodyFatLost());
            } else {
                tvMyScore.setText("-");
            }

        } else {
            // Muscle gain additionally needs a non-null, non-empty value, otherwise "-" is shown.
            if (("0".equals(myRankingData.getInBodyCount()) || "1".equals(myRankingData.getInBodyCount())) == false &&
                    myRankingData.getMuscleGain() != null &&
                    !myRankingData.getMuscleGain().isEmpty()
                    ) {
                tvMyScore.setText(myRankingData.getMuscleGain());
            } else {
                tvMyScore.setText("-");
            }

        }

        // A positive change shows the count in red with the up arrow, a negative one shows its
        // absolute value in blue with the down arrow, and zero shows a grey "-" with no arrow; for
        // example, "-3" displays "3" with the down arrow.
        int rankingChange = Integer.valueOf(myRankingData.getRankingChange());

        if (rankingChange > 0) {
            tvChangeNumber.setTextColor(Color.rgb(230, 40, 44));
            tvChangeNumber.setText(String.valueOf(Math.abs(rankingChange)));
            ivArrowUp.setVisibility(View.VISIBLE);
            ivArrowDown.setVisibility(View.INVISIBLE);
        } else if (rankingChange < 0) {
            tvChangeNumber.setTextColor(Color.rgb(81, 144, 247));
            tvChangeNumber.setText(String.valueOf(Math.abs(rankingChange)));
            ivArrowUp.setVisibility(View.INVISIBLE);
            ivArrowDown.setVisibility(View.VISIBLE);
        } else {
            tvChangeNumber.setTextColor(Color.rgb(95, 110, 121));
            tvChangeNumber.setText("-");
            ivArrowUp.setVisibility(View.INVISIBLE);
            ivArrowDown.setVisibility(View.INVISIBLE);
        }
    }
}
