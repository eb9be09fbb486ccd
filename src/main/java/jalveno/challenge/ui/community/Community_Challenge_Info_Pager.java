/*
 * A pager page that only inflates a fixed layout. Its reload does nothing, and its public data and
 * host activity fields are only stored for whoever sets them.
 */
package jalveno.challenge.ui.community;

import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.vo.ChallengeInfoVO;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Suppresses the lint warning about the non-default constructor.
 */
@SuppressLint("ValidFragment")
public class Community_Challenge_Info_Pager extends BaseFragment {

	private View _view; //루트가 되는 뷰
	
	public ChallengeInfoVO data;
	private int mPosition = 0;
	
	public BaseActivity mBaseActivity;
	
	/**
	 * The no-argument constructor lets the system re-create this fragment; mPosition then stays 0.
	 */
	public Community_Challenge_Info_Pager() {

	}

	public Community_Challenge_Info_Pager(int position) {
		this.mPosition = position;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get back arguments
        getArguments();
        
    }
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		_view = inflater.inflate(R.layout.challenge_single_playing_pager_b, container, false);
		
		
		return _view;
	}

	/**
	 * Left empty, so a host calling reload changes nothing on this page.
	 */
	@Override
	public void reload() {
		
	}
	
	
	
}
