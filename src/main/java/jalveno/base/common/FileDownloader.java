/*
 * A one-shot AsyncTask: the constructor fixes the target file and the callback. doInBackground
 * fetches params[0] on a worker thread and streams it into that file. onPostExecute runs on the
 * main thread and passes the result flag and the file to the callback.
 */
package jalveno.base.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file in the background to the path it was given and then tells the caller.
 * execute(url, tag): the tag only names the caller in the log.
 */
public class FileDownloader extends AsyncTask<String, Integer, Boolean> {
    private static final String TAG = "FileDownloader";

    public interface DownCallback {
        void afterFinishFileDownload(boolean isSuccess, File file);
    }

    private final Context mContext;
    private final File mFile;
    private final DownCallback mCallback;

    public FileDownloader(Context context, String path, DownCallback callback) {
        mContext = context;
        mFile = new File(path);
        mCallback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            File dir = mFile.getParentFile();
            // Creates missing parent folders first; otherwise FileOutputStream could not open the
            // file.
            if (dir != null && !dir.exists())
                dir.mkdirs();
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            // 15 s to connect and 30 s between reads; a timeout throws and is reported as a
            // failure.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 returns before the file is opened, so a file already at
            // the path is left as it was.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return false;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(mFile);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
            } finally {
                // Closing in finally releases both streams even when a write throws.
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            // Any exception, including an absent URL argument, ends up here; the second argument
            // only labels the log line.
            Log.e(TAG, (params.length > 1 ? params[1] : "") + " download failed", e);
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // A null result counts as failure. The file is passed even when the download failed, so
        // callers must check the flag.
        if (mCallback != null)
            mCallback.afterFinishFileDownload(success != null && success, mFile);
    }
}
