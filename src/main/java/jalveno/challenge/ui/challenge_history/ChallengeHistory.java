/*
 * Shows the user's past challenges: on creation it fetches the history from the server, parses the
 * JSON reply with Gson into ChallengeHistoryVO items and hands them to ChallengeHistoryAdapter for
 * the list. A spinner picks a challenge type, and bindHistoryData re-filters the full fetched
 * list, updates the win/lose/draw summary line and swaps the adapter's data. The full list in
 * mListHistory and the filter code in mFilter are shared by the network callback and the spinner
 * listener, and both end in bindHistoryData.
 */
package jalveno.challenge.ui.challenge_history;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChallengeHistory extends BaseActivity {

    /**
     * Type codes compared against ChallengeHistoryVO.ChallengeType here and in the adapter; each
     * is also a spinner filter value in mChallengeCode.
     */
    public static String CHALLENGE_TYPE_ONE = "ONE";
    public static String CHALLENGE_TYPE_GROUP = "GROUP";
    public static String CHALLENGE_TYPE_COMMUNITY = "COMMUNITY";

    /**
     * Result codes matched against WinResult; a value that is neither WIN nor LOSE is treated as a
     * draw by both the summary counts and the row display.
     */
    public static String RESULT_WIN = "WIN";
    public static String RESULT_LOSE = "LOSE";
    public static String RESULT_DRAW = "DRAW";

    private TextView tvHistoryCount;
    private ListView listView;
    private TextView tvNoData;

    private Spinner spChallengeFilter;

    private ArrayList<ChallengeHistoryVO> mListHistory;
    private ChallengeHistoryAdapter mAdapter;

    // Filter codes indexed by spinner position; the empty code shows all challenges
    private String mChallengeCode[] = {"", CHALLENGE_TYPE_ONE, CHALLENGE_TYPE_GROUP, CHALLENGE_TYPE_COMMUNITY};
    /**
     * Current filter code taken from mChallengeCode; the empty string leaves the list unfiltered,
     * which is also the state before any spinner selection.
     */
    private String mFilter = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTracking.track(mActivity,"历史记录","页面浏览","挑战赛","挑战赛");
        setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_challenge_history);
        // initializeLayout must run before initialize, because initialize attaches the adapter to
        // listView, which initializeLayout looks up; the request goes last so the views and
        // adapter exist when the reply arrives.
        initializeLayout();
        initialize();
        requestGetChallengeHistoryData();
    }

    @SuppressLint("HandlerLeak")
    private void requestGetChallengeHistoryData()
    {
        // The reply arrives as a Message on this Handler, created on the UI thread, so the
        // callback can touch views directly; message.obj must be an InbodyResponseCode.
        ClsMainUrl.getChallengeHistoryData(mContext, new Handler()
        {
            @Override
            public void handleMessage(Message message)
            {
                // The loading dialog is closed before either branch so it does not stay up after a
                // failed request.
                loadingDialogClose();
                InbodyResponseCode mIRC = (InbodyResponseCode) message.obj;
                if (mIRC.isSuccess())
                {
                    responseSuccess(mIRC);
                }
                else
                {
                    Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            private void responseSuccess(InbodyResponseCode mIRC)
            {
                // The raw body is a StringBuilder holding a JSON object with IsSuccess, Data and
                // ErrorMsg; getString throws if any key is absent, which lands in the catch and
                // leaves the previous list on screen.
                StringBuilder mResponseData = (StringBuilder) mIRC.getData();

                try
                {
                    JSONObject rootObject = new JSONObject(mResponseData.toString());
                    String mIsSuccess = rootObject.getString("IsSuccess");
                    String mData = rootObject.getString("Data");
                    String mMsg = rootObject.getString("ErrorMsg");

                    // IsSuccess is compared as text, so any value other than "true" counts as a
                    // failure: the server message is shown and the screen closes.
                    if ("true".equals(mIsSuccess))
                    {
                        Gson gson = new Gson();

                        // The anonymous TypeToken subclass keeps the generic element type so Gson
                        // builds ChallengeHistoryVO items; the result replaces mListHistory, and
                        // bindHistoryData then pushes it, filtered, to the adapter.
                        mListHistory = gson.fromJson(mData, new TypeToken<ArrayList<ChallengeHistoryVO>>()
                        {
                        }.getType());
                        bindHistoryData();
                    }
                    else
                    {
                        CommonErrorCode.errorPopup(mContext, mMsg);
                        finish();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    private void bindHistoryData()
    {
        // With no filter the shown list is mListHistory itself rather than a copy; otherwise it
        // collects the items whose ChallengeType equals mFilter.
        ArrayList<ChallengeHistoryVO> mListUsing = new ArrayList<>();
        if (mFilter.isEmpty())
        {
            mListUsing = mListHistory;
        }
        else
        {
            for (int i = 0; i < mListHistory.size(); i++)
            {
                if (mListHistory.get(i).ChallengeType.equals(mFilter))
                {
                    mListUsing.add(mListHistory.get(i));
                }
            }
        }


        // An empty result hides the list and shows the no-data text instead; the summary line is
        // still updated, with every count at zero.
        if(mListUsing.size() == 0)
        {
            tvNoData.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        else
        {
            tvNoData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        // The tally covers only the shown items, so the summary follows the filter. For example
        // WIN, LOSE, DRAW, WIN gives total 4, win 2, lose 1, tie 1.
        int nWinCount = 0, nLoseCount = 0, nDrawCount = 0;

        for(int i = 0; i < mListUsing.size(); i++)
        {
            if(mListUsing.get(i).WinResult.equals(RESULT_WIN))
            {
                nWinCount++;
            }
            else if(mListUsing.get(i).WinResult.equals(RESULT_LOSE))
            {
                nLoseCount++;
            }
            else
            {
                nDrawCount++;
            }
        }

        // The resource string carries placeholders that are swapped for the counts; a placeholder
        // missing from a translation is simply left out.
        String strHistoryCount = mContext.getString(R.string.bodykey_challenge_history_11);
        strHistoryCount = strHistoryCount.replace("#TOTAL_COUNT#", String.valueOf(mListUsing.size()));
        strHistoryCount = strHistoryCount.replace("#WIN_COUNT#", String.valueOf(nWinCount));
        strHistoryCount = strHistoryCount.replace("#LOSE_COUNT#", String.valueOf(nLoseCount));
        strHistoryCount = strHistoryCount.replace("#TIE_COUNT#", String.valueOf(nDrawCount));

        tvHistoryCount.setText(strHistoryCount);

        // UpdateData only swaps the adapter's list reference, so notifyDataSetChanged is needed
        // for the ListView to redraw.
        mAdapter.UpdateData(mListUsing);
        mAdapter.notifyDataSetChanged();
    }

    private void initialize()
    {
        // Starts with an empty list so bindHistoryData, which the spinner may call before the
        // reply arrives, has a non-null list to filter.
        mListHistory = new ArrayList<>();
        mAdapter = new ChallengeHistoryAdapter(mContext, mListHistory);
        listView.setAdapter(mAdapter);
    }

    private void initializeLayout()
    {
        ImageView ivBack = (ImageView) findViewById(R.id.btn_common_ui_header_back);
        ivBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.tv_common_ui_header_title);
        tvTitle.setText(R.string.bodykey_challenge_63);

        spChallengeFilter = findViewById(R.id.spChallengeFilter);
        spChallengeFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mChallengeCode, so the spinner's entries must follow its
                // order (all, one-to-one, group, community) and number at most four. Each
                // selection re-filters the already fetched list without a new request.
                mFilter = mChallengeCode[position];
                bindHistoryData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tvHistoryCount = (TextView) findViewById(R.id.tvHistoryCount);
        listView = (ListView) findViewById(R.id.listView);

        tvNoData = (TextView) findViewById(R.id.tvNoData);
    }
}
