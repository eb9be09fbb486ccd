package jalveno.challenge.ui.grouptogroup;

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

@SuppressLint({ "ValidFragment" })
public class GroupToGroup_Play_Pager_B_View extends BaseFragment {
	private View _view;

	private ListView listView;
	private ClsChallengeChat mClsChallengeChat;
	private TextView tvChatCount;
	private EditText etSendMessage;
	private Button btnSendMessage; 
	
	private int mPosition = 0;

	public ChallengeInfoVO data;
	public BaseActivity mBaseActivity;
	
	public GroupToGroup_Play_Pager_B_View() {}
	
	// The system re-creates fragments with the no-argument constructor, so mPosition and the
	// public fields are lost on recreation.
	public GroupToGroup_Play_Pager_B_View(int num) {
		mPosition = num;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fragment로부터 전달받은 번들 데이터
		getArguments();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		// 가장처음에 그려지는 레이아웃을 설정함
		_view = inflater.inflate(R.layout.challenge_group_to_group_playing_pager_b, container, false);
		
		listView = (ListView) _view.findViewById(R.id.listViewChat);
		tvChatCount = (TextView) _view.findViewById(R.id.tvChatCount);
		etSendMessage = (EditText) _view.findViewById(R.id.etSendMessage);
		btnSendMessage = (Button) _view.findViewById(R.id.btnSendMessage);
		
		// data should be assigned before the view is created; without it the chat is not set up.
		// Its team ID and the signed-in user's UID choose the chat room.
		if (data == null) {
			return _view;
		}
		mClsChallengeChat = new ClsChallengeChat(mActivity, data, listView, etSendMessage, data.getTeamID(), BodykeyChallengeApp.MainData.getUserInfo().getUID());
		mClsChallengeChat.requestGetChatAll();
		mClsChallengeChat.setChatCountTextView(tvChatCount);
		btnSendMessage.setOnClickListener( mClsChallengeChat.onClickListenerbtnSendMessage );
		
		return _view;
	}
	
	@Override
	public void onDestroy() {
		// If onCreateView created the chat helper, the client is stopped
		// before the fragment is torn down.
		if (mClsChallengeChat != null) {
			mClsChallengeChat.stopSignalClient();
		}
		super.onDestroy();
	}

	public void reload() {
	}
}
