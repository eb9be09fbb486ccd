/*
 * Team chat page for a challenge. onCreateView binds the message list, count label, input and send
 * button. If data is set, it then creates a ClsChallengeChat for the team ID and the current
 * user's UID, loads all messages and wires up the count label and the send listener. A COMPLETE
 * join state disables typing and sending. onDestroy stops the chat's signal client, and reload
 * records a page-view event labelled by challenge type.
 */
package jalveno.challenge.ui.team;

import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.utils.ClsChallengeChat;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

@SuppressLint("ValidFragment")
public class Team_Play_Pager_B_View extends BaseFragment {

    /**
     * Must be set before the view is created; without it no chat is built.
     */
    public ChallengeInfoVO data;

    private View _view;

    private int mPosition = 0;

    private ListView listView;
    private TextView tvChatCount;
    private EditText etSendMessage;
    private Button btnSendMessage;

    private ClsChallengeChat mClsChallengeChat;
    public BaseActivity  mBaseActivity;

    public Team_Play_Pager_B_View() {
    }

    public Team_Play_Pager_B_View(int position) {
        this.mPosition = position;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.challenge_team_playing_pager_b, container, false);

        listView = (ListView) _view.findViewById(R.id.listViewChat);
        tvChatCount = (TextView) _view.findViewById(R.id.tvChatCount);
        etSendMessage = (EditText) _view.findViewById(R.id.etSendMessage);
        btnSendMessage = (Button) _view.findViewById(R.id.btnSendMessage);
        // The views are found before this check, but without data mChallengeChat stays null, which
        // is why onDestroy checks it.
        if (data == null) {
            return _view;
        }
        // The user ID comes from the app's shared main data, which must already hold user info
        // here.
        mClsChallengeChat = new ClsChallengeChat(mActivity, data, listView, etSendMessage, data.getTeamID(), BodykeyChallengeApp.MainData.getUserInfo().getUID());
        mClsChallengeChat.requestGetChatAll();
        mClsChallengeChat.setChatCountTextView(tvChatCount);
        btnSendMessage.setOnClickListener(mClsChallengeChat.onClickListenerbtnSendMessage);

        // A completed challenge still loads its history but blocks new messages.
        if(data.getJoinState().equals("COMPLETE")) {
            etSendMessage.setEnabled(false);
            btnSendMessage.setEnabled(false);
        }
        return _view;

    }

    @Override
    public void onDestroy() {
        if (mClsChallengeChat != null) {
            // Stopped before super.onDestroy, and only when a chat was created.
            mClsChallengeChat.stopSignalClient();
        }
        super.onDestroy();
    }

    @Override
    public void reload() {
        // Only a challenge type of exactly "CITY" gets the city-labelled event. Any other type,
        // null included, gets the general one, since equals is called on the literal.
        if ("CITY".equals(data.getChallengeType())) {
            AppTracking.track(mActivity, "团队聊天群（城市）", "页面浏览", "城市挑战赛", "团队聊天群");
        } else {
            AppTracking.track(mActivity, "团队聊天群", "页面浏览", "挑战赛", "团队聊天群");
        }
    }
}
