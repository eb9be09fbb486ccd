/*
 * Shows a list of EasyInfoVO items in a RecyclerView, one inflated row per item. Binding puts the
 * exercise name in a text view, maps the exerciseType code to a drawable through a fixed switch,
 * and shows a play button only when the item has a non-empty video URL. A click on that button
 * goes to the OnItemClickListener passed to the constructor, together with the row's position.
 */
package com.bravimex.accl.bodykey.core.adapter;

import jalveno.base.listener.SelectListItemListener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.easytraining.dao.EasyInfoVO;
import com.bravimex.accl.bodykey2019.R;

import java.util.ArrayList;

public class Easy_Info_ListAdapter extends RecyclerView.Adapter {

    /**
     * Receives play-button clicks, so it must be non-null whenever a bound item has a video URL.
     */
    private OnItemClickListener _onItemClickListener;

    private Context _context;
    private LayoutInflater _inflater;
    /**
     * The caller's list is stored as given, not copied, so later edits to it show up once the
     * adapter is notified.
     */
    private ArrayList<EasyInfoVO> _list;
    /**
     * Layout resource inflated for every row; it must contain views with the ids tv_name, iv_part
     * and btnPlayVideo.
     */
    private int _layout;

    public SelectListItemListener mSelectListItemListener;

    public Easy_Info_ListAdapter() {

    }

    /**
     * The LayoutInflater is fetched once from the context here and reused for every row.
     */
    public Easy_Info_ListAdapter(Context context, int layout, ArrayList<EasyInfoVO> itemList, OnItemClickListener listener) {
        this._context = context;
        this._list = itemList;
        this._layout = layout;
        this._inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this._onItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is passed so the row's layout params apply, but attachToRoot is false because
        // RecyclerView adds the row itself.
        View view = _inflater.inflate(_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // Final copy so the click listener below can capture the position this row was bound at.
        final int pos = position;
        // A position past the end of the list leaves the holder showing whatever it held before.
        if (position >= _list.size()) {
            return;
        }

        ViewHolder holder = (ViewHolder) viewholder;

        EasyInfoVO item = _list.get(position);

        holder.tv_name.setText(item.exerciseName);
        // -1 marks an exerciseType with no icon. For such types the image is cleared.
        int id = -1;
        // For example "hb" picks ic_easy_hb, while an unknown code such as "xyz" falls to default
        // and keeps -1.
        switch (item.exerciseType) {
            case "bp":
                id = R.drawable.ic_easy_bp;
                break;
            case "d_bp":
                id = R.drawable.ic_easy_d_bp;
                break;
            case "d_c":
                id = R.drawable.ic_easy_d_c;
                break;
            case "d_d":
                id = R.drawable.ic_easy_d_d;
                break;
            case "d_jj":
                id = R.drawable.ic_easy_d_jj;
                break;
            case "d_kbs":
                id = R.drawable.ic_easy_d_kbs;
                break;
            case "d_l":
                id = R.drawable.ic_easy_d_l;
                break;
            case "d_s":
                id = R.drawable.ic_easy_d_s;
                break;
            case "d_sp":
                id = R.drawable.ic_easy_d_sp;
                break;
            case "hb":
                id = R.drawable.ic_easy_hb;
                break;
            case "p":
                id = R.drawable.ic_easy_p;
                break;
            case "ws":
                id = R.drawable.ic_easy_ws;
                break;
            default:
                break;
        }
        // Holders are reused, so without clearing, a row with an unknown type would keep the icon
        // of the item last bound to that holder.
        if (id != -1) {
            holder.iv_part.setImageResource(id);
        } else {
            holder.iv_part.setImageDrawable(null);
        }

        // A fresh listener is set on each bind, replacing the one from the holder's previous item,
        // so the reported position matches the current row.
        if (!item.videoURL.isEmpty()) {
            holder.btnPlayVideo.setVisibility(View.VISIBLE);
            holder.btnPlayVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _onItemClickListener.onItemClick(v, pos);
                }
            });
        } else {
            // GONE also frees the space the button took, and it hides a button left visible by an
            // earlier item in this holder.
            holder.btnPlayVideo.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return this._list.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when items before it are added or removed.
        return position;
    }


    /**
     * Called with the clicked play button and the row's position captured at bind time.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Looks up the three child views once per inflated row, so binding only sets their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public ImageView iv_part;
        public ImageButton btnPlayVideo;

        public ViewHolder(final View itemView) {
            super(itemView);

            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_part = (ImageView) itemView.findViewById(R.id.iv_part);
            btnPlayVideo = (ImageButton) itemView.findViewById(R.id.btnPlayVideo);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }
}
