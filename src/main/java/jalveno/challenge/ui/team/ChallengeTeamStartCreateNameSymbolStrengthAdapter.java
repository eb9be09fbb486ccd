/*
 * Shows each SymbolVO as its drawable, with a check mark over every symbol whose check flag is
 * set.
 */
package jalveno.challenge.ui.team;

import jalveno.challenge.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * A grid of team symbols; the chosen one is shown selected.
 */
public class ChallengeTeamStartCreateNameSymbolStrengthAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    /**
     * The list is held by reference, not copied, so a change to a SymbolVO's check shows after the
     * next getView, for example after notifyDataSetChanged.
     */
    private final ArrayList<SymbolVO> mData;

    public ChallengeTeamStartCreateNameSymbolStrengthAdapter(Context context, ArrayList<SymbolVO> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.challenge_team_start_create_name_symbol_item, parent, false);
        }
        SymbolVO vo = mData.get(position);
        ImageView ivSymbol = (ImageView) convertView.findViewById(R.id.ivSymbol);
        ivSymbol.setImageResource(vo.getImageIdl());
        // Visibility is set both ways on every bind, so a recycled cell drops a check it showed
        // for another symbol.
        convertView.findViewById(R.id.ivSymbolCheck).setVisibility(vo.getCheck() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
