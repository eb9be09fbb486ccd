/*
 * Shows the chat page of a one-to-one challenge. When data is assigned before onCreateView, a
 * ClsChallengeChat is built from the challenge, list view, message field, team ID and current
 * user's UID; it loads all messages, receives the count label and supplies the send button's
 * listener. onDestroy stops its signal client, and without data the layout is shown with no chat
 * behaviour.
 */
package jalveno.challenge.ui.onetoone;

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
 * Like the day page, it relies on fields set by the caller: recreation through the empty
 * constructor leaves data null, so no chat is built.
 */
@SuppressLint("ValidFragment")
public class OneToOne_Play_Pager_B_View extends BaseFragment {

	public BaseActivity mBaseActivity;
	private View _view;
	public ChallengeInfoVO data;
	private ClsChallengeChat mClsChallengeChat; //聊天窗口class

	private ListView listView;
	private TextView tvChatCount;
	private EditText etSendMessage;
	private Button btnSendMessage;

	public OneToOne_Play_Pager_B_View(){}

	private int mPosition = 0;
	public OneToOne_Play_Pager_B_View(int position) {
		mPosition = position;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_view = inflater.inflate(R.layout.challenge_one_to_one_playing_pager_b, container, false);

		listView = (ListView) 			_view.findViewById(R.id.listViewChat);
		tvChatCount = (TextView) 		_view.findViewById(R.id.tvChatCount);
		etSendMessage = (EditText) 		_view.findViewById(R.id.etSendMessage);
		btnSendMessage = (Button) 		_view.findViewById(R.id.btnSendMessage);

		if (data != null) {
			// The UID is read from the app's static MainData when the view is created, so user
			// info must already be loaded.
			mClsChallengeChat = new ClsChallengeChat(mActivity, data, listView, etSendMessage, data.getTeamID(), BodykeyChallengeApp.MainData.getUserInfo().getUID());
			mClsChallengeChat.requestGetChatAll();
			mClsChallengeChat.setChatCountTextView(tvChatCount);
			// Sending is handled entirely by the helper's listener, which reads etSendMessage, the
			// field it was given.
			btnSendMessage.setOnClickListener(mClsChallengeChat.onClickListenerbtnSendMessage);
		}

		return _view;
	}

	@Override
	public void onDestroy() {
		// Stops the chat helper's signal client when the fragment is destroyed. The helper exists
		// only after onCreateView has run with data assigned.
		if (mClsChallengeChat != null) {
			mClsChallengeChat.stopSignalClient();
		}
		super.onDestroy();
	}

	/**
	 * Does nothing for this page.
	 */
	@Override
	public void reload() {

	}
}
