/*
 * Activity that shows the selected member's recommended diet in four sections, keyed by the
 * meal-time codes B, N, D and S, together with an editable comment. onCreate builds the views and
 * adapters, registers a local broadcast receiver and fetches the data for NemoPreferManager's
 * selected UID. The JSON reply is parsed into RecommendedCommentModel, split by MealTime into four
 * lists, and each list is shown in its own RecyclerView, which is hidden when its list is empty.
 * An add icon sends a local broadcast carrying the section's code, whether that section has food
 * and today's date; an incoming "mBroadcastRecommendedDiet" broadcast fetches and binds everything
 * again. Leaving the screen saves the comment first when it has changed.
 */
package com.bravimex.accl.bodykey.ui.my_member_recommended_diet;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.ImageUtils;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey.ui.my_member_recommended_diet.RecommendedCommentModel.FoodList;
import com.bravimex.accl.bodykey2019.R;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class RecommendedDiet extends BaseActivity {
    /**
     * Intent extra key; its value is only passed to AppTracking as the last argument in
     * initialize.
     */
    public static final String NICK_NAME = "NICK_NAME";

    private ConstraintLayout layoutSharePage;

    private EditText etComment;

    /**
     * Comment as last loaded from the server, null until a load succeeds; checkComment compares
     * the edit text against it to decide whether a save is needed.
     */
    private String mComment;

    /**
     * The suffixes B, L, D and S index four parallel sets of view, list and adapter; note that the
     * L set holds items with MealTime "N".
     */
    private RecyclerView recyclerViewB, recyclerViewL, recyclerViewD, recyclerViewS;
    private ArrayList<FoodList> mListB, mListL, mListD, mListS;
    private RecommendedDietAdapter mAdapterB, mAdapterL, mAdapterD, mAdapterS;

    private ImageView imgAddB, imgAddL, imgAddD, imgAddS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_member_recommended_diet);

        // Views and adapters must exist before the request is sent, because its reply is bound
        // through etComment and the four adapters.
        initLayout();
        initialize();

        requestGetRecommendedComment();
    }

    private void initialize() {
        // Paired with the unregister call in onDestroy.
        registerBroadcast();

        AppTracking.track(mContext, "我的会员饮食建议", "页面浏览", "我的会员", getIntent().getStringExtra(NICK_NAME));
    }

    private void initLayout() {
        // 제목
        TextView tvTitle = findViewById(jalveno.base.R.id.tv_common_ui_header_title);
        tvTitle.setText(jalveno.base.R.string.my_member_list_9);

        ImageView btnBack = findViewById(jalveno.base.R.id.btn_common_ui_header_back);
        // The header back button takes the same save-or-finish path as the system back key.
        btnBack.setOnClickListener(view -> checkComment());

        layoutSharePage = findViewById(R.id.layoutSharePage);

        ConstraintLayout layoutComment = findViewById(R.id.layoutComment);
        layoutComment.setOnClickListener(view -> etComment.requestFocus());
        etComment = findViewById(R.id.etComment);
        Button btnShare = findViewById(jalveno.bodykey.R.id.btnShare);
        btnShare.setOnClickListener(view -> shareRecommendedDiet());

        imgAddB = findViewById(R.id.imgAddB);
        imgAddL = findViewById(R.id.imgAddL);
        imgAddD = findViewById(R.id.imgAddD);
        imgAddS = findViewById(R.id.imgAddS);

        imgAddB.setOnClickListener(view -> onClickAdd(view));
        imgAddL.setOnClickListener(view -> onClickAdd(view));
        imgAddD.setOnClickListener(view -> onClickAdd(view));
        imgAddS.setOnClickListener(view -> onClickAdd(view));

        initRecyclerView();
    }

    /**
     * Hides the four add icons, passes layoutSharePage to ImageUtils.shareViewWithSns, then makes
     * the icons visible again once that call returns.
     */
    private void shareRecommendedDiet() {
        imgAddB.setVisibility(View.GONE);
        imgAddL.setVisibility(View.GONE);
        imgAddD.setVisibility(View.GONE);
        imgAddS.setVisibility(View.GONE);

        ImageUtils.shareViewWithSns(mContext, layoutSharePage);

        imgAddB.setVisibility(View.VISIBLE);
        imgAddL.setVisibility(View.VISIBLE);
        imgAddD.setVisibility(View.VISIBLE);
        imgAddS.setVisibility(View.VISIBLE);
    }

    /**
     * A null mComment counts as empty, so a screen that never loaded and still has an empty field
     * finishes at once. A changed comment is sent to the server, and the activity finishes only
     * after the server reports success.
     */
    private void checkComment() {
        String newComment = etComment.getText().toString();
        if(!(mComment == null ? "" : mComment).equals(newComment)) requestSetRecommendedComment(newComment);
        else finish();
    }

    private void initRecyclerView() {
        recyclerViewB = findViewById(R.id.recyclerViewB);
        recyclerViewL = findViewById(R.id.recyclerViewL);
        recyclerViewD = findViewById(R.id.recyclerViewD);
        recyclerViewS = findViewById(R.id.recyclerViewS);

        // Each RecyclerView gets its own LinearLayoutManager, because one LayoutManager instance
        // cannot be attached to two RecyclerViews.
        LinearLayoutManager llm = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerViewB.setLayoutManager(llm);
        LinearLayoutManager llm2 = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerViewL.setLayoutManager(llm2);
        LinearLayoutManager llm3 = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerViewD.setLayoutManager(llm3);
        LinearLayoutManager llm4 = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerViewS.setLayoutManager(llm4);

        // Start empty so the adapters have lists before any data arrives; bindingData later
        // replaces these list objects.
        mListB = new ArrayList<>();
        mListL = new ArrayList<>();
        mListD = new ArrayList<>();
        mListS = new ArrayList<>();

        mAdapterB = new RecommendedDietAdapter(mContext, mListB);
        mAdapterL = new RecommendedDietAdapter(mContext, mListL);
        mAdapterD = new RecommendedDietAdapter(mContext, mListD);
        mAdapterS = new RecommendedDietAdapter(mContext, mListS);


        recyclerViewB.setAdapter(mAdapterB);
        recyclerViewL.setAdapter(mAdapterL);
        recyclerViewD.setAdapter(mAdapterD);
        recyclerViewS.setAdapter(mAdapterS);
    }

    /**
     * Maps the tapped icon to its meal-time code. imgAddL sends "N", matching how bindingData
     * routes "N" items into mListL. If the id matches no icon, the code stays "" and hasFood stays
     * false.
     */
    private void onClickAdd(View v) {
        String foodTime = "";
        boolean hasFood = false;

        if (v.getId() == R.id.imgAddB) {
            foodTime = "B";
            // Reflects the list from the most recent bindingData, so it is false until a load has
            // filled that section.
            hasFood = (mListB.size() != 0) ;
        } else if (v.getId() == R.id.imgAddL) {
            foodTime = "N";
            hasFood = (mListL.size() != 0) ;
        } else if (v.getId() == R.id.imgAddD) {
            foodTime = "D";
            hasFood = (mListD.size() != 0) ;
        } else if (v.getId() == R.id.imgAddS) {
            foodTime = "S";
            hasFood = (mListS.size() != 0) ;
        }

        Intent intent = new Intent("mBroadcastRecommendedFood");
        intent.putExtra("FOOD_TIME", foodTime);
        intent.putExtra("EXIST_FOOD", hasFood);

        // Four-digit year, two-digit month and day joined by dots, from the device clock in the
        // default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd");
        String date = df.format(Calendar.getInstance().getTime());

        intent.putExtra("ATTEND_DATE", date);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Builds four new lists on each load rather than clearing the old ones, then hands them to the
     * adapters through setListData. Items whose MealTime is not B, N, D or S are dropped. For
     * example, codes [B, N, X, B] give mListB two items, mListL one item, and the X item goes
     * nowhere.
     */
    private void bindingData(RecommendedCommentModel model) {
        etComment.setText(model.Comment);
        mComment = model.Comment;

        mListB = new ArrayList<>();
        mListL = new ArrayList<>();
        mListD = new ArrayList<>();
        mListS = new ArrayList<>();
        for (int i = 0; i < model.FoodList.size(); i++) {
            FoodList item = model.FoodList.get(i);
            if (item.MealTime.equals("B")) mListB.add(item);
            else if (item.MealTime.equals("N")) mListL.add(item);
            else if (item.MealTime.equals("D")) mListD.add(item);
            else if (item.MealTime.equals("S")) mListS.add(item);
        }

        setListData(recyclerViewB, mAdapterB, mListB);
        setListData(recyclerViewL, mAdapterL, mListL);
        setListData(recyclerViewD, mAdapterD, mListD);
        setListData(recyclerViewS, mAdapterS, mListS);

    }

    /**
     * A non-empty list replaces the adapter's data, shows the view and refreshes it. An empty list
     * only hides the view and leaves the adapter's data untouched.
     */
    private void setListData(RecyclerView recyclerView, RecommendedDietAdapter adapter, ArrayList<FoodList> list) {
        if (list.size() != 0) {
            adapter.updateData(list);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * On any touch-down while the comment field has focus, the keyboard is hidden and focus is
     * cleared. The event is still passed on to super, so the touched view handles it as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            if (etComment.isFocused() && event.getAction() == MotionEvent.ACTION_DOWN) {
                inputMethodManager.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
                etComment.clearFocus();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * super is not called, so the activity closes only through checkComment, which may first wait
     * for a save.
     */
    @Override
    public void onBackPressed() {
        checkComment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastRecommendedDiet);
    }

    /**
     * Shows the loading dialog, which the Handler closes before anything else. A transport failure
     * shows a toast. If the reply's IsSuccess is not "true", ErrorMsg is shown in a popup. The
     * Handler is created on the calling thread, which is the main thread from both onCreate and
     * onReceive.
     */
    @SuppressLint("HandlerLeak")
    private void requestGetRecommendedComment() {
        CommonFc.loadingDialogOpen(mContext);

        ClsMainUrl.getRecommendedComment(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                boolean success = response.isSuccess();

                if (success) requestSuccess(response);
                else Toast.makeText(mContext, mContext.getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
            }

            private void requestSuccess(InbodyResponseCode response) {
                // The response payload is expected to be the raw reply text held in a
                // StringBuilder.
                StringBuilder json = (StringBuilder) response.getData();

                try {
                    JSONObject jsonObject = new JSONObject(json.toString());
                    // getString throws when any of the three keys is missing, even on success; the
                    // catch below then only logs, and nothing is bound.
                    String issuccess = jsonObject.getString("IsSuccess");
                    String data = jsonObject.getString("Data");
                    String error = jsonObject.getString("ErrorMsg");
                    if ("true".equals(issuccess)) {
                        // Data comes back from getString as JSON text, which Gson maps onto the
                        // model; a null model leaves the screen unchanged.
                        RecommendedCommentModel model = new Gson().fromJson(data, RecommendedCommentModel.class);
                        if(model != null) bindingData(model);
                    } else {
                        CommonErrorCode.errorPopup(mContext, error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, NemoPreferManager.getSelectedUID(mContext));
    }

    /**
     * Sends the selected UID and the new comment. On failure of any kind the activity stays open,
     * so the user can retry by pressing back again.
     */
    @SuppressLint("HandlerLeak")
    private void requestSetRecommendedComment(String newComment) {
        CommonFc.loadingDialogOpen(mContext);

        ClsMainUrl.setRecommendedComment(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                boolean success = response.isSuccess();

                if (success) requestSuccess(response);
                else Toast.makeText(mContext, mContext.getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
            }

            private void requestSuccess(InbodyResponseCode response) {
                StringBuilder json = (StringBuilder) response.getData();

                try {
                    JSONObject jsonObject = new JSONObject(json.toString());
                    String issuccess = jsonObject.getString("IsSuccess");
                    // The value is discarded, but the call still requires the key, because a
                    // missing Data throws into the catch and prevents finish.
                    jsonObject.getString("Data");
                    String error = jsonObject.getString("ErrorMsg");
                    if ("true".equals(issuccess)) {
                        finish();
                    } else {
                        CommonErrorCode.errorPopup(mContext, error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, NemoPreferManager.getSelectedUID(mContext), newComment);
    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("mBroadcastRecommendedDiet");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastRecommendedDiet, filter);
    }

    /**
     * Any "mBroadcastRecommendedDiet" broadcast reloads the whole screen from the server and
     * rebinds all four sections.
     */
    private final BroadcastReceiver mBroadcastRecommendedDiet = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("mBroadcastRecommendedDiet".equals(intent.getAction())) requestGetRecommendedComment();
        }
    };

}
