/*
 * Runs HTTP POST requests on a worker thread and delivers the result to a caller's Handler as an
 * InbodyResponseCode in Message.obj. byPost rewrites the URL and returns an unstarted
 * RequestThread, and the caller must call start() on it. Its run() checks connectivity, probes a
 * health-check address, opens the POST with a bearer token, writes the body, reads the whole
 * response and reports success or failure. Each handled failure goes through requestFail, which
 * sends the failure message and then releases the streams and connection through
 * clearAllResources. The success path sends its own message and then releases the same resources.
 */
package jalveno.base.network;

import jalveno.base.common.NemoPreferManager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

public class ClsServerRequest {

    /**
     * Timeouts are in milliseconds. A new RequestThread starts with a 10 s connect timeout and a
     * 20 s read timeout.
     */
    public static final int TIME_OUT_10S = 10000;
    public static final int TIME_OUT_20S = 20000;
    public static final int TIME_OUT_1M = 60000;
    public static final int TIME_OUT_10M = 600000;   // 토큰 에러시 10분

    /**
     * The chosen charset is used three times: in the Content-type header, to encode the request
     * body, and to decode the response.
     */
    public static final String CHAR_SET_UTF8 = "UTF-8";
    public static final String CHAR_SET_EUC_KR = "euc-kr";

    public static final String ACCEPT_APPLICATION_XHTML_XML = "application/xhtml+xml";
    public static final String ACCEPT_APPLICATION_JSON = "application/json";
    public static final String ACCEPT_TEXT_HTML = "text/html";
    public static final String ACCEPT_X_X = "*/*";

    public static final String LOGCAT_POST_TAG = "RequestByPost";
    public static final String LOGCAT_GET_TAG = "RequestByGet";

    public ClsServerRequest() {
    }

    /**
     * This is an inner, non-static class, so each instance needs an enclosing ClsServerRequest.
     * Its fields are protected so that the anonymous subclass in byPost can fill them while run()
     * executes.
     */
    public class RequestThread extends Thread {
        private String charSet;
        private int timeOut;
        private int readTimeOut;
        private String accept;
        protected Handler mHandler = null;

        protected String mUrlAddress = "";
        protected URL mUrl = null;
        protected HttpURLConnection mHttpURLConnection = null;
        protected OutputStream mOutputStream = null;
        protected OutputStreamWriter mOutputStreamWriter = null;
        protected BufferedWriter mBufferedWriter = null;
        protected InputStreamReader mInputStreamReader = null;
        protected InputStream mInputStream = null;
        protected BufferedReader mBufferedReader = null;
        protected StringBuilder mResponseStringBuilder = null;
        protected Message mMessage = null;

        protected InbodyResponseCode mInbodyResponseCode = null;
        protected long mRequestStartTime = 0;
        protected long mRequestEndTime = 0;
        protected long mRequestDelayTime = 0;
        protected int mResponseCode = -1;

        public RequestThread() {
            this.charSet = CHAR_SET_UTF8;
            this.timeOut = TIME_OUT_10S;
            this.readTimeOut = TIME_OUT_20S;
            this.accept = ACCEPT_APPLICATION_JSON;
        }

        public String getCharSet() {
            return charSet;
        }

        public void setCharSet(String charSet) {
            this.charSet = charSet;
        }

        public int getTimeOut() {
            return timeOut;
        }

        public int getReadTimeOut() {
            return readTimeOut;
        }

        /**
         * This changes only the POST's connect timeout. The read timeout has no setter, and the
         * health-check probe always uses a fixed 5 s connect timeout.
         */
        public void setTimeOut(int timeOut) {
            this.timeOut = timeOut;
        }

        public String getAccept() {
            return accept;
        }

        public void setAccept(String accept) {
            this.accept = accept;
        }

        /**
         * Reuses the response object and Message, or creates them if missing, and marks the result
         * failed with the exception's text as the error message. It sends the message when a
         * handler is set and then closes everything, so callers only need to return afterwards.
         */
        protected void requestFail(Exception e) {
            if (mInbodyResponseCode == null) {
                mInbodyResponseCode = new InbodyResponseCode();
            }
            mInbodyResponseCode.setErrorMsg(e.toString());
            mInbodyResponseCode.setSuccess(false);
            mInbodyResponseCode.setData(null);
            mInbodyResponseCode.setToken(null);

            if (mMessage == null) {
                mMessage = new Message();
            }
            mMessage.obj = mInbodyResponseCode;

            if (mHandler != null) {
                mHandler.sendMessage(mMessage);
            }
            clearAllResources();
        }

