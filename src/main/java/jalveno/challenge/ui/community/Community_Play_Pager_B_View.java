/*
 * Shows a challenge's team chat. If data is assigned before the view is created, a
 * ClsChallengeChat helper is built from the chat list, the input field, the team ID and the
 * current user's UID. That helper loads all messages, keeps the count label up to date and handles
 * the send button. Without data, the layout is returned with no behaviour bound. onDestroy stops
 * the helper's signal client when one was created.
 */
package jalveno.challenge.ui.community;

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
public class Community_Play_Pager_B_View extends BaseFragment
{
	private View _view;

	private TextView tvChatCount;
	private EditText etSendMessage;
	private Button btnSendMessage;
	private ListView listView;

	private ClsChallengeChat mClsChallengeChat;

	private int mPosition = 0;

	public Community_Play_Pager_B_View()
	{
		
	}
	
    public Community_Play_Pager_B_View(int iPositon)
    {
    	mPosition = iPositon;
    }

	public BaseActivity mBaseActivity;

	public ChallengeInfoVO data;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getArguments();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        
    	_view = inflater.inflate(R.layout.challenge_community_playing_pager_b, container, false);
    	
		listView = _view.findViewById(R.id.listViewChat);
		tvChatCount = _view.findViewById(R.id.tvChatCount);
		etSendMessage = _view.findViewById(R.id.etSendMessage);
		btnSendMessage = _view.findViewById(R.id.btnSendMessage);

		if (data != null) {
			// The sender identity comes from the app-wide user info held by
			// BodykeyChallengeApp.MainData.
			mClsChallengeChat = new ClsChallengeChat(mActivity, data, listView, etSendMessage, data.getTeamID(), BodykeyChallengeApp.MainData.getUserInfo().getUID());
			mClsChallengeChat.requestGetChatAll();
			// The count label is handed to the helper after the full chat request starts.
			mClsChallengeChat.setChatCountTextView(tvChatCount);

			// Sending is handled entirely by the helper's own click listener, which reads the
			// message from the field given above.
			btnSendMessage.setOnClickListener(mClsChallengeChat.onClickListenerbtnSendMessage);
		}

        return _view;
    }

	@Override
	public void onDestroy()
	{
		// The chat helper exists only after onCreateView has run with data assigned. Its signal
		// client is stopped before the fragment is torn down.
		if (mClsChallengeChat != null) {
			mClsChallengeChat.stopSignalClient();
		}
		super.onDestroy();
	}

	@Override
	public void reload() {

	}
}
