/*
 * Shows a static screen with a header title and a back button, playing the start animations when
 * it opens and the end animations whenever it closes.
 */
package jalveno.exercise.ui.bmr;

import jalveno.base.common.CommonFc;
import jalveno.bodykey.R;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Description: 基础代谢
 */
public class BMRActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        // Replaces the default opening transition with the start animations.
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.bmr_activity);

        // 画面名 设定
        TextView tv =  (TextView)findViewById(R.id.tv_common_ui_header_title);
        tv.setText(R.string.bmrTitle);

        // 返回按钮 设定
        ImageView btnBack = (ImageView)findViewById(R.id.btn_common_ui_header_back);
        // The back button goes through the overridden finish, so it also plays the end animations.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); 
            }
        });
        
        try {
        	getClass().getSimpleName().trim();
        }catch(Exception ex) {
            Log.d("", "Exception");
        }
        
    } 
    
    // --------------------------------------------------------------------
    // 【ACTION】 组件的操作
    // --------------------------------------------------------------------
    /**
     * 画面终了
     */
    public void finish(){
        super.finish();
        // Runs right after super.finish so the closing transition uses the end animations instead
        // of the default. Every close path in this class goes through here.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
     }

    /**
     * 继续按钮
     */
    public void onClick(View v) {
        // The public void onClick(View) signature is the one a layout android:onClick attribute
        // needs. It closes the screen the same way the back button does.
        finish(); 
    }
}