        /**
         * Closes the writer side from the buffered writer down to the raw stream, then the reader
         * side the same way, and disconnects last. Each close has its own try, so one failure does
         * not stop the others. A field is set to null only when its close succeeded.
         */
        protected void clearAllResources() {
            try {
                if (mBufferedWriter != null) {
                    mBufferedWriter.close();
                }
                mBufferedWriter = null;
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (mOutputStreamWriter != null) {
                    mOutputStreamWriter.close();
                }
                mOutputStreamWriter = null;
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (mOutputStream != null) {
                    mOutputStream.close();
                }
                mOutputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (mBufferedReader != null) {
                    mBufferedReader.close();
                }
                mBufferedReader = null;
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (mInputStreamReader != null) {
                    mInputStreamReader.close();
                }
                mInputStreamReader = null;
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (mInputStream != null) {
                    mInputStream.close();
                }
                mInputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (mHttpURLConnection != null) {
                    mHttpURLConnection.disconnect();
                }
                mHttpURLConnection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public RequestThread byPost(final Context context, final Handler handler, String urlAddress_, final StringBuilder paramStringBuilder) {
        // Appends T to each listed path segment. For example, .../UserService/Login becomes
        // .../UserServiceT/Login and .../main/x becomes .../mainT/x, while a URL without these
        // segments passes through unchanged. "/User/" is replaced last and cannot match the longer
        // segments already rewritten.
        final String urlAddress = urlAddress_.replace("/UserService/", "/UserServiceT/").replace("/External_Interface_Service/", "/External_Interface_ServiceT/").replace("/ChallengeService/", "/ChallengeServiceT/")
                .replace("/JalveNo_Interface_Service/", "/JalveNo_Interface_ServiceT/").replace("/Team/", "/TeamT/").replace("/UserProfile/", "/UserProfileT/")
                .replace("/main/", "/mainT/").replace("/MainService/", "/MainServiceT/").replace("/Activity_Interface_Service/", "/Activity_Interface_ServiceT/")
                .replace("/Food_Interface_Service/", "/Food_Interface_ServiceT/").replace("/Exe_Interface_Service/", "/Exe_Interface_ServiceT/").replace("/Report_Interface_Service/", "/Report_Interface_ServiceT/")
                .replace("/EasyTrainning/", "/EasyTrainningT/").replace("/CardioFit/", "/CardioFitT/").replace("/Sleep_Interface_Service/", "/Sleep_Interface_ServiceT/").replace("/User/", "/UserT/");
        // The handler, URL and parameters are captured here and copied into the thread's fields
        // only when run() begins.
        return new RequestThread() {
            @Override
            public void run() {
                mHandler = handler;
                mUrlAddress = urlAddress;
                mMessage = new Message();
                mInbodyResponseCode = new InbodyResponseCode();
                mInbodyResponseCode.setApiURL(urlAddress);
                mInbodyResponseCode.setParam(paramStringBuilder.toString());
                // The start time feeds mRequestDelayTime, which is measured only up to opening the
                // response stream, not to the end of reading the body.
                mRequestStartTime = Calendar.getInstance().getTimeInMillis();
                if (ClsNetworkCheck.isConnectable(context)) {

                    HttpURLConnection connection = null;

                    try {
                        //연결을 하기 전 서버가 응답하는지 체크 한다.
                        //응답이 없을 때는 "internet error" 메시지로 실패시킨다.
                        String checkServerAddress = ServerAddress.of("https://healthcheck.example");

                        // The probe is a plain GET with a 5 s connect timeout and the shared read
                        // timeout. Any status other than 200, or any exception, fails the request
                        // before the real POST is opened. The finally block disconnects the probe
                        // connection on every path.
                        connection = (HttpURLConnection) (new URL(checkServerAddress)).openConnection();
                        connection.setRequestProperty("User-Agent", "Android");
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(getReadTimeOut());
                        connection.connect();

                        //checkUrl 응답 실패시
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            requestFail(new Exception("internet error"));
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        requestFail(e);
                        return;
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }

                    try {
                        mUrl = new URL(mUrlAddress);
                        mHttpURLConnection = (HttpURLConnection) mUrl.openConnection();
                        mHttpURLConnection.setDoInput(true);//응답 수신 가능하게 만들기
                        mHttpURLConnection.setDoOutput(true);//요청 본문 전송 가능하게 만들기
                        mHttpURLConnection.setUseCaches(true);
                        mHttpURLConnection.setConnectTimeout(getTimeOut());
                        mHttpURLConnection.setReadTimeout(getReadTimeOut());
                        mHttpURLConnection.setAllowUserInteraction(true);
                        mHttpURLConnection.setRequestMethod("POST");//POST형식으로 리퀘스트한다.
                        // The token is read from preferences when the thread runs, not when byPost
                        // is called.
                        mHttpURLConnection.setRequestProperty("Authorization", "Bearer " + NemoPreferManager.getToken(context));
                        mHttpURLConnection.setRequestProperty("Content-type", "application/json; charset=" + getCharSet());
                        mHttpURLConnection.setRequestProperty("Accept", getAccept());

                    } catch (MalformedURLException e) {
                        requestFail(e);
                        return;
                    } catch (IOException e) {
                        requestFail(e);
                        return;
                    }

                    Log.i(LOGCAT_POST_TAG, "mHttpURLConnection 설정완료 " + "POST: " + mUrlAddress);

                    try {
                        // getOutputStream opens the connection, so connect errors and connect
                        // timeouts surface here as IOException.
                        mOutputStream = mHttpURLConnection.getOutputStream();
                    } catch (IOException e) {
                        requestFail(e);
                        return;
                    }

                    try {
                        mOutputStreamWriter = new java.io.OutputStreamWriter(mOutputStream, getCharSet());
                    } catch (UnsupportedEncodingException e) {
                        requestFail(e);
                        return;
                    }

                    mBufferedWriter = new BufferedWriter(mOutputStreamWriter);

                    try {
                        mBufferedWriter.write(paramStringBuilder.toString());//요청 파라미터 전송
                    } catch (IOException e) {
                        requestFail(e);
                        return;
                    }

                    try {
                        // The BufferedWriter is not closed before the response is read, so this
                        // flush is what pushes the buffered body out to the server.
                        mBufferedWriter.flush();
                    } catch (IOException e) {
                        requestFail(e);
                        return;
                    }

                    try {
                        mResponseCode = mHttpURLConnection.getResponseCode();
                        // After the local broadcast, this worker thread sleeps for TIME_OUT_10M
                        // before it continues to read the response, and the caller's handler gets
                        // nothing during that wait.
                        if (mResponseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {    // 토큰 만료
                            // 토큰 만료 처리
                            Intent intent = new Intent("mBroadcastTokenExpired");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                            try {
                                Thread.sleep(TIME_OUT_10M);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (IOException e) {
                        requestFail(e);
                        return;
                    }

                    try {
                        // For error statuses such as 401 or 500, HttpURLConnection throws here.
                        // Those responses therefore end in requestFail with the exception text and
                        // never reach the non-200 branch below.
                        mInputStream = mHttpURLConnection.getInputStream();//응답 수신
                    } catch (IOException e) {
                        requestFail(e);
                        return;
                    }

                    try {
                        mInputStreamReader = new java.io.InputStreamReader(mInputStream, getCharSet());
                    } catch (UnsupportedEncodingException e) {
                        requestFail(e);
                        return;
                    }

                    mRequestEndTime = Calendar.getInstance().getTimeInMillis();
                    mRequestDelayTime = mRequestEndTime - mRequestStartTime;

                    mBufferedReader = new BufferedReader(mInputStreamReader);//버퍼드리더로 응답을 읽는다.
                    mResponseStringBuilder = new StringBuilder();

                    try {
                        String line = null;
                        // readLine drops line terminators, so a multi-line response is joined
                        // without newlines.
                        while ((line = mBufferedReader.readLine()) != null) {
                            mResponseStringBuilder.append(line);
                        }
                    } catch (IOException e) {
                        requestFail(e);
                        return;
                    }
                    Log.i(LOGCAT_POST_TAG, "Response : " + urlAddress + "\n" + mResponseStringBuilder);

                    // The else branch handles a status other than 200 that still yields an input
                    // stream, such as another 2xx code. In that case the body text becomes the
                    // error message and the data is null.
                    if (mResponseCode == HttpURLConnection.HTTP_OK) {
                        mInbodyResponseCode.setData(mResponseStringBuilder);
                        mInbodyResponseCode.setSuccess(true);
                        mInbodyResponseCode.setErrorMsg(null);
                        mInbodyResponseCode.setToken(null);

                    } else {
                        Log.e("LOGCAT_POST_TAG", "SERVER ResponseCode : " + mResponseCode);
                        mInbodyResponseCode.setData(null);
                        mInbodyResponseCode.setSuccess(false);
                        mInbodyResponseCode.setErrorMsg(mResponseStringBuilder.toString());
                        mInbodyResponseCode.setToken(null);
                    }

                    mMessage.obj = mInbodyResponseCode;
                    // This captured handler is the same object stored in mHandler, so a null
                    // handler means the result is silently dropped.
                    if (handler != null) {
                        handler.sendMessage(mMessage);
                    }

                    // Resources are released only after the message has been sent. The response
                    // StringBuilder is not among them, so the data handed to the caller stays
                    // readable.
                    clearAllResources();

                } else {
                    requestFail(new Exception("internet error"));
                }
            }
        };
    }
}
