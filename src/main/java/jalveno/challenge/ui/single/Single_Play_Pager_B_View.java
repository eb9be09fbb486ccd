/*
 * Hosts the challenge chat page. Each time its view is created, it stops any earlier chat client
 * and builds a new ClsChallengeChat over the list and message box. It then loads the full chat
 * history, binds the count label and wires the send button to the client's listener. data must be
 * set before onCreateView, and onDestroy stops the client.
 */
package jalveno.challenge.ui.single;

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

/**
 * 談話
 */
@SuppressLint("ValidFragment")
public class Single_Play_Pager_B_View extends BaseFragment {

    private View _view;
    private int mPosition = 0;
    public BaseActivity mBaseActivity;
    private ListView listView;
    private TextView tvChatCount;
    private EditText etSendMessage;
    private Button btnSendMessage;
    public ChallengeInfoVO data;
    private ClsChallengeChat mClsChallengeChat;

    /*
     * オブジェクト生成
     */
    public Single_Play_Pager_B_View() {
    }

    @SuppressLint("ValidFragment")
    public Single_Play_Pager_B_View(int PagePosition) {
        mPosition = PagePosition;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.challenge_single_playing_pager_b, container, false);

        listView = (ListView) _view.findViewById(R.id.listViewChat);
        tvChatCount = (TextView) _view.findViewById(R.id.tvChatCount);
        etSendMessage = (EditText) _view.findViewById(R.id.etSendMessage);
        btnSendMessage = (Button) _view.findViewById(R.id.btnSendMessage);

        // onCreateView can run again for the same fragment when its view is rebuilt, so the
        // earlier client's signal connection is stopped before the client is replaced.
        if (mClsChallengeChat != null) mClsChallengeChat.stopSignalClient();
        // The signed-in user's UID is passed for both of the last two arguments.
        mClsChallengeChat = new ClsChallengeChat(mActivity, data, listView, etSendMessage, BodykeyChallengeApp.MainData.getUserInfo().getUID(), BodykeyChallengeApp.MainData.getUserInfo().getUID());
        mClsChallengeChat.requestGetChatAll();
        mClsChallengeChat.setChatCountTextView(tvChatCount);
        btnSendMessage.setOnClickListener(mClsChallengeChat.onClickListenerbtnSendMessage);

        // 已完成
        if (data.getJoinState().equals("COMPLETE")) {

            // For a completed join, the history still loads but typing and sending are turned off.
            // getJoinState must be non-null, because equals is called on it.
            etSendMessage.setEnabled(false);
            btnSendMessage.setEnabled(false);
        }
        return _view;
    }

    @Override
    public void onDestroy() {

        // mClsChallengeChat is still null here if onCreateView never ran. The
        // client is stopped before super.onDestroy.
        if (mClsChallengeChat != null) mClsChallengeChat.stopSignalClient();
        super.onDestroy();
    }

}
