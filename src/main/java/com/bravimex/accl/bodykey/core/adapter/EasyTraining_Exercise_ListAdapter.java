/*
 * Binds a list of EasyTrainingVO rows into an Android list view, where each row is either a
 * section header or an exercise item with an icon, a target amount, estimated calories and a
 * result block. getView inflates the row layout once per recycled view and caches its children in
 * a Holder. It then rewrites every visible property from the row's flags, so nothing carries over
 * from the position the view showed before. Clicks on the check button, the row body and the plus
 * and minus buttons go to the public mSelectListItemListener, which the owner must assign to
 * receive them. Calories are computed from the weight string given to the constructor and shown in
 * kcal or kJ according to a preference read through a shared SharedPreferencesControl.
 */
package com.bravimex.accl.bodykey.core.adapter;

import jalveno.base.common.CommonFc;
import jalveno.base.listener.SelectListItemListener;
import jalveno.base.utils.SharedPreferencesControl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.easytraining.dao.EasyTrainingVO;
import com.bravimex.accl.bodykey2019.R;

import java.util.ArrayList;

public class EasyTraining_Exercise_ListAdapter extends BaseAdapter {

    private Context _context;
    private int _layout;
    /**
     * Stored as the reference passed in, so later edits the owner makes to these VO objects are
     * what the next bind shows.
     */
    private ArrayList<EasyTrainingVO> _list;

    private LayoutInflater _inflater;
    /**
     * Static, so one instance is shared by every adapter of this class; only the first constructor
     * call that finds it null initializes it, with that caller's context.
     */
    protected static SharedPreferencesControl mShared;

    public SelectListItemListener mSelectListItemListener;

    /**
     * User weight as text, parsed on every bind for the calorie formula; a value that fails to
     * parse leaves both calorie figures at 0.
     */
    private String mWeight;

    /**
     * Assigns nothing, so the context, list and inflater stay null with this constructor.
     */
    public EasyTraining_Exercise_ListAdapter() {
    }

    public EasyTraining_Exercise_ListAdapter(Context context, int layout, ArrayList<EasyTrainingVO> list, String weight) {
        _context = context;
        _list = list;
        _layout = layout;
        _inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mWeight = weight;
        if(mShared == null) {
            mShared = SharedPreferencesControl.shared();
            mShared.init(context);
        }
    }

    @Override
    public int getCount() {
        return _list.size();
    }

