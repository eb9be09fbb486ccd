/*
 * Shows a single content item in a WebView, with a header title chosen by its content type.
 * onCreate tracks the screen, then initializeLayout finds the header and web view and enables
 * JavaScript. initialize then reads CONTENTS_TYPE and CONTENTS_ID from the intent that
 * ContentsCenterList builds; it must run second because it writes into both views. A missing or
 * empty id closes the screen; otherwise the item page is loaded from the server, and the base
 * activity's loading dialog is closed shortly after the page finishes.
 */
package com.bravimex.accl.bodykey.ui.contents_center;

import jalveno.base.network.ServerAddress;
import jalveno.challenge.base.activity.BaseActivity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;

public class ContentsCenterView extends BaseActivity {

    private final String CONTENTS_TYPE_USEFUL_INFO = "INFO";
    private final String CONTENTS_TYPE_BEST_PRACTICE = "PRACTICE";
    private final String CONTENTS_TYPE_EVENT = "EVENT";

    private TextView tv_common_ui_header_title;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_contents_center_view);

        try {
            sendActivityTrackEvent(this.getClass().getSimpleName().trim());
        } catch (Exception e) {
            Log.d("", "Exception");
        }

        initializeLayout();
        initialize();
    }

    private void initialize() {

        String contentsType = getIntent().getStringExtra("CONTENTS_TYPE");

        // An unrecognised type leaves whatever title the layout sets.
        if (contentsType.equals("INFO")) {

            tv_common_ui_header_title.setText(jalveno.base.R.string.bodykey_mainmenu_1);
        } else if (contentsType.equals("PRACTICE")) {

            tv_common_ui_header_title.setText(jalveno.base.R.string.bodykey_mainmenu_2);
        } else if (contentsType.equals("EVENT")) {

            tv_common_ui_header_title.setText(jalveno.base.R.string.bodykey_mainmenu_3);
        }

        String contentsId = this.getIntent().getStringExtra("CONTENTS_ID");

        // Without an id there is nothing to load, so the activity finishes without touching the
        // web view.
        if (contentsId == null ||
                contentsId.isEmpty()) {

            finish();
        } else {

            // The id is appended to the query string as given, after the base address that
            // ServerAddress.of returns.
            webView.loadUrl(ServerAddress.of("https://contents.app.example") + "/Challenge/WebView/ContentsCenterView?ContentsID="+contentsId);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeLayout() {

        tv_common_ui_header_title = findViewById(jalveno.base.R.id.tv_common_ui_header_title);

        ImageView btn_common_ui_header_back = findViewById(jalveno.base.R.id.btn_common_ui_header_back);
        btn_common_ui_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        webView = findViewById(jalveno.assesment.R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

                // The dialog is closed 300 ms after onPageFinished rather than at once; each
                // onPageFinished call schedules its own close.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        loadingDialogClose();
                    }
                }, 300);
            }
        });
    }
}
