/*
 * start() checks the network, reads the queued InBody rows once and calls next(), which sends one
 * row and continues only from that answer's callback. When those rows run out, next() switches to
 * the walk-data rows, which nextSports() sends the same way, so walk data goes out only after
 * every InBody row was saved or skipped. The fields hold the run's position and are shared by
 * these methods and their callbacks.
 */
package jalveno.base.offline;

import jalveno.base.database.OfflineInBodyDB;
import jalveno.base.database.OfflineSportsDB;
import jalveno.base.interfaces.OfflineInBodyVO;
import jalveno.base.interfaces.OfflineSportsVO;
import jalveno.base.network.ClsNetworkCheck;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Sends the InBody results kept in OfflineInBodyDB to the address stored with each, oldest
 * first, one after the other, then the band's walk data kept in OfflineSportsDB. A row leaves
 * the database only when the server took it; the first failure stops the run, and the rest wait
 * for the next start.
 */
public class OfflineInBodyUploader {
    private static final String TAG = "OfflineInBodyUploader";
    /**
     * Holds the application context, since the object lives on through the network callbacks after
     * the calling screen may be gone.
     */
    private final Context context;
    private ArrayList<OfflineInBodyVO> rows;
    private int index;
    private ArrayList<OfflineSportsVO> sports;
    private int sportsIndex;

    public OfflineInBodyUploader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void start() {
        // Without a network nothing is read or sent, and every row waits for a later start().
        if (!ClsNetworkCheck.isConnectable(context)) {
            return;
        }
        rows = new OfflineInBodyDB(context).getInBodyDataList();
        index = 0;
        next();
    }

    @SuppressLint("HandlerLeak")
    private void next() {
        if (index >= rows.size()) {
            sports = new OfflineSportsDB(context).getSportsDataList();
            sportsIndex = 0;
            nextSports();
            return;
        }
        final OfflineInBodyVO row = rows.get(index);
        JSONObject data;
        try {
            data = new JSONObject(row.getData());
        } catch (JSONException e) {
            Log.w(TAG, "unreadable row " + row.getDate());
            index++;
            next();
            return;
        }
        String url = row.getUrl();
        if (url == null || !url.startsWith("http")) {
            Log.w(TAG, "no address for row " + row.getDate());
            index++;
            next();
            return;
        }
        // The handler runs on the main thread, and the next row is sent only from its callback, so
        // one request at a time is in flight.
        InbodyMainUrl.OfflineInBodyUploader(url, context, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode arc = (InbodyResponseCode) msg.obj;
                if (isSaved(arc)) {
                    new OfflineInBodyDB(context).deleteOfflineInBodyData(row);
                    index++;
                    next();
                } else {
                    // On failure the run stops here: index stays on this row, and neither later
                    // InBody rows nor any walk data are sent.
                    Log.w(TAG, "upload failed: " + arc.getErrorMsg());
                }
            }
        }, data);
    }

    /** True when the server's answer says that it saved the InBody result (Result "1"), not only that it answered. */
    public static boolean isSaved(InbodyResponseCode answer) {
        try {
            // Example: success with body {"Result":"1"} gives true; Result "0", a failed call, or
            // a body that is not a JSON object gives false.
            return answer.isSuccess() && "1".equals(new JSONObject(String.valueOf(answer.getData())).optString("Result"));
        } catch (JSONException e) {
            return false;
        }
    }

    /** Keeps an InBody result that the server did not save, for the next run. */
    public static void keep(Context context, JSONObject input) {
        OfflineInBodyBeforeServer.setInBodyData(context, input);
        // The date comes from Datetimes, or "" when that is absent. The row goes to the
        // manual-input address on the next start().
        new OfflineInBodyDB(context).addAnInBodyDataByOffline(new OfflineInBodyVO(input.optString("Datetimes"),
                InbodyMainUrl.UrlSetJsonToManualInputH20(), input.toString()));
    }

    @SuppressLint("HandlerLeak")
    private void nextSports() {
        if (sportsIndex >= sports.size()) {
            return;
        }
        final OfflineSportsVO row = sports.get(sportsIndex);
        JSONArray data;
        try {
            data = new JSONArray(row.getData());
        } catch (JSONException e) {
            Log.w(TAG, "unreadable walk data " + row.getDate());
            sportsIndex++;
            nextSports();
            return;
        }
        InbodyMainUrl.Act_SendRawData(context, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode arc = (InbodyResponseCode) msg.obj;
                // Walk data counts as sent on isSuccess() alone, without the Result check that
                // InBody rows get.
                if (arc.isSuccess()) {
                    new OfflineSportsDB(context).deleteOfflineSportsData(row);
                    sportsIndex++;
                    nextSports();
                } else {
                    Log.w(TAG, "walk data upload failed: " + arc.getErrorMsg());
                }
            }
        }, data);
    }
}
