/*
 * Builds the rows of an exercise list from EasyTrainingVO items. Each row is either a header or an
 * exercise, and the item's flags choose which of the target, set and result sections show. getView
 * reuses rows through Holder and formats counts or second-based values as minute:second text. It
 * also works out calories by linear interpolation between each exercise's factors at weights 50
 * and 150, using the weight string given to the constructor. Taps on the check, plus and minus
 * buttons go to mSelectListItemListener. Long presses on plus or minus instead change ExeTempValue
 * on the item through a Handler loop, which runs until a touch up or cancel clears the shared
 * mIncrement and mDecrement flags.
 */
package com.bravimex.accl.bodykey.core.adapter;

import jalveno.base.common.CommonFc;
import jalveno.base.listener.SelectListItemListener;
import jalveno.base.utils.SharedPreferencesControl;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

public class EasyTraining_Target_ListAdapter extends BaseAdapter {
    /**
     * Static, so every adapter instance shares one preferences object. The first instance built
     * with a context initialises it, and getView reads the calorie unit from it.
     */
    protected static SharedPreferencesControl mShared;

    private Context _context;
    private ArrayList<EasyTrainingVO> _list;
    private int _layout;
    private LayoutInflater _inflater;

    public SelectListItemListener mSelectListItemListener;
    /**
     * Parsed with Float.parseFloat for every calorie figure. A null or non-numeric value throws
     * inside the try blocks, so both calorie figures stay 0.
     */
    private String mWeight;
    /**
     * Created in the constructor, so it is bound to that thread's looper, and the repeat steps run
     * there.
     */
    private Handler mHandler;

    /**
     * Delay in milliseconds before the first repeat step after a long press and between later
     * steps.
     */
    private int mSpeed = 90;
    /**
     * Held per adapter, not per row, so only one plus or minus button can drive the repeat loop at
     * a time.
     */
    private boolean mIncrement = false;
    private boolean mDecrement = false;

    /**
     * Leaves every field unset. getCount and getView need the list, inflater and handler that only
     * the other constructor sets.
     */
    public EasyTraining_Target_ListAdapter() {
    }

