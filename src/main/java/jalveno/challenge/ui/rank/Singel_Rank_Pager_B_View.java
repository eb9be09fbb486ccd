/*
 * Serves as the second page of the single-ranking pager by inflating
 * challenge_single_ranking_pager_b and returning it with no views bound. It loads no data, and
 * reload does nothing.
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

@SuppressLint("ValidFragment")
public class Singel_Rank_Pager_B_View extends BaseFragment{
    private View _view;

    /**
     * The system uses this empty constructor when it recreates the fragment, which leaves
     * mPosition at 0.
     */
    public Singel_Rank_Pager_B_View(){}
    private int mPosition = 0;
    public Singel_Rank_Pager_B_View(int mPosition){
        this.mPosition = mPosition;
    }

    public BaseActivity mBaseActivity;
    public ChallengeInfoVO data;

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
        _view = inflater.inflate(R.layout.challenge_single_ranking_pager_b, container, false);



        return _view;
    }
}
