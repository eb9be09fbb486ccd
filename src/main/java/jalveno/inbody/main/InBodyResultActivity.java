/*
 * Shows an InBody explanation screen with two tabs. Tab A is a native interpretation layout, and
 * tab B is a WebView help page whose loading dialog closes 300 ms after the page finishes.
 * onCreate shows the "RESULT" extra, builds the posture instructions and sets up an underlined
 * link. Both the link target and the visibility of the procedure section depend on the stored
 * InBody type. The page's JavaScript can call InBody.callAndroid, which opens a Base64-encoded
 * address passed after a "Video%" marker.
 */
package jalveno.inbody.main;

import jalveno.base.BodykeyBaseActivity;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.zhuge.AppTracking;
import jalveno.bodykey.R;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * InBody测试结果说明
 * <p>
 * 帮助页为WebView视图，加载完毕后延迟300毫秒关闭加载对话框
 */
public class InBodyResultActivity extends BodykeyBaseActivity {

    private LinearLayout layoutInterpretation;
    private LinearLayout ll_testprocedure;
    private WebView webView;
    private TextView tv_testprocedure;
    private LinearLayout ll_tab_a;
    private LinearLayout ll_tab_b;
    private ImageView iv_tab_line_a;
    private ImageView iv_tab_line_b;
    private TextView tv_tab_a;
    private TextView tv_tab_b;
    private TextView tv_hyperlink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inbody_result_activity);
        // CommonFc.SetResources runs before define and before mContext is first used by the
        // tracking calls.
        CommonFc.SetResources(this);
        define();

        // The first page view is tracked as tab A, matching the tab that is visible when the
        // screen opens.
        AppTracking.track(mContext, "InBody说明", "页面浏览", "InBody", "指标");

        TextView tvTitle = (TextView) findViewById(R.id.tv_common_ui_header_title);
        tvTitle.setText(R.string.inbody);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_common_ui_header_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvResult = (TextView) findViewById(R.id.tvResult);
        tvResult.setText(getIntent().getStringExtra("RESULT"));


        // Inbody Watch 操作说明
        ll_testprocedure = (LinearLayout) findViewById(R.id.ll_testprocedure);
        tv_testprocedure = (TextView) findViewById(R.id.tv_testprocedure);
        // ScrollingMovementMethod lets the three joined instruction lines scroll inside the
        // TextView.
        tv_testprocedure.setMovementMethod(new ScrollingMovementMethod());
        String inbody_1 = getString(R.string.bodykey_inbodytest_posture_description_1) + "\n" +
                getString(R.string.bodykey_inbodytest_posture_description_2)
                + "\n" + getString(R.string.bodykey_inbodytest_posture_description_3);
        tv_testprocedure.setText(inbody_1);

        tv_hyperlink = (TextView) findViewById(R.id.tv_hyperlink);
        tv_hyperlink.setText(Html.fromHtml("<u>" + getString(R.string.str_see_more_instruction) + "</u>"));

        tv_hyperlink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url;
                // The value "InBodyWatch" chooses the first page; any other type, including null,
                // chooses the second, because equals is called on the constant.
                if ("InBodyWatch".equals(NemoPreferManager.getInBodyType(getBaseContext()))) {
                    url = "http://www.bravimex.com.cn/news/video/health/lexian/2019011201.html";
                } else {
                    url = "https://www.youtube.com/watch?v=Y8huIQkTTJY";
                }

                // If no installed app can handle ACTION_VIEW for the URI, startActivity throws
                // ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

            }
        });

        // The operating procedure is shown only for the "InBodyWatch" type.
        if (!"InBodyWatch".equals(NemoPreferManager.getInBodyType(getBaseContext()))) {
            ll_testprocedure.setVisibility(View.GONE);
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void define() {
        ll_tab_a = (LinearLayout) findViewById(R.id.ll_tab_a);
        ll_tab_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The active tab gets opaque white text and the inactive one 0x66 alpha white (102
                // of 255, about 40 %). Tab B mirrors this.
                tv_tab_a.setTextColor(0xFFFFFFFF);
                tv_tab_b.setTextColor(0x66ffffff);
                iv_tab_line_a.setVisibility(View.VISIBLE);
                iv_tab_line_b.setVisibility(View.INVISIBLE);
                layoutInterpretation.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                AppTracking.track(mContext, "InBody说明", "页面浏览", "InBody", "指标");
            }
        });

        ll_tab_b = (LinearLayout) findViewById(R.id.ll_tab_b);
        ll_tab_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_tab_a.setTextColor(0x66ffffff);
                tv_tab_b.setTextColor(0xFFFFFFFF);
                iv_tab_line_a.setVisibility(View.INVISIBLE);
                iv_tab_line_b.setVisibility(View.VISIBLE);
                layoutInterpretation.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                AppTracking.track(mContext, "测试项目帮助", "页面浏览", "InBody", "指标");
            }
        });

        // These ids come from jalveno.challenge.R. The listeners above read these views only on
        // click, so assigning them afterwards is fine.
        iv_tab_line_a = (ImageView) findViewById(jalveno.challenge.R.id.iv_tab_line_a);
        iv_tab_line_b = (ImageView) findViewById(jalveno.challenge.R.id.iv_tab_line_b);

        tv_tab_a = (TextView) findViewById(jalveno.challenge.R.id.tv_tab_a);
        tv_tab_b = (TextView) findViewById(jalveno.challenge.R.id.tv_tab_b);


        layoutInterpretation = (LinearLayout) findViewById(R.id.layoutInterpretation);
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the page to call the bridge, and only methods marked
        // @JavascriptInterface are reachable under the name "InBody".
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new AndroidBridge(), "InBody");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // onPageFinished runs on the UI thread, so this Handler posts the close 300 ms
                // later on that same thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommonFc.loadingDialogClose();
                    }
                }, 300);

            }
        });
        // The page is always requested with Language=cn, whatever language the user has chosen.
        webView.loadUrl("https://bodykeyappapi.bravimex.com.cn/Challenge/WebView/InBodyItemHelpView?Language=cn"
        );
    }

    /**
     * Its methods run on a WebView background thread, not the UI thread.
     */
    private class AndroidBridge {
        //和js交互通过InBody.callAndroid接口
        @JavascriptInterface
        public void callAndroid(final String arg) {

            // Any argument without the "Video%" marker is ignored. Otherwise every marker is
            // removed, and the rest is Base64-decoded with the default charset and opened with
            // ACTION_VIEW. Input that is not valid Base64 makes decode throw
            // IllegalArgumentException.
            if (arg.contains("Video%")) {
                Intent out = new Intent(Intent.ACTION_VIEW);
                String url = arg.replace("Video%", "");
                out.setData(Uri.parse(new String(Base64.decode(url, Base64.DEFAULT))));
                mContext.startActivity(out);
            }
        }
    }
}
