/*
 * A three-segment toggle with default labels 日, 周 and 月, built entirely in code. The attribute
 * constructor calls initialize, which lays out the left, center and right segments inside one
 * fixed-size inner row, with 1dp dividers between them. Each segment tap marks that segment
 * selected and forwards to that segment's optional listener. setBtnSatate selects at most one
 * segment and records the choice in BTN_STATE. The text, color, size, callback and enable methods
 * all use views created by initialize, so they work only on instances built through the
 * two-argument constructor.
 */
package jalveno.exercise.ui.graph;

import jalveno.bodykey.R;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BaseButtonDate extends LinearLayout
{					
	/**
	 * getClass() returns the runtime class, so a subclass logs under its own name.
	 */
	private String TAG = getClass().getName().toString();				// TAG值
	private final String BTN_NORMAL		= "#C4DEA2";					// [按钮(关闭)]背景颜色值
	private final String BTN_PRESSED	= "#74B71B";					// [按钮(打开)]背景颜色值
	private final String DIVIDER_COLOR	= "#74B71B";					// 分隔线颜色值
	private final String DEFAULT_TEXT_L	= "日";							// [文字(Default)] left
	private final String DEFAULT_TEXT_C	= "周";							// [文字(Default)] center
	private final String DEFAULT_TEXT_R	= "月";							// [文字(Default)] right
	
	/**
	 * Holds "day", "week", "month" or "" after setBtnSatate runs. Nothing else in this class
	 * writes it.
	 */
	public String BTN_STATE;											// 按钮的状态
	private String str_class_name;										// class name	
	
	private LinearLayout.LayoutParams ll_params;						// LinearLayout : 属性
	private String str_text_left;										// text left
	private String str_text_center;										// text center
	private String str_text_right;										// text right
	public TextView text_left;											// TextView : 文字 left
	public TextView text_center;										// TextView : 文字 center
	public TextView text_right;											// TextView : 文字 right
	private OnClickBBDBtnLeft mClickLeft;								// 按钮 操作(Left)
	private OnClickBBDBtnCenter mClickCenter;							// 按钮 操作(Center)
	private OnClickBBDBtnRight mClickRight;								// 按钮 操作(Right)
	private LinearLayout linearLayout;									// LinearLayout : 布局
	private RelativeLayout rl_btn_left, rl_btn_center, rl_btn_right;		// RelativeLayout : 按钮

	/**
	 * Scratch values reused by the three label lookups in initialize.
	 */
	private String sub_str;
	private int resouceId;

	/**
	 * Builds no child views because initialize is not called. On an instance made this way, the
	 * setters and setEnabled would hit null fields.
	 */
	public BaseButtonDate(Context context)
	{
		super(context);
	}
	
	public BaseButtonDate(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		// Name of the context's class. It is only logged.
		str_class_name = context.getClass().getName();
		Log.i(TAG, "str_class_name : " + str_class_name);
		
		for(int i=0; i<attrs.getAttributeCount(); i++)
		{
			attrs.getAttributeName(i);
		}
		
		initialize();
	}
	
	private void initialize()
	{	
		linearLayout = new LinearLayout(getContext());
		
		// Inner row size: 107 by 35 dp converted to pixels. At density 2.0 that is 214 by 70, and
		// the cast drops any fraction.
		int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 107, getResources().getDisplayMetrics());
		int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
		
		ll_params = new LinearLayout.LayoutParams(w, h);
		linearLayout.setLayoutParams(ll_params);
		
		
		
		// Each segment fills the row with weight 1, so the three share equally the width left
		// after the two 1dp dividers.
		LayoutParams wrp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		// One params instance is shared by all three labels, and wrp by all three segments, so
		// changing either one changes every view that holds it.
		RelativeLayout.LayoutParams rl_paramms = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rl_paramms.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		/** 日button
		 * ------------------------------------------------------------------------------------------------- */
		text_left = new TextView(getContext());
		
		// Label rule: null uses the default. A value longer than one character that starts with
		// "@" has the rest parsed as a decimal resource id, so "@" plus digits shows that string
		// resource, while non-digits throw NumberFormatException. Anything else falls back to the
		// default. The same rule is repeated for the center and right labels.
		if(str_text_left == null) {
			text_left.setText(DEFAULT_TEXT_L);
		} else if(str_text_left.length() > 1) {
			if("@".equals(str_text_left.substring(0, 1))) {
				sub_str = str_text_left.substring(1, str_text_left.length());
				
				resouceId = Integer.parseInt(sub_str);
				text_left.setText(getResources().getString(resouceId));
			} else {
				text_left.setText(DEFAULT_TEXT_L);
			}
		} else {
			text_left.setText(DEFAULT_TEXT_L);
		}
		
		text_left.setTextColor(Color.WHITE);
		text_left.setGravity(Gravity.CENTER);
		text_left.setLayoutParams(rl_paramms);
		
		rl_btn_left = new RelativeLayout(getContext());
		rl_btn_left.setLayoutParams(wrp);
		rl_btn_left.setGravity(Gravity.CENTER);
		// Each segment has its own background drawable, and setBtnSatate reassigns the same three.
		rl_btn_left.setBackground(getResources().getDrawable(R.drawable.tog_btn_day));

		rl_btn_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the tapped segment is marked selected here. The other two keep their state
				// until setBtnSatate runs.
				rl_btn_left.setSelected(true);
				
				if(mClickLeft != null)
				{
					mClickLeft.onClick(v);
				}
			}
		});
		
		LinearLayout ll = new LinearLayout(getContext());
		
		// Divider of 1 by 29 dp, centered, so it stops short of the 35 dp row height.
		LinearLayout.LayoutParams lwrp =new LinearLayout.LayoutParams(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics())
				,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, getResources().getDisplayMetrics())
		);
		lwrp.gravity = Gravity.CENTER;
		ll.setLayoutParams(lwrp);
		ll.setBackgroundColor(Color.parseColor(DIVIDER_COLOR));

		/** /日button ------------------------------------------------------------------------------------------------- */
		
		
		/** 周button
		 * ------------------------------------------------------------------------------------------------- */
		text_center = new TextView(getContext());
		
		if(str_text_center == null) {
			text_center.setText(DEFAULT_TEXT_C);
		} else if(str_text_center.length() > 1) {
			if("@".equals(str_text_center.substring(0, 1))) {
				sub_str = str_text_center.substring(1, str_text_center.length());
				
				resouceId = Integer.parseInt(sub_str);
				text_center.setText(getResources().getString(resouceId));
			} else {
				text_center.setText(DEFAULT_TEXT_C);
			}
		} else {
			text_center.setText(DEFAULT_TEXT_C);
		}
		
		text_center.setTextColor(Color.WHITE);
		text_center.setGravity(Gravity.CENTER);
		text_center.setLayoutParams(rl_paramms);
		
		rl_btn_center = new RelativeLayout(getContext());
		rl_btn_center.setLayoutParams(wrp);
		rl_btn_center.setGravity(Gravity.CENTER);
		rl_btn_center.setBackground(getResources().getDrawable(R.drawable.tog_btn_week));
		
		rl_btn_center.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rl_btn_center.setSelected(true);
				
				if(mClickCenter != null)
				{
					mClickCenter.onClick(v);
				}
			}
		});
		
		LinearLayout lc = new LinearLayout(getContext());
		
		LinearLayout.LayoutParams lcwrp =new LinearLayout.LayoutParams(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics())
				,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, getResources().getDisplayMetrics())
		);
		lcwrp.gravity = Gravity.CENTER;
		lc.setLayoutParams(lcwrp);
		lc.setBackgroundColor(Color.parseColor(DIVIDER_COLOR));
		/** /周button ------------------------------------------------------------------------------------------------- */
		
		
		
		/** 月button
		 * ------------------------------------------------------------------------------------------------- */
		text_right = new TextView(getContext());
		
		if(str_text_right == null) {
			text_right.setText(DEFAULT_TEXT_R);
		} else if(str_text_right.length() > 1) {
			if("@".equals(str_text_right.substring(0, 1))) {
				sub_str = str_text_right.substring(1, str_text_right.length());
				
				resouceId = Integer.parseInt(sub_str);
				text_right.setText(getResources().getString(resouceId));
			} else {
				text_right.setText(DEFAULT_TEXT_R);
			}
		} else {
			text_right.setText(DEFAULT_TEXT_R);
		}
		
		text_right.setTextColor(Color.WHITE);
		text_right.setGravity(Gravity.CENTER);
		text_right.setLayoutParams(rl_paramms);
		
		rl_btn_right = new RelativeLayout(getContext());
		rl_btn_right.setLayoutParams(wrp);
		rl_btn_right.setGravity(Gravity.CENTER);
		rl_btn_right.setBackground(getResources().getDrawable(R.drawable.tog_btn_month));
		
		rl_btn_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rl_btn_right.setSelected(true);
				
				if(mClickRight != null)
				{
					mClickRight.onClick(v);
				}
			}
		});
		
		/** /月button ------------------------------------------------------------------------------------------------- */

		rl_btn_left.addView(text_left);
		
		// The order in which children are added sets the visual order: left, divider, center,
		// divider, right.
		linearLayout.addView(rl_btn_left);
		linearLayout.addView(ll);
		
		rl_btn_center.addView(text_center);
		
		linearLayout.addView(rl_btn_center);
		linearLayout.addView(lc);
		
		rl_btn_right.addView(text_right);
		
		linearLayout.addView(rl_btn_right);
		
		// The inner row is the only child of this view.
		addView(linearLayout);
		
		
	}
	
	/**
	 * 设置 按钮的 尺寸
	 */
	public void setBtnSize(int dp_w, int dp_h)
	{
		// Replaces the inner row's size. For example, setBtnSize(120, 40) at density 2.0 gives 240
		// by 80 pixels. The size of this outer view is not changed.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp_w, getResources().getDisplayMetrics())
				,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp_h, getResources().getDisplayMetrics())
		);
		linearLayout.setLayoutParams(params);
	}
	
	/**
	 * 设置 按钮的 状态
	 */
	public void setBtnSatate(String str_btn_state)
	{
		// Backgrounds are reassigned on every call, and then all three selected flags are set, so
		// at most one segment stays selected.
		rl_btn_left.setBackground(getResources().getDrawable(R.drawable.tog_btn_day));
		rl_btn_center.setBackground(getResources().getDrawable(R.drawable.tog_btn_week));
		rl_btn_right.setBackground(getResources().getDrawable(R.drawable.tog_btn_month));
		
		// The test is literal.equals(argument), so only the exact words "day", "week" and "month"
		// select a segment. Any other value, null included, clears the toggle.
		if("day".equals(str_btn_state))
		{
			BTN_STATE = "day";
			rl_btn_left.setSelected(true);
			rl_btn_center.setSelected(false);
			rl_btn_right.setSelected(false);
		}
		else if("week".equals(str_btn_state))
		{
			BTN_STATE = "week";
			rl_btn_left.setSelected(false);
			rl_btn_center.setSelected(true);
			rl_btn_right.setSelected(false);
		}
		else if("month".equals(str_btn_state))
		{
			BTN_STATE = "month";
			rl_btn_left.setSelected(false);
			rl_btn_center.setSelected(false);
			rl_btn_right.setSelected(true);
		}
		else
		{
			// Any other input clears BTN_STATE to an empty string and deselects all three
			// segments.
			BTN_STATE = "";
			rl_btn_left.setSelected(false);
			rl_btn_center.setSelected(false);
			rl_btn_right.setSelected(false);
		}
	}
	
	/**
	 * 设置 文字
	 */
	public void setTextLeft(String str)
	{
		// Overrides the label chosen in initialize. A null value shows empty text.
		text_left.setText(str);
	}
	public void setTextCenter(String str)
	{
		text_center.setText(str);
	}
	public void setTextRight(String str)
	{
		text_right.setText(str);
	}
	
	/**
	 * 设置 文字颜色
	 */
	public void setTextLeftColor(String str_color)
	{
		// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
		// IllegalArgumentException on anything it cannot read, so an invalid string throws here.
		text_left.setTextColor(Color.parseColor(str_color));
	}
	public void setTextCenterColor(String str_color)
	{
		text_center.setTextColor(Color.parseColor(str_color));
	}
	public void setTextRightColor(String str_color)
	{
		text_right.setTextColor(Color.parseColor(str_color));
	}
	
	/**
	 * 设置 文字尺寸
	 */
	public void setTextLeftSize(int dp)
	{
		// The size is in dp and scales with display density only, not with the user's font-size
		// setting.
		text_left.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
	}
	public void setTextCenterSize(int dp)
	{
		text_center.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
	}
	public void setTextRightSize(int dp)
	{
		text_right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
	}
	 
	// --------------------------------------------------------------------
	// 【CALL-BACK】 回叫函数
	// --------------------------------------------------------------------
	/**
	 * [按钮(Left)] 操作
	 */
	public void SetCallbackBtnLeft(View v)
	{
		// Calls the left listener directly without changing any selection, so a caller can trigger
		// the same action as a tap. It does nothing when no listener is set.
		if(mClickLeft != null)
		{
			mClickLeft.onClick(v);
		}
	} 
	
	/**
	 * [按钮(Center)] 操作
	 */
	public void SetCallbackBtnCenter(View v)
	{
		// Same as the left version, for the center listener.
		if(mClickCenter != null)
		{
			mClickCenter.onClick(v);
		}
	} 
	
	/**
	 * [按钮(Right)] 操作
	 */
	public void SetCallbackBtnRight(View v)
	{
		// Same as the left version, for the right listener.
		if(mClickRight != null)
		{
			mClickRight.onClick(v);
		}
	} 
	
	/**
	 * [按钮(Left)] 操作
	 */
	public interface OnClickBBDBtnLeft
	{
		void onClick(View v);
	}
	public void SetOnClickBBDBtnLeft(OnClickBBDBtnLeft onClick) 
	{
		// Replaces any earlier listener. With null, a tap only marks the segment selected.
		mClickLeft = onClick;
	}
	
	/**
	 * [按钮(Center)] 操作
	 */
	public interface OnClickBBDBtnCenter
	{
		void onClick(View v);
	}
	public void SetOnClickBBDBtnCenter(OnClickBBDBtnCenter onClick) 
	{
		mClickCenter = onClick;
	}
	
	/**
	 * [按钮(Right)] 操作
	 */
	public interface OnClickBBDBtnRight
	{
		void onClick(View v);
	}
	public void SetOnClickBBDBtnRight(OnClickBBDBtnRight onClick) 
	{
		mClickRight = onClick;
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		// Enabling is passed to the three segments because they, not this container, receive the
		// clicks. A disabled segment ignores taps.
		rl_btn_center.setEnabled(enabled);
		rl_btn_left.setEnabled(enabled);
		rl_btn_right.setEnabled(enabled);
		
		super.setEnabled(enabled);
	}
}
