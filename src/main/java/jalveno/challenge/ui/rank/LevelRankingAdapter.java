package jalveno.challenge.ui.rank;

import jalveno.challenge.base.vo.KeyRankVO;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The level ranking: the rows of the key ranking, with the level icon (icon_level_s_1 to
 * icon_level_s_30) in place of the keys.
 */
public class LevelRankingAdapter extends KeyLevelRankingAdapter {
    public LevelRankingAdapter(ArrayList<KeyRankVO> data, String challengeType) {
        super(data, challengeType);
    }

    @Override
    protected void bindValue(KeyRankVO vo, TextView tvValue, ImageView ivLevel) {
        int icon = ivLevel.getResources().getIdentifier("icon_level_s_" + vo.getLevel(), "drawable", ivLevel.getContext().getPackageName());
        tvValue.setText(vo.getLevel());
        tvValue.setVisibility(icon == 0 ? View.VISIBLE : View.GONE);
        ivLevel.setVisibility(icon == 0 ? View.GONE : View.VISIBLE);
        if (icon != 0) ivLevel.setImageResource(icon);
    }
}
