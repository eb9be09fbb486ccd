/*
 * Shows one photo full screen, with its period as the title and a watermark chosen by country
 * code, all taken from the launching intent. The same image URL is loaded into two PhotoViews. A
 * layout listener then keeps only one of them visible: the scrolling one if it has grown taller,
 * otherwise the fixed one. The close button finishes the activity.
 */
package jalveno.challenge.ui.rank;

import jalveno.base.common.Util;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.common.Common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

@SuppressLint("AppCompatCustomView")
public class ChallengeProfilePhotoView extends BaseActivity {
    private ImageButton btnPhotoViewClose;
    private TextView tvTitle;
    /**
     * Fixed-size viewer. It stays visible while the image fits, that is, while the scrolling
     * viewer is no taller than this one.
     */
    private PhotoView imgContentView;
    /**
     * Viewer inside a scrolling container, shown only when its measured height exceeds the fixed
     * viewer's height.
     */
    private PhotoView imgScrollContentView;
    private ImageView imgWaterMark;

    private String mImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_profile_photoview);

        this.initLayout();

        // Intent extras are read after initLayout so the views exist before they are filled. Each
        // getStringExtra returns null when that key was not sent.
        mImageUrl = getIntent().getStringExtra("IMAGE");
        String period = getIntent().getStringExtra("PERIOD");
        String userCountryCode = getIntent().getStringExtra("COUNTRY_CODE");

        // A null or empty country code falls back to the fixed code "OT", so a watermark is always
        // set.
        if (userCountryCode != null && !userCountryCode.isEmpty()) {
            imgWaterMark.setImageDrawable(Common.getWaterMarkImage(mContext, userCountryCode, false));
        } else {
            imgWaterMark.setImageDrawable(Common.getWaterMarkImage(mContext, "OT", false));
        }

        tvTitle.setText(period);

        // Both viewers receive the same URL so either can be shown later. With a null or empty URL
        // nothing is loaded and both stay blank.
        if(mImageUrl != null && !mImageUrl.isEmpty()){
            Util.setDownloadImg2(mContext, mImageUrl, imgContentView, 0);
            Util.setDownloadImg2(mContext, mImageUrl, imgScrollContentView, 0);
        }

        // The listener is never removed, so checkImageSize runs on every layout pass of the fixed
        // viewer, including the passes after the downloaded image changes the view heights.
        imgContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkImageSize();
            }
        });

        // A failure while sending the screen-tracking event is logged and swallowed, so the photo
        // screen still opens.
        try {
            sendActivityTrackEvent(this.getClass().getSimpleName().trim());
        } catch (Exception ex) {
            Log.d("", "Exception");
        }
    }

    private void initLayout() {
        this.btnPhotoViewClose = (ImageButton)findViewById(R.id.btnPhotoViewClose);
        this.btnPhotoViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        this.tvTitle = (TextView)findViewById(R.id.tvTitle);
        this.imgContentView = (PhotoView)findViewById(R.id.imgContentView);
        this.imgScrollContentView = (PhotoView)findViewById(R.id.imgScrollContentView);
        this.imgWaterMark = (ImageView)findViewById(R.id.imgWaterMark);
    }

    /**
     * Compares current heights and shows exactly one viewer. For example, a scroll height of 2400
     * against 1800 shows the scrolling viewer. Equal heights, such as 1800 and 1800, keep the
     * fixed viewer.
     */
    private void checkImageSize() {
        int h1 = imgScrollContentView.getHeight();
        int h2 = imgContentView.getHeight();

        if(h1 > h2) {
            this.imgScrollContentView.setVisibility(View.VISIBLE);
            this.imgContentView.setVisibility(View.GONE);
        } else {
            this.imgScrollContentView.setVisibility(View.GONE);
            this.imgContentView.setVisibility(View.VISIBLE);
        }
    }
}