    @Override
    public Object getItem(int position) {
        return _list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CommonFc.SetResources(_context);

        Holder holder;
        View v = convertView;
        // Only a fresh view is inflated and searched with findViewById; a recycled convertView
        // already carries its Holder in the tag.
        if (v == null ) {
            v = _inflater.inflate(_layout, parent, false);
            holder = new Holder();

            holder.item_group = (RelativeLayout)v.findViewById(R.id.item_group);
            holder.header_group = (LinearLayout)v.findViewById(R.id.header_group);
            holder.bottom_gap = v.findViewById(R.id.bottom_gap);

            // This id comes from the jalveno.base library's R rather than the app's R, so the row
            // layout must contain a view with that library id.
            holder.tv_header_title = (TextView)v.findViewById(jalveno.base.R.id.tv_header_title);

            holder.tv_et_name = (TextView)v.findViewById(R.id.tv_et_name);
            holder.bottomLine = v.findViewById(R.id.bottomLine);
            holder.btn_check = (Button)v.findViewById(R.id.btn_check);
            holder.img_frame = (ImageView)v.findViewById(R.id.img_frame);
            holder.img_et = (ImageView)v.findViewById(R.id.img_et);
            holder.ll_default_group = (LinearLayout)v.findViewById(R.id.ll_default_group);
            holder.tv_et_count = (TextView)v.findViewById(R.id.tv_et_count);
            holder.tv_et_kcal = (TextView)v.findViewById(R.id.tv_et_kcal);
            holder.ll_set_group = (LinearLayout)v.findViewById(R.id.ll_set_group);
            holder.btn_plus = (Button)v.findViewById(R.id.btn_plus);
            holder.btn_minus = (Button)v.findViewById(R.id.btn_minus);
            holder.tv_et_set = (TextView)v.findViewById(R.id.tv_et_set);
            holder.ll_result_group = (LinearLayout)v.findViewById(R.id.ll_result_group);

            holder.tv_result_et_kcal = (TextView)v.findViewById(R.id.tv_result_et_kcal);
            holder.tv_result_et_count = (TextView)v.findViewById(R.id.tv_result_et_count);
            holder.tv_result_et_time = (TextView)v.findViewById(R.id.tv_result_et_time);

            v.setTag(holder);
        } else {
            holder = (Holder)v.getTag();
        }

        EasyTrainingVO vo = _list.get(position);

        // Header rows only hide the item group; the rest of the method still binds the hidden item
        // widgets from the same VO.
        if(vo.isHeader){
            holder.header_group.setVisibility(View.VISIBLE);
            holder.item_group.setVisibility(View.GONE);

            holder.tv_header_title.setText(vo.headerTitle);
        } else {
            holder.header_group.setVisibility(View.GONE);
            holder.item_group.setVisibility(View.VISIBLE);

            holder.tv_et_name.setText(vo.ExeName);
        }


        // The position is kept in the tag and read back at click time because the same button is
        // reused for other positions; the listener is replaced on every bind. The check button and
        // the row body both report the plain int index.
        holder.btn_check.setTag(position);
        holder.btn_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int index = (Integer)v.getTag();
                if(mSelectListItemListener != null){
                    mSelectListItemListener.onSelectItem(index);
                }
            }
        });

        holder.item_group.setTag(position);
        holder.item_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int index = (Integer)v.getTag();
                if(mSelectListItemListener != null){
                    mSelectListItemListener.onSelectItem(index);
                }
            }
        });

        // Visibility is set in passes that override one another: this one by isPast, then by
        // isSelect, then by isSetting near the end. For example, a past row that is also selected
        // ends with its result group hidden, because the isSelect branch runs after this one.
        if(vo.isPast){
            holder.btn_check.setVisibility(View.GONE);
            holder.ll_default_group.setVisibility(View.GONE);
            holder.ll_result_group.setVisibility(View.VISIBLE);
            // This must follow setOnClickListener above, since setting a listener makes the view
            // clickable again; past rows keep the listener but ignore row taps.
            holder.item_group.setClickable(false);
        } else {
            holder.btn_check.setVisibility(View.VISIBLE);
            holder.ll_default_group.setVisibility(View.VISIBLE);
            holder.ll_result_group.setVisibility(View.GONE);
            holder.item_group.setClickable(true);
        }

        if(vo.isSelect){
            holder.btn_check.setSelected(true);
            holder.ll_set_group.setVisibility(View.VISIBLE);

            // A selected row shows its selectNumber on the check button; unselected rows clear the
            // text so a recycled button shows nothing.
            holder.btn_check.setText(vo.selectNumber+"");

            holder.ll_result_group.setVisibility(View.GONE);

        } else {
            holder.btn_check.setSelected(false);
            holder.ll_set_group.setVisibility(View.INVISIBLE);
            holder.btn_check.setText("");

            // For unselected rows the result block appears when the exercise is complete or past.
            if (vo.isComplete) {
                holder.ll_result_group.setVisibility(View.VISIBLE);
            } else if (vo.isPast) {
                holder.ll_result_group.setVisibility(View.VISIBLE);
            } else {
                holder.ll_result_group.setVisibility(View.GONE);
            }
        }

        if(vo.isComplete){
            holder.img_frame.setImageResource(R.drawable.img_youngbodykey_icon_easytraining_frame_complete);
        }else{
            holder.img_frame.setImageResource(R.drawable.img_youngbodykey_icon_easytraining_frame);
        }

        // The exercise icon is chosen by ExeCode; an unmatched code sets no image, so a recycled
        // ImageView keeps the icon of the row it last showed.
        if ("easy0001".equals(vo.ExeCode)) {
            holder.img_et.setImageResource(R.drawable.img_youngbodykey_easytraining_ic_benchpress_2);
        } else if ("easy0002".equals(vo.ExeCode)) {
            holder.img_et.setImageResource(R.drawable.img_youngbodykey_easytraining_ic_kettlebelling_1);
        } else if ("easy0003".equals(vo.ExeCode)) {
            holder.img_et.setImageResource(R.drawable.img_youngbodykey_easytraining_ic_shoulderpress_1);
        } else if ("easy0004".equals(vo.ExeCode)) {
            holder.img_et.setImageResource(R.drawable.img_youngbodykey_easytraining_ic_crunch_2);
        } else if ("easy0005".equals(vo.ExeCode)) {
            holder.img_et.setImageResource(R.drawable.img_youngbodykey_easytraining_ic_plank);
        } else if ("easy0006".equals(vo.ExeCode)) {
            holder.img_et.setImageResource(R.drawable.img_youngbodykey_easytraining_ic_deadlift_2);
        } else if ("easy0007".equals(vo.ExeCode)) {
            holder.img_et.setImageResource(R.drawable.img_youngbodykey_easytraining_ic_squat_2);
        } else if ("easy0008".equals(vo.ExeCode)) {
            holder.img_et.setImageResource(R.drawable.img_youngbodykey_easytraining_ic_lunges_2);
        } else if ("easy0009".equals(vo.ExeCode)) {
            holder.img_et.setImageResource(R.drawable.img_youngbodykey_easytraining_ic_wallsit);
        } else if ("easy0010".equals(vo.ExeCode)) {
            holder.img_et.setImageResource(R.drawable.img_youngbodykey_easytraining_ic_jumpingjacks_2);
        } else if ("easy0011".equals(vo.ExeCode)) {
            holder.img_et.setImageResource(R.drawable.img_youngbodykey_easytraining_ic_burpee_2);
        } else if ("easy0012".equals(vo.ExeCode)) {
            holder.img_et.setImageResource(R.drawable.img_youngbodykey_easytraining_ic_hipbridge);
        }

        // Only the "Count" unit is treated as repetitions; any other value, null included, takes
        // the timed branch, where values are seconds shown as m:ss.
        if("Count".equals(vo.ExeFactorUnit)) {
            holder.tv_result_et_count.setVisibility(View.VISIBLE);
            holder.tv_result_et_count.setText(vo.ExeCount+" "+_context.getString(jalveno.base.R.string.text_youngbodykey_easy_training_6));

            // The target falls back to ExeDefaultValue whenever ExeTargetsValue is 0.
            int count = vo.ExeTargetsValue != 0 ? vo.ExeTargetsValue : vo.ExeDefaultValue;
            holder.tv_et_count.setText(count+" "+_context.getString(jalveno.base.R.string.text_youngbodykey_easy_training_6));

            String resultTime = "";
            int exeTime = vo.ExeTime;
            // Seconds become m:ss by truncating the float division: 125 gives min 2, sec 5, so
            // "2:05"; 45 gives "0:45" and 7 gives "0:07".
            if (exeTime > 59){
                int min = (int) (exeTime / 60f);
                int sec = exeTime - (min * 60);

                String secText = (sec < 10 ? "0" + sec : sec + "");
                resultTime = min + ":" + secText;
            } else{
                String secText = (exeTime < 10 ? "0" + exeTime : exeTime + "");
                resultTime = "0:" + secText;
            }
            holder.tv_result_et_time.setText(resultTime + " ");

        } else {
            String exerciseCount = "";
            int  target_value = vo.ExeTargetsValue != 0 ? vo.ExeTargetsValue : vo.ExeDefaultValue;
            int exeTime = vo.ExeTime;
            // In timed rows the target itself is a number of seconds, formatted the same way, so
            // 90 shows as "1:30".
            if (target_value > 59){
                int min = (int) (target_value / 60f);
                int sec = target_value - (min * 60);

                String secText = (sec < 10 ? "0" + sec : sec + "");
                exerciseCount = min + ":" + secText;
            } else{
                String secText = (target_value < 10 ? "0" + target_value : target_value + "");
                exerciseCount = "0" + ":" + secText;
            }
            holder.tv_et_count.setText(exerciseCount);

            String resultTime = "";
            if (exeTime > 59){
                int min = (int) (exeTime / 60f);
                int sec = exeTime - (min * 60);

                String secText = (sec < 10 ? "0" + sec : sec + "");
                resultTime = min + ":" + secText;
            } else{
                String secText = (exeTime < 10 ? "0" + exeTime : exeTime + "");
                resultTime = "0" + ":" + secText;
            }

            // Timed rows have no count result, so that line is hidden and cleared for recycled
            // views.
            holder.tv_result_et_count.setVisibility(View.GONE);
            holder.tv_result_et_count.setText("");
            holder.tv_result_et_time.setText(resultTime + " ");
        }

        // Calories are interpolated between the 50 kg and 150 kg reference values for the user's weight
        float target_kcal = 0;
        float result_kcal = 0;
        int target_value = 0;
        int exe_time = 0;
        if("Count".equals(vo.ExeFactorUnit)){
            try {
                target_value = vo.ExeTargetsValue != 0 ? vo.ExeTargetsValue : vo.ExeDefaultValue;

                int exe_count =  vo.ExeCount;
                int factor = Integer.parseInt(vo.UnitFactor);

                // Per-unit calories are interpolated linearly from weight. With ExeWeight50 = 5,
                // ExeWeight150 = 9 and weight "75", the rate is 5 + 0.25 × 4 = 6; 30 reps with
                // UnitFactor 10 give 30 / 10 × 6 = 18. A failed parse of mWeight or UnitFactor
                // leaves both values at 0.
                result_kcal = (float)exe_count/factor *  (vo.ExeWeight50 + ((Float.parseFloat(mWeight) - 50)/100f)*(vo.ExeWeight150-vo.ExeWeight50));
                target_kcal = (float)target_value/factor *  (vo.ExeWeight50 + ((Float.parseFloat(mWeight) - 50)/100f)*(vo.ExeWeight150-vo.ExeWeight50));

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                target_value = vo.ExeTargetsValue != 0 ? vo.ExeTargetsValue : vo.ExeDefaultValue;
                exe_time = vo.ExeTime;

                // Timed rows use the same rate per minute: 90 seconds at a rate of 6 gives 1.5 × 6
                // = 9.
                result_kcal = (float)exe_time/60f *  (vo.ExeWeight50 + ((Float.parseFloat(mWeight) - 50)/100f)*(vo.ExeWeight150-vo.ExeWeight50));
                target_kcal = (float)target_value/60f * (vo.ExeWeight50 + ((Float.parseFloat(mWeight) - 50)/100f)*(vo.ExeWeight150-vo.ExeWeight50));


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Casting to int truncates, so 18.9 kcal is shown as 18.
        String showTargetKcal = ((int)target_kcal)+"";
        String showKcal = ((int)result_kcal)+"";

        String calorie_unit = "kcal";
        // Any stored value other than "kcal" selects kJ; the conversion works on the already
        // truncated kcal figure, parsed back from its string.
        if(mShared.getPreferences("SPC_UNIT_CALORIE", "kcal").equals("kcal")) {
            showTargetKcal = ((int)target_kcal)+"";
            showKcal = ((int)result_kcal)+"";
            calorie_unit = "kcal";
        } else {
            showTargetKcal = CommonFc.calcKcalToKjSimple(Double.parseDouble(showTargetKcal))+"";
            showKcal = CommonFc.calcKcalToKjSimple(Double.parseDouble(showKcal))+"";

            calorie_unit = "kJ";
        }

        holder.tv_et_kcal.setText(showTargetKcal+" "+calorie_unit);
        holder.tv_result_et_kcal.setText(showKcal+" "+calorie_unit);

        // The set count is followed directly by a string resource, with no space between them.
        holder.tv_et_set.setText(vo.ExeSet+_context.getString(jalveno.base.R.string.text_youngbodykey_easy_training_9));

        holder.btn_plus.setTag(position);
        // Plus and minus report through the String overload as "up_" or "down_" plus the position,
        // such as "up_3", so the listener can tell them apart from the int index sent by the check
        // button and the row body.
        holder.btn_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int index = (Integer)v.getTag();
                if(mSelectListItemListener != null){
                    mSelectListItemListener.onSelectItem("up_" + index);
                }
            }
        });

        holder.btn_minus.setTag(position);
        holder.btn_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int index = (Integer)v.getTag();
                if(mSelectListItemListener != null){
                    mSelectListItemListener.onSelectItem("down_" + index);
                }
            }
        });

        // isDivide controls the separator line under the row.
        if(vo.isDivide){
            holder.bottomLine.setVisibility(View.VISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.GONE);
        }

        // bottom_gap is shown only on the last row when it is not past, and hidden on every other
        // row.
        if( position == _list.size()-1){
            if(!vo.isPast) {
                holder.bottom_gap.setVisibility(View.VISIBLE);
            } else {
                holder.bottom_gap.setVisibility(View.GONE);
            }
        } else {
            holder.bottom_gap.setVisibility(View.GONE);
        }

        // Runs last so it overrides the earlier passes: a setting row hides the check button and
        // the result block and shows the set controls, whatever isPast, isSelect or isComplete
        // said.
        if(vo.isSetting){
            holder.btn_check.setVisibility(View.GONE);
            holder.ll_set_group.setVisibility(View.VISIBLE);
            holder.ll_result_group.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Caches the child views of one inflated row; it lives in the row view's tag, so each recycled
     * view is searched only once.
     */
    public static class Holder {

        public RelativeLayout item_group;
        public LinearLayout header_group;
        public View bottom_gap;

        public TextView tv_et_name;
        public View bottomLine;
        public Button btn_check;
        public ImageView img_frame;
        public ImageView img_et;
        public LinearLayout ll_default_group;
        public TextView tv_et_count;
        public TextView tv_et_kcal;
        public LinearLayout ll_set_group;
        public TextView tv_et_set;
        public Button btn_plus;
        public Button btn_minus;
        public LinearLayout ll_result_group;

        public TextView tv_result_et_kcal;
        public TextView tv_result_et_count;
        public TextView tv_result_et_time;

        public TextView tv_header_title;

    }
}
