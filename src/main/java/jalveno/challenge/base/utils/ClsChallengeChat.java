/*
 * Runs one chat room screen: it loads history over HTTP, receives live messages from a SignalR hub
 * and sends new ones through it. The constructor binds a ChatAdapter over mListChat to the list
 * view and queues the connection on a single worker thread; requestGetChatAll fills the same list
 * from the server. Loaded history and incoming hub messages both append to mListChat, scroll to
 * the last row and refresh the count label. Connecting, each send and stopping go through mWorker
 * in order, and once stopSignalClient has run, no further work is queued.
 */
package jalveno.challenge.base.utils;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeChatVO;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClsChallengeChat {
    private String mRoomID = "";
    private String mUID = "";

    private BaseActivity mActivity;
    private ChallengeInfoVO mChallengeInfo;

    ListView listView;
    EditText etSendMessage;
    private ArrayList<ChallengeChatVO> mListChat;
    private ChatAdapter m_chatAdapter;

    private SignalRClient mSignalClient;
    // Connecting, sending and stopping run in turn off the UI thread, so a message or a stop waits
    // until the connection has started.
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();



    /**
     * The list view gets an empty adapter at once, before history or connection arrive.
     */
    public ClsChallengeChat(BaseActivity activity, ChallengeInfoVO challengeInfo, ListView lvChat, EditText etMessage, String strRoomID, String strUID){
        mActivity = activity;
        mChallengeInfo = challengeInfo;
        listView = lvChat;
        etSendMessage = etMessage;

        mRoomID = strRoomID;
        mUID = strUID;

        mListChat = new ArrayList<ChallengeChatVO>();
        m_chatAdapter = new ChatAdapter(mActivity, mListChat, mChallengeInfo);
        listView.setAdapter(m_chatAdapter);


        // Construction starts connecting at once on the worker thread and does not wait for it.
        mSignalClient = new SignalRClient();
        connectionToServer();
    }

    TextView tvChatCount;
    /**
     * Optional label; the count is written immediately and again after each change to the list.
     */
    public void setChatCountTextView(TextView tvCount){
        tvChatCount = tvCount;

        setChatCount();
    }

    /**
     * The count is shown only when there are messages: with 3 rows the label reads "(3)", and with
     * none it is left untouched.
     */
    private void setChatCount(){
        if(tvChatCount != null && m_chatAdapter != null){
            if(m_chatAdapter.getCount() > 0) {
                tvChatCount.setText("(" + m_chatAdapter.getCount() + ")");
            }
        }
    }



    @SuppressLint("HandlerLeak")
    public void requestGetChatAll(){
        // The loading dialog is closed in the handler whether the request succeeds or fails.
        CommonFc.loadingDialogOpen(mActivity);

        JSONObject requestObj = new JSONObject();

        try{
            requestObj.putOpt("RoomID", mRoomID);
        }catch(JSONException e){
            e.printStackTrace();
        }


        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the UI thread, where the reply is then handled.
        ClsMainUrl.GetChatAll(mActivity.mContext, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();

                final InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;
                if(responseCode.isSuccess()){
                    GetChatAllSuccess(responseCode);
                }else{
                    Toast.makeText(mActivity, "Failed to connect to server", Toast.LENGTH_LONG).show();
                }
            }
        }, requestObj);

    }

    /**
     * The body is JSON with IsSuccess, Data as an array in text form, and ErrorMsg; a missing key
     * or bad JSON throws JSONException, which is only printed, so nothing is shown to the user.
     */
    private void GetChatAllSuccess(InbodyResponseCode responseCode){
        StringBuilder responseString = (StringBuilder) responseCode.getData();
        try {
            JSONObject object = new JSONObject(
                    responseString.toString());

            String isSuccess = object.getString("IsSuccess");
            String data = object.getString("Data");
            String errorMsg = object.getString("ErrorMsg");
            CommonFc.log(new Object[]{responseString.toString()});

            // IsSuccess is compared as text, so a JSON boolean true also matches after getString.
            if ("true".equals(isSuccess)) {
                JSONArray jsonArr= new JSONArray(data);

                // Entries are appended to the existing list, so calling requestGetChatAll twice
                // adds the history twice.
                for (int i = 0; i < jsonArr.length(); i++) {
                    Gson gson = new Gson();
                    ChallengeChatVO chatVO = gson.fromJson(jsonArr.get(i).toString(), ChallengeChatVO.class);


                    mListChat.add(chatVO);
                }

                // A new adapter over the same list replaces the old one, and the live message
                // handler notifies whichever adapter the field holds when it runs.
                m_chatAdapter = new ChatAdapter(mActivity, mListChat,mChallengeInfo);
                listView.setAdapter(m_chatAdapter);

                // Scrolls to the last row, position 9 for 10 rows.
                listView.setSelection(m_chatAdapter.getCount()-1);
                setChatCount();

            } else {
                CommonErrorCode.errorPopup(mActivity, errorMsg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The steps must run in this order: build the connection, start it and wait, register the
     * receive handler, then join the room, so messages arriving after the join are caught. Any
     * failure shows a toast on the UI thread and is logged, with no retry.
     */
    private void connectionToServer(){
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String strUID = mUID;
                    String strRoomID = mRoomID;

                    mSignalClient.initialize(strRoomID, strUID);
                    // Blocks the worker until connected, which is why sends queued behind it wait
                    // for the connection.
                    mSignalClient.mConnection.start().get();
                    prepareGetMessage();

                    mSignalClient.JoinChatRoom(strUID, strRoomID);
                } catch (Exception e) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mActivity, "Failed to connect to chat server", Toast.LENGTH_LONG).show();
                        }
                    });
                    Log.d("SignalR", "Failed to connect to server");
                }
            }
        });
    }

    private void prepareGetMessage(){
        // The hub calls back off the UI thread, so each received message is posted to the UI
        // thread before it touches the list.
        mSignalClient.mHub.on("HubMessageReceiver", new SubscriptionHandler1<ChallengeChatVO>() {
            @Override
            public void run(ChallengeChatVO msg) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("SignalR", "RoomID - "+ msg.getRoomID() + ", Message - " + msg.getMessage() + ", MessageSendTime - " + msg.getMessageSendTime() +", UID - "+msg.getUID());


                        try{
                            // The list and adapter change only on the UI thread, as ListView
                            // adapters require.
                            mListChat.add(msg);
                            m_chatAdapter.notifyDataSetChanged();

                            listView.setSelection(m_chatAdapter.getCount()-1);
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }

                        setChatCount();

                    }
                });
            }
        }, ChallengeChatVO.class);
    }

    /**
     * A second call returns at once. The stop is queued behind any pending connect or send, and
     * shutdown then lets queued tasks finish while rejecting new ones; mConnection is null if
     * initialize never ran.
     */
    public void stopSignalClient(){
        if (mWorker.isShutdown()) return;
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                if(mSignalClient.mConnection != null) {
                    mSignalClient.mConnection.stop();
                }
            }
        });
        mWorker.shutdown();
    }

    /**
     * Empty text is ignored. The sender UID comes from the app's user info, not from mUID.
     */
    public View.OnClickListener onClickListenerbtnSendMessage = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String strMessage = etSendMessage.getText().toString();
            if (strMessage.isEmpty()) {
                return;
            }

            ChallengeChatVO sendMesage = new ChallengeChatVO();
            sendMesage.setMessage(strMessage);
            sendMesage.setRoomID(mRoomID);
            sendMesage.setUID(BodykeyChallengeApp.MainData.getUserInfo().getUID());


            // Once the worker is shut down, the message is not sent, yet the field below is still
            // cleared.
            if (mSignalClient != null && !mWorker.isShutdown()) {
                mWorker.execute(new Runnable() {
                    @Override
                    public void run() {
                        // sendMessage blocks on the worker; false puts the text back in the field
                        // and shows a toast on the UI thread.
                        if (!mSignalClient.sendMessage(sendMesage)) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The message goes back in the field, unless another was typed since.
                                    if (etSendMessage.getText().length() == 0) etSendMessage.setText(strMessage);
                                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });
            }

            // The field is cleared at once; a failed send puts the message back.
            etSendMessage.setText("");
        }
    };
}
