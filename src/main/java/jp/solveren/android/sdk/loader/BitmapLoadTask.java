package jp.solveren.android.sdk.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image and decodes it; the result is the Bitmap, or null when it cannot be had.
 */
public abstract class BitmapLoadTask extends AsyncTask {

    private final String url;

    public BitmapLoadTask(String url) {
        this.url = url;
    }

    /**
     * Every failure comes back as null rather than an exception, including a bad status, an I/O
     * error or undecodable bytes.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(this.url).openConnection();
            // Any status other than 200 gives null, including other 2xx codes.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            // decodeStream gives null when the bytes are not an image, and that null reaches the
            // caller unchanged.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException exception) {
            return null;
        } finally {
            // Runs on every path, including the early return for a bad status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Called on the main thread with the image, or null. */
    protected abstract void onBitmapLoaded(Bitmap bitmap);
}
