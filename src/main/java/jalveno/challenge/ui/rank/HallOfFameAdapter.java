/*
 * Turns a flat list of RankingVO into an expandable list: setData groups entries by challenge
 * title plus season, and the group and child views read those groups back by index. mGroups and
 * mChildren are parallel lists, so the label at index i heads the members at the same index. Both
 * lists are rebuilt together on each setData call. Ids are positions, and rows are not selectable.
 */
package jalveno.challenge.ui.rank;

import jalveno.base.interfaces.RankingVO;
import jalveno.challenge.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The hall of fame: one group per past challenge (title and season), in the order the entries
 * arrive; a group opens to the members who ranked in it.
 */
public class HallOfFameAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater mInflater;
    private final ArrayList<String> mGroups = new ArrayList<String>();
    private final ArrayList<ArrayList<RankingVO>> mChildren = new ArrayList<ArrayList<RankingVO>>();

    public HallOfFameAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<RankingVO> data) {
        // LinkedHashMap keeps groups in order of first appearance, and it merges entries with the
        // same label even when they are not next to each other.
        LinkedHashMap<String, ArrayList<RankingVO>> groups = new LinkedHashMap<String, ArrayList<RankingVO>>();
        // A null list clears the adapter, leaving no groups.
        if (data != null) {
            for (RankingVO vo : data) {
                // Title "Spring" with season "2" gives the label "Spring 2". A null season leaves
                // the title alone, so the entry merges with other null-season entries of that
                // title.
                String title = vo.getChallengeTitle() + (vo.getSeason() == null ? "" : " " + vo.getSeason());
                if (!groups.containsKey(title)) groups.put(title, new ArrayList<RankingVO>());
                groups.get(title).add(vo);
            }
        }
        // Both lists are cleared and filled from the same map, taking keySet and values in
        // matching order, which keeps index i of each paired.
        mGroups.clear();
        mGroups.addAll(groups.keySet());
        mChildren.clear();
        mChildren.addAll(groups.values());
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildren.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildren.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions that change when the data changes, so hasStableIds reports
        // false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Group views are recycled; only the title text is set on each bind.
            convertView = mInflater.inflate(R.layout.layout_bodykeychallengeapp_challenge_ui_rank_adapter_hall_of_fame, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_challenge_ui_rank_adapter_hall_of_fame_title)).setText(mGroups.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Child rows use the same row layout as RankAdapter's rows.
            convertView = mInflater.inflate(R.layout.layout_bodykeychallengeapp_challenge_ui_rank_adapter_rank, parent, false);
        }
        RankingVO vo = mChildren.get(groupPosition).get(childPosition);
        ((TextView) convertView.findViewById(R.id.tv_challenge_ui_rank_adapter_rank)).setText(vo.getRanking());
        ((TextView) convertView.findViewById(R.id.tv_challenge_ui_rank_adapter_name)).setText(vo.getNickName());
        ((TextView) convertView.findViewById(R.id.tv_challenge_ui_rank_adapter_score)).setText(vo.getScore());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
