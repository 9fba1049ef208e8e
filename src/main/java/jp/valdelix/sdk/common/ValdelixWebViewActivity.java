/*
 * Gets its listener container from ValdelixCore using the request code in the intent, and removes
 * that registration in onDestroy, so the container lasts as long as the screen. In page mode the
 * container goes to a ValdelixWebViewClient whose close callback also finishes the activity. In
 * movie mode it reports sound start when playback is prepared. On completion or error it reports
 * sound end once, before the finished or failed event.
 */
package jp.valdelix.sdk.common;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.VideoView;

/**
 * The SDK's own screen. With the "url" extra it shows that page (login, then list) in a WebView;
 * with the "movie" extra (the query of a movie link) it plays the movie named by movie_url.
 * Events go to the listener registered under the "requestCode" extra.
 */
public class ValdelixWebViewActivity extends Activity {

    private int _requestCode;
    private ValdelixListenerContainer _container;
    private boolean _isSoundUsed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, outside the 0..0xFFFF range of ValdelixWorks.getRequestCode,
        // so normally no container is found and every null-checked event below is skipped.
        _requestCode = getIntent().getIntExtra("requestCode", -1);
        _container = ValdelixCore.getWebViewListener(_requestCode);
        String movie = getIntent().getStringExtra("movie");
        // The movie extra takes precedence when both extras are present.
        if (movie != null) {
            // queryValue does no URL decoding, so the query must already be decoded.
            playMovie(queryValue(movie, "movie_url"));
        } else {
            showPage(getIntent().getStringExtra("url"));
        }
    }

    private void showPage(String url) {
        WebView webView = new WebView(this);
        setContentView(webView);
        ValdelixWebViewClient client = new ValdelixWebViewClient(this, _container) {
            @Override
            protected void callBackOnClosed() {
                super.callBackOnClosed();
                finish();
            }
        };
        client.setIsActivityView();
        webView.setWebViewClient(client);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    private void playMovie(String movieUrl) {
        final VideoView video = new VideoView(this);
        setContentView(video);
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                video.start();
                // Set after start, so finishSoundUse reports an end only when a start was
                // reported.
                _isSoundUsed = true;
                if (_container != null) _container.OnSoundUseStarted();
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Ends sound use before the movie-finished event, so listeners see the sound end
                // first.
                finishSoundUse();
                if (_container != null) _container.OnMovieFinished();
                finish();
            }
        });
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finishSoundUse();
                if (_container != null) _container.OnFailed(new ValdelixException("movie error " + what + "/" + extra));
                finish();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        // Checked before setVideoURI, so a missing movie_url fails without starting the player.
        if (movieUrl == null) {
            if (_container != null) _container.OnFailed(new ValdelixException("no movie_url"));
            finish();
            return;
        }
        video.setVideoURI(Uri.parse(movieUrl));
    }

    private void finishSoundUse() {
        // The flag makes the end event fire at most once, whether it comes from completion, error
        // or onDestroy.
        if (_isSoundUsed) {
            _isSoundUsed = false;
            if (_container != null) _container.OnSoundUseFinished();
        }
    }

    @Override
    protected void onDestroy() {
        finishSoundUse();
        // Unregistering here stops the static map from holding the listener after the screen is
        // gone.
        ValdelixCore.deleteWebViewListener(_requestCode);
        super.onDestroy();
    }

    /** The value of one parameter of an already decoded query, or null. */
    private static String queryValue(String query, String name) {
        // Example: for a=1&movie_url=x and the name movie_url, the split gives a=1 and
        // movie_url=x, and the second part yields x. The first matching parameter wins.
        for (String param : query.split("&")) {
            if (param.startsWith(name + "=")) {
                return param.substring(name.length() + 1);
            }
        }
        return null;
    }
}
