/*
 * Fragment for the second rank page: it only inflates a fixed layout, holds no data of its own and
 * does nothing on reload.
 */
package jalveno.challenge.ui.rank;

import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.vo.ChallengeInfoVO;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** 순위 Layer*/
@SuppressLint("ValidFragment")
public class Team_Rank_Pager_B_View extends BaseFragment
{
	private View _view;

	public BaseActivity mBaseActivity;
	public ChallengeInfoVO data;

	private int mPosition;  // 1. 포지션 변수 생성


	/**
	 * Android re-creates fragments through this public no-argument constructor; it uses position
	 * 0.
	 */
	public Team_Rank_Pager_B_View() {
		this.mPosition = 0;
	}

	@SuppressLint("ValidFragment")
	public Team_Rank_Pager_B_View(int position) {
		this.mPosition = position;
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.getArguments();
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Nothing in the layout is found or filled in, so the page shows whatever the layout
		// defines.
		_view = inflater.inflate(R.layout.challenge_team_ranking_pager_b, container, false);

		return _view;
	}




	/**
	 * Left empty because this page has no data to refresh.
	 */
	@Override
	public void reload()
	{
	}
}
