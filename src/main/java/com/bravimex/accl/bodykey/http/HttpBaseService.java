/*
 * Builds Retrofit service implementations on OkHttp clients whose interceptors rewrite each
 * outgoing request body and inspect each successful response. The untyped variant trusts only one
 * bundled certificate and wraps the form fields as a JSON string under a single param field. The
 * typed variant, used by Http, sends the fields as a JSON body with a bearer token, or drops the
 * body for GET. Both place DecryptionInterceptor after the rewriting one; it reads the response
 * text, turns line-break escapes in HTML into tags, and raises logout or expire events for result
 * codes 902 and 903.
 */
package com.bravimex.accl.bodykey.http;

import jalveno.base.R;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;

import android.content.Context;

import jalveno.challenge.challenge.BodykeyChallengeApp;
import com.bravimex.accl.bodykey.base.BaseConst;

import events.CommonEvent;
import events.LocalEventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpBaseService {
    /**
     * Name of the only form field the untyped client sends; its value is the whole request as one
     * JSON string.
     */
    public static final String POST_PARAM = "param";
    /**
     * Content type of the rebuilt form body in the untyped client.
     */
    public static final String TYPE_SUBTYPE = "application/x-www-form-urlencoded;charset=UTF-8";
    /**
     * Charset given to URLDecoder for every key and value.
     */
    public static final String CHARSET_NAME = "utf-8";
    /**
     * In seconds, and used for both the read and the connect timeout in both clients.
     */
    private static final long CONNECT_TIMEOUT = 30;

    /**
     * Only GET is tested by the typed client, so every other value, PUT, DELETE and UPDATE
     * included, sends a JSON POST.
     */
    public enum TYPE {
        GET, POST, PUT, DELETE, UPDATE
    }

    /**
     * Builds a fresh client and service on each call, with BaseConst.URL_HOST as the base URL.
     * Trust comes from getSSLConfig using the context held in BodykeyChallengeApp, so that context
     * must be set before this runs.
     */
    public static Object retrofit(final Class<?> cls) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Logging is off for this client, as it is for the typed client.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient client = null;
        try {
            // Application interceptors run in the order added: the form rewrite handles the
            // request first, and DecryptionInterceptor, next in the chain, sees the rewritten
            // request and handles the response before it.
            client = new OkHttpClient.Builder().sslSocketFactory(getSSLConfig(BodykeyChallengeApp.context).getSocketFactory())
                    .readTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                    .addNetworkInterceptor(logging)
                    .addInterceptor(new Interceptor() {

                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            Request.Builder builder = request.newBuilder();
                            String dataString = HttpBaseService.toString(request.body());
                            // A blank body, such as that of a bodiless GET, passes through
                            // unchanged, so only requests with form content are rewritten.
                            if (dataString.trim().length() <= 0) return chain.proceed(request);
                            // The form body arrives percent-encoded; each key and value is decoded
                            // during conversion. FormBody re-encodes the result. Example: a=1&b= becomes
                            // param={"a":"1","b":null}, URL-encoded.
                            String newString = getJsonStringParameter(dataString);
                            RequestBody body = new FormBody.Builder().add(POST_PARAM, newString).build();
                            // post() replaces whatever method the call declared, so every
                            // rewritten request goes out as a POST, and TYPE_SUBTYPE names the
                            // charset in the header.
                            request = builder.post(RequestBody.create(MediaType.parse(TYPE_SUBTYPE), HttpBaseService.toString(body))).build();

                            return chain.proceed(request);
                        }
                    })
                    .addInterceptor(new DecryptionInterceptor()).build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseConst.URL_HOST)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // The object returned implements cls, and callers cast it to that interface.
        return retrofit.create(cls);
    }

    /**
     * No SSL factory is set here, so OkHttp's default platform trust applies. The type and the
     * context are captured by the interceptor and apply to every request made through the returned
     * service.
     */
    public static Object retrofit(final Class<?> cls, final TYPE type, Context context) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient client = null;
        try {
            client = new OkHttpClient.Builder()
                    .readTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                    .addNetworkInterceptor(logging)
                    .addInterceptor(new Interceptor() {

                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            Request.Builder builder = request.newBuilder();
                            // get() discards the request body, so any fields the method declared
                            // are not sent.
                            if (type.equals( TYPE.GET )) {
                            	CommonFc.log( "----- GET -----" );
                            	
                                request = builder.get( ).build();
                            } else {
                                // Example: the form text a=1&b=x%20y becomes {"a":"1","b":"x y"}.
                                String dataString = HttpBaseService.toString(request.body());
                                String newString = makeJSONFromGETParam(dataString);
                                // The JSON replaces the form body, so the server receives
                                // application/json. The token is read on each request, so a token
                                // saved later is used without building a new client.
                                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), newString);

                                request = request.newBuilder().post(body)
                                        .addHeader("Authorization", "Bearer " + NemoPreferManager.getToken(context))
                                        .build();
                            }
                            return chain.proceed(request);
                        }
                    }).addInterceptor(new DecryptionInterceptor()).build();

        } catch (Exception e) {
            e.printStackTrace();
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseConst.URL_HOST)
                .client(client)
                .addConverterFactory( GsonConverterFactory.create())
                .build();

        return retrofit.create(cls);
    }

    // GET -> JSON 포멧으로 변환
    private static String makeJSONFromGETParam(String params) {
        // Null or empty input gives "", which the caller posts as a zero-length JSON body.
        if (params == null || params.isEmpty()) return "";
        JSONObject jsonObject = new JSONObject();
        String[] paramsString = params.split("&");
        for (String keyValue : paramsString) {
            // split drops trailing empty strings, so "b=" yields one part and b maps to "" here,
            // unlike getJsonStringParameter, which stores JSON null. A second "=" cuts the value:
            // "k=a=b" gives k the value "a".
            String[] split = keyValue.split("=");
            String key = "";
            String value = "";

            try {
                if (split.length == 1) {
                    key = split[0];
                } else {
                    key = split[0];
                    value = split[1];
                }
                // A repeated key keeps its last value, and a failed decode or put skips only that
                // pair and keeps the rest.
                jsonObject.put(URLDecoder.decode(key, CHARSET_NAME), URLDecoder.decode(value, CHARSET_NAME));
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }


    /**
     * Returns the string under the top-level Data key, or the input unchanged when it is not JSON
     * or has no Data key.
     */
    private static String makeResponse(String dataString) {
        try {
            JSONObject obj = new JSONObject(dataString);
            return obj.getString("Data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataString;
    }

    /**
     * Writes the body into an okio Buffer and reads it back as UTF-8. A null body and a write
     * failure both give "", which the interceptors treat as no content.
     */
    public static String toString(RequestBody request) {
        try {
            final Buffer buffer = new Buffer();
            if (request != null) request.writeTo(buffer);
            else return "";
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "";
        }
    }

    /**
     * Splits each pair at its first "=", so "k=a=b" gives {"k":"a=b"}, and a repeated key keeps
     * its last value. A failure on any pair returns "" for the whole input instead of skipping
     * that pair.
     */
    public static String getJsonStringParameter(String params) {
        String jsonString = "";

        if (params == null || params.trim().length() < 0) return jsonString;
        String[] array = params.split("&");
        // Input made only of separators, such as "&", splits into an empty array and returns "".
        if (array.length <= 0) return jsonString;
        JSONObject json = new JSONObject();
        for (String a : array) {
            int idx = a.indexOf("=");
            String key = a.substring(0, idx);
            String value = a.substring(idx + 1);
            try {
                key = URLDecoder.decode(key, CHARSET_NAME);
                value = URLDecoder.decode(value, CHARSET_NAME);
                if (value.length() == 0) json.put(key, JSONObject.NULL);
                else json.put(key, value);
            } catch (JSONException | IOException e) {
                e.printStackTrace();
                return "";
            }
        }
        jsonString = json.toString();
        return jsonString;
    }

    /**
     * Passes the request on unchanged and only acts on successful responses; any other response is
     * returned exactly as it came.
     */
    public static class DecryptionInterceptor implements Interceptor {

        public DecryptionInterceptor() {
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {

            String body = "";

            Response response = chain.proceed(chain.request());
            if (response.isSuccessful()) {
                // string() reads and closes the original body, so the response has to be rebuilt
                // below with a new body, or the Gson converter would have nothing to read.
                body = response.body().string();

                try {
                    // The regex matches the escape text backslash-r and backslash-n as written
                    // inside JSON strings, not real line breaks. Pairs come first among the
                    // alternatives so that "\r\n" becomes one <br/> rather than two.
                    if (body.toLowerCase().contains("<p>")) {
                        body = body.replaceAll("(\\\\r\\\\n|\\\\n\\\\r|\\\\r|\\\\n)", "<br/>");
                    }
                    CommonFc.log("B-----> " + body);

                    // This is a plain substring test, so any body containing the word result is
                    // parsed; if it has no result object with an integer code, the exception is
                    // caught and the body is still passed on.
                    if (body.contains("result")) {
                        int code = new JSONObject(body).getJSONObject("result").getInt("code");
                        // The event is sent and the response still reaches the caller, so callers
                        // get the response body even on 902 or 903.
                        if (code == 902) {
                            CommonFc.log("----- 로그아웃 -----");
                            callLoginStatus("");
                        }

                        if (code == 903) {
                            //토큰만료
                            CommonFc.log("----- 토큰만료 -----");
                            callExpireStatus("");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Response.Builder responseBuilder = response.newBuilder();
                // The rebuilt body is marked application/json whatever type the server sent.
                ResponseBody newResBody = ResponseBody.create(MediaType.parse("application/json"), body);
                responseBuilder.body(newResBody);
                return responseBuilder.build();
            }

            return response;
        }
    }

    private static void callAgreeInfo(String msg) {
    }

    private static void callRequireUpdate(String msg) {
        CommonEvent event = new CommonEvent();
        event.setData("update");
        LocalEventBus.getInstance(null).send(event);

    }

    /**
     * Each of these helpers sends a CommonEvent with a fixed word ("update", "logout" or "expire")
     * on the LocalEventBus instance; the msg argument is not used.
     */
    private static void callLoginStatus(String msg) {
        CommonEvent event = new CommonEvent();
        event.setData("logout");
        LocalEventBus.getInstance(null).send(event);
    }

    private static void callExpireStatus(String msg) {
        CommonEvent event = new CommonEvent();
        event.setData("expire");
        LocalEventBus.getInstance(null).send(event);
    }

    /**
     * Builds a TLS context that trusts only the single X.509 certificate read from a bundled raw
     * resource. The system's own CAs are not added, so a server whose chain does not lead to that
     * certificate fails the handshake. Any loading error propagates to the caller.
     */
    public static SSLContext getSSLConfig(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {

        // Loading CAs from an InputStream
        CertificateFactory cf = null;

        cf = CertificateFactory.getInstance("X.509");
        Certificate ca;
        // try-with-resources closes the stream even if parsing the certificate fails.
        try (InputStream cert = context.getResources().openRawResource(R.raw.ss)) {
            ca = cf.generateCertificate(cert);
        }

        // Creating a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // load(null, null) initialises an empty store; adding an entry to a store that was never
        // loaded throws KeyStoreException.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Creating an SSLSocketFactory that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        // No key managers are given, so no client certificate is offered, and the null random
        // source makes init use the default one.
        sslContext.init(null, tmf.getTrustManagers(), null);

        return sslContext;
    }
}
