/*
 * Lists challenge notices fetched from the server, filtered by a type picked in a spinner, and
 * lets the user act on them or delete them. Each spinner selection maps its position to a code
 * string and sends it as NoticeType. A successful reply has its JSON Data array parsed into a
 * fresh NotificationAdapter. Tapping a row either hands a MODE extra back to the calling activity
 * and finishes, or opens the notice's link. The adapter requests deletion through
 * DeleteNoticeData, and the row is removed by notice ID once the server confirms.
 */
package com.bravimex.accl.bodykey.ui.notification;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.interfaces.ChallengeNoticeVO;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.bodykey.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

public class Notification extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the notices parsed from the last successful list reply. The adapter is given this same
     * list, so row positions index into it and removals made by the adapter show up here too.
     */
    private ArrayList<ChallengeNoticeVO> notificationData;
    private NotificationAdapter notiAdapter;
    /**
     * Server notice-type codes from a string array resource, indexed by spinner position, so the
     * array has to line up entry for entry with the spinner's items.
     */
    private String[] notificationCode;

    private ListView notiList;

    private Spinner spNotificationType;
    /**
     * Type code sent as NoticeType; it starts as ALL and is overwritten on each spinner selection.
     */
    private String selectType = "ALL";
    private TextView tvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_notification_notification);
        setTitle();
        setLayout();
        init();
        //Zhuge
        AppTracking.track(mContext, "通知", "页面浏览", "挑战赛组队", "通知");
    }

    private void setLayout() {
        notiList = (ListView)findViewById(R.id.lv_challenge_ui_notification_list);
        tvNoData = (TextView)findViewById(R.id.tvNoData);

        // While there is no adapter, or the list is empty, the list view hides itself and shows
        // tvNoData instead.
        notiList.setEmptyView(tvNoData);

        spNotificationType = (Spinner)findViewById(R.id.spNotificationType);
        // Selecting a type (including the initial selection) reloads the list
        spNotificationType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                selectType = notificationCode[position];
                getNotificationData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button btn_show_more = (Button)findViewById(R.id.btn_challenge_ui_notification_show_more);
        btn_show_more.setOnClickListener(this);
    }


    private void init() {

        notificationCode = getResources().getStringArray(jalveno.base.R.array.notification_code_array);
    }

    @SuppressLint("HandlerLeak")
    private void getNotificationData() {
        // Reset before the request so the previous type's notices are not kept; the field is
        // replaced again when the reply is parsed.
        notificationData = new ArrayList<ChallengeNoticeVO>();

        CommonFc.loadingDialogOpen(mContext);
        JSONObject params = new JSONObject();

        try {
            params.putOpt("NoticeType", selectType);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The handler gets the request result in msg.obj. The loading dialog is closed whatever
        // the outcome, but only a successful transport result is parsed; a failed one is dropped
        // with no message.
        ClsMainUrl.GetNoticeList(mContext, new Handler() {
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode object = (InbodyResponseCode) msg.obj;

                if (object.isSuccess()) {
                    NotificationResponseSuccess(object);
                }
            }
        },params);
    }

    private void NotificationResponseSuccess(final InbodyResponseCode object) {
        StringBuilder sb = (StringBuilder) object.getData();
        try {
            // The body is expected to be a JSON object with IsSuccess, Data and ErrorMsg.
            // getString throws if any key is missing, which lands in the catch and leaves the list
            // as it was.
            JSONObject jsonObject = new JSONObject(sb.toString());

            final String isSuccess = jsonObject.getString("IsSuccess");
            final String data = jsonObject.getString("Data");
            final String errMsg = jsonObject.getString("ErrorMsg");

            CommonFc.log("@@ mChllengeInfo : \n" + data.toString());

            // IsSuccess is compared as the text true, so any other value shows ErrorMsg in a popup
            // instead.
            if ("true".equals(isSuccess)) {

                notificationData = new Gson().fromJson(data, new TypeToken<ArrayList<ChallengeNoticeVO>>() {
                }.getType());

                // A new adapter is created for each reply, so deletions always act on the list
                // from the most recent load.
                notiAdapter = new NotificationAdapter(mContext);

                notiList.setAdapter(notiAdapter);
                notiAdapter.setData(notificationData);

                // The click listener reads the notificationData field at click time, so it follows
                // whichever list the latest reply stored.
                notiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ChallengeNoticeVO tmpData = notificationData.get(position);

                        // Community, group and one-to-one notices send their own type back as MODE
                        // to the calling screen and close this one.
                        if("COMMUNITY".equals(tmpData.getNoticeType())
                                ||"GROUP".equals(tmpData.getNoticeType())
                                ||"ONE".equals(tmpData.getNoticeType()) ){
                           Intent intent = new Intent();
                            intent.putExtra("MODE", tmpData.getNoticeType());
                            setResult(RESULT_OK, intent);
                            finish();
                        }else if("TEAM".equals(tmpData.getNoticeType())
                                ||"CITY".equals(tmpData.getNoticeType()) ){
                            // Team and city notices are handled the same way, returning their type
                            // as MODE.
                            Intent intent = new Intent();
                            intent.putExtra("MODE", tmpData.getNoticeType());
                            setResult(RESULT_OK, intent);
                            finish();
                        }else{
                            // Notices of any other type act on their link. An empty link does
                            // nothing, PHOTO returns MODE SINGLE, and any other value is opened as
                            // a URI with ACTION_VIEW.
                            if(!"".equals(tmpData.getLink())){
                                if("PHOTO".equals(tmpData.getLink())){
                                    Intent intent = new Intent();
                                    intent.putExtra("MODE", "SINGLE");
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }else{
                                    // If no viewer can be started for the link, or a null link
                                    // reaches Uri.parse, the exception is caught and only printed.
                                    try {
                                        CommonFc.log("Notification URL : " + tmpData.getLink());
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tmpData.getLink()));
                                        startActivity(intent);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });
            } else {
                CommonErrorCode.errorPopup(mContext, errMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public so the adapter's delete button can call it. It sends the notice ID to the server and
     * removes that row from the adapter only when both the transport and the JSON reply succeed.
     */
    @SuppressLint("HandlerLeak")
    public void DeleteNoticeData(final String notiID) {
        loadingDialogOpen();
        ClsMainUrl.DeleteNotice(mContext, new Handler() {
            public void handleMessage(Message msg) {
                loadingDialogClose();
                InbodyResponseCode object = (InbodyResponseCode) msg.obj;

                if (object.isSuccess()) {
                    DeleteNoticeResponseSuccess(object, notiID);
                }
            }
        }, notiID);
    }

    private void DeleteNoticeResponseSuccess(final InbodyResponseCode object, final String notiId) {
        StringBuilder sb = (StringBuilder) object.getData();
        try {
            JSONObject jsonObject = new JSONObject(sb.toString());

            final String isSuccess = jsonObject.getString("IsSuccess");
            // Data is read only so that a reply without it throws and skips the removal; its value
            // is not used.
            jsonObject.getString("Data");
            final String errMsg = jsonObject.getString("ErrorMsg");

            if ("true".equals(isSuccess)) {

                // Removes by ID rather than position, so the right row is found even if the list
                // shifted after the button was bound.
                notiAdapter.setDelete(notiId);

            } else {
                CommonErrorCode.errorPopup(mContext, errMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Finishes when the clicked view is the common header back button; clicks from any other
        // view routed here have no effect.
        if (v.getId() == jalveno.base.R.id.btn_common_ui_header_back) {
            finish();
        }
    }


}