    public EasyTraining_Target_ListAdapter(Context context, int layout, ArrayList<EasyTrainingVO> list, String weight) {
        _context = context;
        _list = list;
        _layout = layout;
        _inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mWeight = weight;
        mHandler = new Handler();

        // Only the first adapter created initialises the shared preferences. Later instances reuse
        // it without calling init again.
        if (mShared == null) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final EasyTrainingVO dao = _list.get(position);

        final Holder holder;

        View rowView = convertView;

        // A Holder is made once per inflated row and kept in the row's tag. Recycled rows carry
        // the last item's visibility and text, so every view touched below must be set in each
        // branch.
        if (rowView == null) {
            rowView = _inflater.inflate(_layout, parent, false);

            holder = new Holder();

            holder.item_group = rowView.findViewById(R.id.item_group);
            holder.header_group = rowView.findViewById(R.id.header_group);
            holder.bottom_gap = rowView.findViewById(R.id.bottom_gap);
            holder.tv_header_title = rowView.findViewById(jalveno.base.R.id.tv_header_title);
            holder.tv_et_name = rowView.findViewById(R.id.tv_et_name);
            holder.bottomLine = rowView.findViewById(R.id.bottomLine);
            holder.btn_check = rowView.findViewById(R.id.btn_check);

            holder.img_frame = rowView.findViewById(R.id.img_frame);
            holder.img_et = rowView.findViewById(R.id.img_et);
            holder.ll_default_group = rowView.findViewById(R.id.ll_default_group);

            holder.tv_et_count = rowView.findViewById(R.id.tv_et_count);
            holder.tv_et_kcal = rowView.findViewById(R.id.tv_et_kcal);

            holder.ll_set_group = rowView.findViewById(R.id.ll_set_group);
            holder.btn_plus = rowView.findViewById(R.id.btn_plus);
            holder.btn_minus = rowView.findViewById(R.id.btn_minus);
            holder.tv_et_set = rowView.findViewById(R.id.tv_et_set);

            holder.ll_result_group = rowView.findViewById(R.id.ll_result_group);
            holder.tv_result_et_kcal = rowView.findViewById(R.id.tv_result_et_kcal);
            holder.tv_result_et_count = rowView.findViewById(R.id.tv_result_et_count);
            holder.tv_result_et_time = rowView.findViewById(R.id.tv_result_et_time);

            rowView.setTag(holder);
        } else {
            holder = (Holder) rowView.getTag();
        }

        // Header rows show only the header title and hide the whole exercise part. The code below
        // still fills that hidden part.
        if (dao.isHeader) {
            holder.header_group.setVisibility(View.VISIBLE);
            holder.item_group.setVisibility(View.GONE);
            holder.tv_header_title.setText(dao.headerTitle);
        } else {
            holder.header_group.setVisibility(View.GONE);
            holder.item_group.setVisibility(View.VISIBLE);
            holder.tv_et_name.setText(dao.ExeName);
        }

        // The click handler reads the position back from the tag, so the row's current position
        // reaches the listener even after the view is recycled.
        holder.btn_check.setTag(Integer.valueOf(position));
        holder.btn_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = (int) v.getTag();

                if (mSelectListItemListener != null) {
                    mSelectListItemListener.onSelectItem(position);
                }
            }
        });

        // Past items hide the check button and target section and show results. The selection and
        // isSetting blocks below can override ll_result_group.
        if (dao.isPast) {
            holder.btn_check.setVisibility(View.GONE);
            holder.ll_default_group.setVisibility(View.GONE);
            holder.ll_result_group.setVisibility(View.VISIBLE);
        } else {
            holder.btn_check.setVisibility(View.VISIBLE);
            holder.ll_default_group.setVisibility(View.VISIBLE);
            holder.ll_result_group.setVisibility(View.GONE);
        }

        // A selected row shows the set section and its selectNumber on the check button, and hides
        // results even when it is past. An unselected row keeps the set section INVISIBLE, so its
        // space stays in the layout, and shows results only when complete or past.
        if (dao.isSelect) {
            holder.btn_check.setSelected(true);
            holder.ll_set_group.setVisibility(View.VISIBLE);

            holder.btn_check.setText(dao.selectNumber + "");
            holder.ll_result_group.setVisibility(View.GONE);
        } else {
            holder.btn_check.setSelected(false);
            holder.ll_set_group.setVisibility(View.INVISIBLE);
            holder.btn_check.setText("");

            if (dao.isComplete)
                holder.ll_result_group.setVisibility(View.VISIBLE);
            else if (dao.isPast)
                holder.ll_result_group.setVisibility(View.VISIBLE);
            else
                holder.ll_result_group.setVisibility(View.GONE);
        }

        if (dao.isComplete) {
            holder.img_frame.setImageResource(R.drawable.img_youngbodykey_icon_easytraining_frame_complete);
        } else {
            holder.img_frame.setImageResource(R.drawable.img_youngbodykey_icon_easytraining_frame);
        }

        // Picks the exercise image by ExeCode. A code not listed leaves img_et with whatever image
        // the recycled row last had.
        String code = dao.ExeCode;

        if ("easy0001".equals(code))
            holder.img_et.setImageResource(R.drawable.img_youngbodykey_easytraining_ic_benchpress_2);
        else if ("easy0002".equals(code))
            holder.img_et.setImageResource(R.drawable.img_youngbodykey_easytraining_ic_kettlebelling_1);
        else if ("easy0003".equals(code))
            holder.img_et.setImageResource(R.drawable.img_youngbodykey_easytraining_ic_shoulderpress_1);
        else if ("easy0004".equals(code))
            holder.img_et.setImageResource(R.drawable.img_youngbodykey_easytraining_ic_crunch_2);
        else if ("easy0005".equals(code))
            holder.img_et.setImageResource(R.drawable.img_youngbodykey_easytraining_ic_plank);
        else if ("easy0006".equals(code))
            holder.img_et.setImageResource(R.drawable.img_youngbodykey_easytraining_ic_deadlift_2);
        else if ("easy0007".equals(code))
            holder.img_et.setImageResource(R.drawable.img_youngbodykey_easytraining_ic_squat_2);
        else if ("easy0008".equals(code))
            holder.img_et.setImageResource(R.drawable.img_youngbodykey_easytraining_ic_lunges_2);
        else if ("easy0009".equals(code))
            holder.img_et.setImageResource(R.drawable.img_youngbodykey_easytraining_ic_wallsit);
        else if ("easy0010".equals(code))
            holder.img_et.setImageResource(R.drawable.img_youngbodykey_easytraining_ic_jumpingjacks_2);
        else if ("easy0011".equals(code))
            holder.img_et.setImageResource(R.drawable.img_youngbodykey_easytraining_ic_burpee_2);
        else if ("easy0012".equals(code))
            holder.img_et.setImageResource(R.drawable.img_youngbodykey_easytraining_ic_hipbridge);

        // Count exercises: the target is ExeTargetsValue, or ExeDefaultValue when the target is 0.
        // ExeTime is shown as mm:ss with zero-padded minutes, so 125 becomes minute 2, second 5,
        // giving "02:05". Under 60 the seconds are not padded, so 7 gives "00:7".
        if ("Count".equals(dao.ExeFactorUnit)) {
            int value = dao.ExeTargetsValue != 0 ? dao.ExeTargetsValue : dao.ExeDefaultValue;
            holder.tv_et_count.setText(value + " " + _context.getString(jalveno.base.R.string.text_youngbodykey_easy_training_6));

            holder.tv_result_et_count.setVisibility(View.VISIBLE);
            holder.tv_result_et_count.setText(dao.ExeCount + " " + _context.getString(jalveno.base.R.string.text_youngbodykey_easy_training_6));

            int time = dao.ExeTime;
            String resultTime = "";

            if (time > 59) {
                int minute = (int) (time / 60.0f);

                if (minute < 10) {
                    resultTime = "0" + minute + ":";
                } else {
                    resultTime = minute + ":";
                }

                int second = (time - (minute * 60));
                if (second < 10) {
                    resultTime += "0" + second;
                } else {
                    resultTime += second;
                }
            } else {
                resultTime = "00:" + time;
            }

            holder.tv_result_et_time.setText(resultTime + " ");

        } else {
            // Other units treat both target and ExeTime as seconds and format them as m:ss without
            // padding the minutes. For example, 75 gives "1:15", 45 gives "0:45" and 7 gives
            // "0:07". The result count is hidden and cleared.
            String resultCount = "";
            String resultTime = "";

            int value = dao.ExeTargetsValue != 0 ? dao.ExeTargetsValue : dao.ExeDefaultValue;
            int time = dao.ExeTime;

            if (value > 59) {
                int minute = (int) (value / 60.0f);

                resultCount = minute + ":";

                int second = (value - (minute * 60));
                if (second < 10) {
                    resultCount += "0" + second;
                } else {
                    resultCount += second;
                }
            } else {
                if (value < 10) {
                    resultCount = "0:" + "0" + value;
                } else {
                    resultCount = "0:" + value;
                }
            }

            holder.tv_et_count.setText(resultCount);

            if (time > 59) {
                int minute = (int) (time / 60.0f);
                resultTime = minute + ":";

                int second = (time - (minute * 60));
                if (second < 10) {
                    resultTime += "0" + second;
                } else {
                    resultTime += second;
                }
            } else {
                if (time < 10) {
                    resultTime = "0:" + "0" + time;
                } else {
                    resultTime = "0:" + time;
                }
            }
            holder.tv_result_et_count.setVisibility(View.GONE);
            holder.tv_result_et_count.setText("");
            holder.tv_result_et_time.setText(resultTime + " ");
        }

        // kcal comes from the work actually done (ExeCount or ExeTime), and targetKcal from the
        // target value. Both stay 0 if parsing fails.
        float kcal = 0;
        float targetKcal = 0;

        if ("Count".equals(dao.ExeFactorUnit)) {
            try {
                int intTarget = dao.ExeTargetsValue != 0 ? dao.ExeTargetsValue : dao.ExeDefaultValue;

                // UnitFactor is the count that makes one unit of the factor. For example, ExeCount
                // 30 with UnitFactor 10 gives repeatTime 3.
                int intUnitFactor = Integer.parseInt(dao.UnitFactor);
                float floatCntTime = dao.ExeCount;
                float repeatTime = floatCntTime / intUnitFactor;
                // Linear interpolation between the 50 and 150 factors. Weight "70" with
                // ExeWeight50 4 and ExeWeight150 8 gives 4 + 0.2 × 4 = 4.8, so the 3 repeats above
                // give kcal 14.4.
                float kcalFactor_w100 = dao.ExeWeight50 + ((Float.parseFloat(mWeight) - 50.0f) / (100.0f)) * (dao.ExeWeight150 - dao.ExeWeight50);
                kcal = repeatTime * kcalFactor_w100;

                float targetRepeatTime = (float) intTarget / intUnitFactor;
                targetKcal = targetRepeatTime * kcalFactor_w100;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            try {
                int intTarget = dao.ExeTargetsValue != 0 ? dao.ExeTargetsValue : dao.ExeDefaultValue;


                // 운동 시간
                float floatCntTime = dao.ExeTime;
                // Seconds become minutes, so the factor applies per minute. ExeTime 90 gives 1.5,
                // and with the 4.8 factor that is kcal 7.2.
                float minCnt = floatCntTime / 60;
                float kcalFactor_w100 = dao.ExeWeight50 + ((Float.parseFloat(mWeight) - 50.0f) / (100.0f)) * (dao.ExeWeight150 - dao.ExeWeight50);
                kcal = minCnt * kcalFactor_w100;

                float targetMinCnt = (float) intTarget / 60;
                targetKcal = targetMinCnt * kcalFactor_w100;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        String kcalVal = "";
        String resultKcalVal = "";

        // The cast truncates, so 14.4 shows as "14". The kJ branch parses these integer strings
        // back before converting.
        kcalVal = (int) targetKcal + "";
        resultKcalVal = (int) kcal + "";

        // The unit preference defaults to "kcal". Any other stored value converts both figures
        // with CommonFc.calcKcalToKjSimple. Only the target text gets the unit suffix; the result
        // text uses a string resource instead.
        if (mShared.getPreferences("SPC_UNIT_CALORIE", "kcal").equals("kcal")) {
            kcalVal += " " + "kcal";
        } else {
            kcalVal = CommonFc.calcKcalToKjSimple(Double.parseDouble(kcalVal)) + "";
            resultKcalVal = CommonFc.calcKcalToKjSimple(Double.parseDouble(resultKcalVal)) + "";

            kcalVal += " " + "kJ";
        }

        holder.tv_et_kcal.setText(kcalVal);

        holder.tv_result_et_kcal.setText(resultKcalVal + " " + _context.getString(jalveno.base.R.string.text_youngbodykey_easy_training_5));

        // While setting, tv_et_set shows the ExeTempValue being edited. It is the raw number for
        // Count, or time text with zero-padded minutes above 59 and "0:" plus unpadded seconds
        // below. Otherwise it shows ExeSet followed by a string resource.
        if (dao.isSetting) {
            if ("Count".equals(dao.ExeFactorUnit)) {
                holder.tv_et_set.setText("" + dao.ExeTempValue);
            } else {
                int time = dao.ExeTempValue;
                String resultTime = "";

                if (time > 59) {
                    int minute = (int) (time / 60.0f);

                    if (minute < 10) {
                        resultTime = "0" + minute + ":";
                    } else {
                        resultTime = minute + ":";
                    }

                    int second = (time - (minute * 60));
                    if (second < 10) {
                        resultTime += "0" + second;
                    } else {
                        resultTime += second;
                    }
                } else {
                    resultTime = "0:" + time;
                }
                holder.tv_et_set.setText("" + resultTime);
            }
        } else {
            holder.tv_et_set.setText(dao.ExeSet + _context.getString(jalveno.base.R.string.text_youngbodykey_easy_training_9));
        }

        // A short tap sends "up_" or "down_" plus the position, and the listener decides what that
        // step changes.
        holder.btn_plus.setTag(Integer.valueOf(position));
        holder.btn_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = (int) v.getTag();

                if (mSelectListItemListener != null) {
                    mSelectListItemListener.onSelectItem("up_" + position);
                }
            }
        });

        holder.btn_minus.setTag(Integer.valueOf(position));
        holder.btn_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = (int) v.getTag();

                if (mSelectListItemListener != null) {
                    mSelectListItemListener.onSelectItem("down_" + position);
                }
            }
        });

        // Final copy so the Runnable below updates this row's text view directly, without a
        // rebind.
        final TextView f_tv_et_set = holder.tv_et_set;
        // Repeats the step while a plus/minus button is held down
        final Runnable mAction = new Runnable() {
            @Override
            public void run() {
                // Count: the step changes ExeTempValue on this row's item. A decrease happens only
                // while the value stays above 0, so 2 goes to 1 and then holds at 1.
                if ("Count".equals(dao.ExeFactorUnit)) {
                    int value = dao.ExeTempValue;

                    if (mIncrement) {
                        value = ++dao.ExeTempValue;
                    } else if (mDecrement) {
                        if ((value - 1) > 0) {
                            value = --dao.ExeTempValue;
                        }
                    }
                    f_tv_et_set.setText("" + value);
                } else {
                    // Time values use the same bounds and are shown as time text. For example, 61
                    // gives "01:01" and 45 gives "0:45".
                    int value = dao.ExeTempValue;

                    if (mIncrement) {
                        value = ++dao.ExeTempValue;
                    } else if (mDecrement) {
                        if ((value - 1) > 0) {
                            value = --dao.ExeTempValue;
                        }
                    }

                    String resultTime = "";

                    if (value > 59) {
                        int minute = (int) (value / 60.0f);

                        if (minute < 10) {
                            resultTime = "0" + minute + ":";
                        } else {
                            resultTime = minute + ":";
                        }

                        int second = (value - (minute * 60));
                        if (second < 10) {
                            resultTime += "0" + second;
                        } else {
                            resultTime += second;
                        }
                    } else {
                        resultTime = "0:" + value;
                    }
                    f_tv_et_set.setText("" + resultTime);
                }

                // Posts itself again while a flag is set. The loop stops at the first run after
                // the touch listener clears both flags. It keeps changing the item it captured,
                // even if the row is rebound.
                if (mDecrement || mIncrement) {
                    mHandler.postDelayed(this, mSpeed);
                }
            }
        };

        // Returns false, so the button's own click and long-click handling still run. Only
        // ACTION_UP and ACTION_CANCEL are acted on.
        View.OnTouchListener mTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    mIncrement = false;
                    mDecrement = false;
                }

                return false;
            }
        };

        holder.btn_plus.setOnTouchListener(mTouchListener);
        holder.btn_minus.setOnTouchListener(mTouchListener);
        // Sets the direction and starts the loop after mSpeed. Returning true consumes the long
        // press, so releasing the button does not also send the "up_" tap.
        holder.btn_plus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mIncrement = true;
                mDecrement = false;
                mHandler.postDelayed(mAction, mSpeed);
                return true;
            }
        });

        // Mirror of plus: sets the decrease flag and clears the increase flag, so the shared
        // Runnable steps downward.
        holder.btn_minus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mIncrement = false;
                mDecrement = true;
                mHandler.postDelayed(mAction, mSpeed);
                return true;
            }
        });

        // isDivide draws a bottom line under the row.
        if (dao.isDivide) {
            holder.bottomLine.setVisibility(View.VISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.GONE);
        }

        // Only the last row gets the bottom gap, and only when it is not a past item.
        if (position == _list.size() - 1) {
            if (!dao.isPast){
                holder.bottom_gap.setVisibility(View.VISIBLE);
            } else {
                holder.bottom_gap.setVisibility(View.GONE);
            }

        } else {
            holder.bottom_gap.setVisibility(View.GONE);
        }

        // Placed last so that isSetting overrides the visibility set by the isPast and isSelect
        // blocks above. The check button and results are hidden and the set section is shown.
        if (dao.isSetting) {
            holder.btn_check.setVisibility(View.GONE);
            holder.ll_set_group.setVisibility(View.VISIBLE);
            holder.ll_result_group.setVisibility(View.GONE);
        }


        return rowView;
    }

    /**
     * Caches the row's views so that recycled rows skip findViewById. One instance is stored in
     * each row's tag.
     */
    static public class Holder {
        public RelativeLayout item_group;
        public LinearLayout header_group;
        public View bottom_gap;
        public TextView tv_header_title;
        public TextView tv_et_name;
        public View bottomLine;
        public Button btn_check;
        public ImageView img_frame;
        public ImageView img_et;

        public LinearLayout ll_default_group;
        public TextView tv_et_count;
        public TextView tv_et_kcal;

        public LinearLayout ll_set_group;
        public Button btn_plus;
        public Button btn_minus;
        public TextView tv_et_set;

        public LinearLayout ll_result_group;
        public TextView tv_result_et_kcal;
        public TextView tv_result_et_count;
        public TextView tv_result_et_time;
    }
}
