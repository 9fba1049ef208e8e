/*
 * Streams one program while on air: startPublishing opens the uploader, installs this object as
 * the audio sink and frame listener, starts screen capture and a one-second timer, and
 * stopPublishing stops the timer and capture, clears the audio sink and closes the uploader.
 * Frames and audio samples arrive on other threads and reach the uploader only while publishing
 * and not paused, which the volatile flags make visible across threads. Each timer tick, on its
 * own thread, reads the times, polls the program's counts every tenth tick and fetches comments,
 * then posts each listener callback to the main thread, where it is dropped if publishing has
 * stopped. Pause and restart only stop and start capture and the camera; the timer keeps running,
 * so comments during a pause are still fetched and told as received while disconnected.
 */
package jp.solveren.android.sdk;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.common.RequestContext;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.domain.media.exception.AudioException;
import jp.solveren.android.sdk.domain.media.exception.CameraException;
import jp.solveren.android.sdk.infrastructure.Logger;
import jp.solveren.android.sdk.infrastructure.audio.AudioSystem;
import jp.solveren.android.sdk.infrastructure.capture.CapturedFrame;
import jp.solveren.android.sdk.infrastructure.capture.FrameListener;
import jp.solveren.android.sdk.infrastructure.capture.ScreenGrabberService;
import jp.solveren.android.sdk.infrastructure.stream.LiveStreamUploader;
import jp.solveren.android.sdk.internal.core.HttpResponse;
import jp.solveren.android.sdk.program.ApiRequest;
import jp.solveren.android.sdk.program.EntrypointStream;
import jp.solveren.android.sdk.program.ErrorResponse;
import jp.solveren.android.sdk.program.ErrorResponseParser;
import jp.solveren.android.sdk.program.Program;
import jp.solveren.android.sdk.program.ProgramApiClient;
import jp.solveren.android.sdk.program.ProgramStatistics;
import jp.solveren.android.sdk.program.ProgramThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Broadcasts one program: the captured game (and camera) video and the game and microphone sound
 * go to the program's stream while on air; meanwhile the times, the program's counts and the
 * viewers' comments are reported to the listener each second.
 */
public final class NicoNicoPublisher implements FrameListener, AudioSystem.AudioSink {
    /**
     * Bit 0 of the ordinal means camera and bit 1 microphone, so the constructor and PublishMenu
     * build a mode as values()[video + 2 * audio]; reordering these constants breaks that.
     */
    public enum NicoNicoPublisherCameraMode {
        Off,
        CameraOnly,
        MicrophoneOnly,
        Both
    }

    /**
     * The ordinal indexes BITRATES, and PublishMenu maps it to the menu's QualityMode in reverse
     * order, so the order of these constants matters.
     */
    public enum NicoNicoPublisherQuality {
        BestAudio,
        BetterAudio,
        Medium,
        BetterVideo,
        BestVideo
    }

    public interface PostBroadcasterCommentTextCompletionHandler {
        void onComplete(NicoNicoError error);
    }

    private static final String LOG_TAG = NicoNicoPublisher.class.getSimpleName();
    private static final long TICK_MS = 1000;
    /** The program's counts are asked for on the first tick and then every this many ticks. */
    private static final int STATISTICS_TICKS = 10;
    /**
     * Cap on latestComments: adding the 51st comment drops the oldest, so at most the most recent
     * 50 are kept.
     */
    private static final int LATEST_COMMENTS = 50;
    private static final int CAPTURE_HEIGHT = 288;
    /** Video and audio kbps of each quality, in the order of NicoNicoPublisherQuality. */
    private static final int[][] BITRATES = {{200, 128}, {300, 96}, {400, 64}, {500, 48}, {600, 32}};

    private final SessionContext session;
    private final NicoNicoCamera camera;
    private final NicoNicoEventListener listener;
    private final Program program;
    private final ProgramThread thread;
    private final LiveStreamUploader uploader;
    /**
     * Timer, comment-post and capture-error paths post through this handler, so those callbacks
     * reach the listener and completion handler on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The timer thread adds to it while getLatestComments copies it on other threads, so each
     * access locks on the list itself.
     */
    private final LinkedList<NicoNicoComment> latestComments = new LinkedList<NicoNicoComment>();
    private final Rect commentStageRect = new Rect();
    /**
     * Volatile because the capture, audio and timer threads read these flags while the control
     * methods change them.
     */
    private volatile boolean publishing;
    private volatile boolean paused;
    private NicoNicoPublisherCameraMode cameraMode;
    private NicoNicoPublisherQuality quality = NicoNicoPublisherQuality.Medium;
    private volatile float liveAudioVolume = 1f;
    private boolean commentVisible = true;
    private volatile long startTime;
    private ScheduledExecutorService timer;
    /**
     * Reset to 0 by each startPublishing; afterwards only tick reads and increments it.
     */
    private int ticks;
    /**
     * Highest comment number seen, sent as the from parameter of the next poll; it is never reset,
     * so a later start polls from where the previous one stopped.
     */
    private int lastCommentNumber;
    /** The program's counts from the last poll; null before the first. */
    private volatile NicoNicoProgramStatistics statistics;

    /**
     * The camera mode starts from the camera and microphone choices of the live-create form.
     */
    public NicoNicoPublisher(SessionContext session, NicoNicoCamera camera, NicoNicoEventListener listener,
            Program program, ProgramThread thread, EntrypointStream stream) {
        this.session = session;
        this.camera = camera;
        this.listener = listener;
        this.program = program;
        this.thread = thread;
        // The uploader is made once per publisher from the entrypoint stream's URL and key; start
        // and stop only open and close it.
        this.uploader = new LiveStreamUploader(stream.getUrl(), stream.getStreamKey());
        boolean video = session.getState().getMediaSettings().isCameraEnabled();
        boolean audio = session.getState().getMediaSettings().isMicEnabled();
        // For example camera on and microphone off gives index 1, CameraOnly; both on gives 3,
        // Both.
        this.cameraMode = NicoNicoPublisherCameraMode.values()[(video ? 1 : 0) + (audio ? 2 : 0)];
    }

    public final Program getProgram() {
        return program;
    }

    public final boolean startPublishing() {
        if (publishing) {
            return false;
        }
        publishing = true;
        paused = false;
        // The field's default Medium is never pushed to the uploader by its initializer, so the
        // current quality's bitrates are set here before the uploader opens.
        setQuality(quality);
        // The uploader is opened before the audio sink and frame listener are installed, so no
        // sample or frame is handed over before open.
        uploader.open();
        AudioSystem.setSink(this);
        ScreenGrabberService.setFrameListener(this);
        ScreenGrabberService.setCameraConfig(camera.getConfig());
        ScreenGrabberService.startCapture(CAPTURE_HEIGHT);
        // startTime is set only here and not moved by pauses, so getElapsedTime includes paused
        // time.
        startTime = System.currentTimeMillis();
        ticks = 0;
        // A new single-thread timer each start; initial delay 0 runs the first tick at once, and
        // because ticks is 0 that tick also polls the counts.
        timer = Executors.newSingleThreadScheduledExecutor();
        timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, 0, TICK_MS, TimeUnit.MILLISECONDS);
        // A camera or microphone failure in applyCameraMode is only reported; the start is not
        // undone and still returns true.
        applyCameraMode();
        listener.niconicoDidStartPublishing();
        return true;
    }

    public final boolean pausePublishing() {
        if (!publishing || paused) {
            return false;
        }
        paused = true;
        // Pausing stops capture and the camera but keeps the timer, uploader and audio sink;
        // onFrame and onAudioData drop data while paused.
        ScreenGrabberService.stopCapture();
        camera.stop();
        listener.niconicoDidPausePublishing();
        return true;
    }

    public final boolean restartPublishing() {
        if (!publishing || !paused) {
            return false;
        }
        paused = false;
        // Capture is restarted and the camera mode reapplied, since setCameraMode during a pause
        // only stored the new mode.
        ScreenGrabberService.startCapture(CAPTURE_HEIGHT);
        applyCameraMode();
        listener.niconicoDidResumePublishing();
        return true;
    }

    public final boolean stopPublishing() {
        if (!publishing) {
            return false;
        }
        publishing = false;
        paused = false;
        // shutdownNow stops further ticks; anything a running tick still posts is dropped by the
        // publishing checks in those runnables.
        timer.shutdownNow();
        ScreenGrabberService.stopCapture();
        ScreenGrabberService.stop();
        camera.stop();
        AudioSystem.setSink(null);
        uploader.close();
        NicoNico.getSharedInstance().onPublishingFinished(this);
        listener.niconicoDidFinishPublishing();
        return true;
    }

    public final boolean isPublishing() {
        return publishing;
    }

    public final boolean isPaused() {
        return paused;
    }

    /** Milliseconds since publishing started; 0 when not publishing. */
    public final long getElapsedTime() {
        // For example 65000 ms after start gives 65000, paused time included.
        return publishing ? System.currentTimeMillis() - startTime : 0;
    }

    /** Milliseconds until the program ends. */
    public final long getRemainingTime() {
        // Clamped at 0 once the program's end time has passed, so it never goes negative.
        return Math.max(0, program.getEndTime().getTimeInMillis() - System.currentTimeMillis());
    }

    public final NicoNicoPublisherCameraMode getCameraMode() {
        return cameraMode;
    }

    public final void setCameraMode(NicoNicoPublisherCameraMode cameraMode) {
        this.cameraMode = cameraMode;
        // The mode is always stored but applied now only while on air; otherwise the next start or
        // restart applies it through applyCameraMode.
        if (publishing && !paused) {
            applyCameraMode();
        }
    }

    /** Captures the camera and/or the microphone as the mode asks; a device that fails is reported. */
    private void applyCameraMode() {
        // CameraOnly and Both ask for video, MicrophoneOnly and Both for audio; Off passes false
        // for both to camera.start.
        boolean video = cameraMode == NicoNicoPublisherCameraMode.CameraOnly || cameraMode == NicoNicoPublisherCameraMode.Both;
        boolean audio = cameraMode == NicoNicoPublisherCameraMode.MicrophoneOnly || cameraMode == NicoNicoPublisherCameraMode.Both;
        try {
            camera.start(video, audio);
        } catch (CameraException | AudioException e) {
            Logger.e(LOG_TAG, "failed to start the camera or the microphone", e);
            // A CameraException becomes CAMERA_ERROR and an AudioException MICROPHONE_ERROR, told
            // on the calling thread rather than posted.
            listener.niconicoDidFailWithError(new NicoNicoError(
                    e instanceof CameraException ? "CAMERA_ERROR" : "MICROPHONE_ERROR", e.getMessage()));
        }
    }

    public final NicoNicoPublisherQuality getQuality() {
        return quality;
    }

    public final void setQuality(NicoNicoPublisherQuality quality) {
        this.quality = quality;
        // For example BetterVideo, ordinal 3, sets 500 kbps video and 48 kbps audio; the change
        // goes to the uploader at once, even while on air.
        uploader.setBitrates(BITRATES[quality.ordinal()][0], BITRATES[quality.ordinal()][1]);
    }

    public final float getMicrophoneGain() {
        return camera.getMicrophoneGain();
    }

    public final void setMicrophoneGain(float gain) {
        camera.setMicrophoneGain(gain);
    }

    /** How loud the game's sound goes out, 0 to 1. */
    public final float getLiveAudioVolume() {
        return liveAudioVolume;
    }

    public final void setLiveAudioVolume(float volume) {
        this.liveAudioVolume = volume;
    }

    public final boolean isCommentVisible() {
        return commentVisible;
    }

    public final void setCommentVisible(boolean visible) {
        this.commentVisible = visible;
    }

    public final Rect getCommentStageRect() {
        // Returns a copy, so a caller changing it does not move the stored stage.
        return new Rect(commentStageRect);
    }

    public final void setCommentStageRect(int x, int y, int width, int height) {
        // Width and height become right and bottom edges: x 10, y 20, width 100, height 50 gives
        // the rect 10, 20, 110, 70.
        commentStageRect.set(x, y, x + width, y + height);
    }

    /** A null layout draws the camera by the camera's own preview settings. */
    public final void setVideoCompositionLayout(NicoSolveRenCompositionLayout layout) {
        camera.setCompositionLayout(layout);
    }

    /** The program's counts from the last poll while on air, or null. */
    public final NicoNicoProgramStatistics getProgramStatistics() {
        return statistics;
    }

    public final List<NicoNicoComment> getLatestComments() {
        synchronized (latestComments) {
            // Copied under the lock so the caller can iterate while the timer thread keeps adding.
            return new ArrayList<NicoNicoComment>(latestComments);
        }
    }

    /**
     * Posts the text to the program's comment thread as the broadcaster; the handler is told on the
     * main thread, with null on success.
     */
    public final void postBroadcasterCommentText(final String text, final PostBroadcasterCommentTextCompletionHandler completionHandler) {
        // Each call starts its own thread, so the network request stays off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NicoNicoError error = null;
                try {
                    // A non-null body makes commentRequest post to the thread URL without the from
                    // parameter.
                    HttpResponse response = commentRequest(new JSONObject().put("text", text));
                    // Any status but 200 becomes the server's error code and message; ApiException
                    // and JSONException both become NETWORK_ERROR.
                    if (response.getStatusCode() != 200) {
                        ErrorResponse errorResponse = ErrorResponseParser.parseErrorResponse(response.getBody());
                        error = new NicoNicoError(errorResponse.getCode(), errorResponse.getMessage());
                    }
                } catch (ApiException | JSONException e) {
                    error = new NicoNicoError("NETWORK_ERROR", e.getMessage());
                }
                final NicoNicoError result = error;
                // The completion handler is called even after publishing has stopped, unlike the
                // listener callbacks posted by tick.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.onComplete(result);
                    }
                });
            }
        }).start();
    }

    private HttpResponse commentRequest(JSONObject body) throws ApiException {
        // Only a leading ws is changed, so ws becomes http and wss becomes https; a null body
        // marks a poll and appends the from parameter, e.g. ?from=42 after comment 42.
        String url = thread.getMessageServerUrl().replaceFirst("^ws", "http") + (body == null ? "?from=" + lastCommentNumber : "");
        return new RequestContext().execute(new ApiRequest(session, url, session.getSession().getAccessToken(), body));
    }

    /** On the timer thread: times, then the counts every few ticks, then new comments. */
    private void tick() {
        // The times are read and posted first, so they reach the listener even when the network
        // calls below fail.
        final long elapsed = getElapsedTime();
        final long remaining = getRemainingTime();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (publishing) {
                    listener.niconicoDidUpdateElapsedTime(elapsed, remaining);
                }
            }
        });
        try {
            // Post-increment: ticks 0, 10, 20 and so on poll the counts, so the first tick and
            // then every tenth second.
            if (ticks++ % STATISTICS_TICKS == 0) {
                ProgramStatistics statistics = new ProgramApiClient(new RequestContext(), session).getStatistics(program.getId());
                final NicoNicoProgramStatistics counts = new NicoNicoProgramStatistics(statistics.getWatchCount(),
                        statistics.getCommentCount(), statistics.getTimeshiftReservationCount());
                // Stored before posting, so getProgramStatistics returns the new counts even once
                // publishing has stopped.
                this.statistics = counts;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (publishing) {
                            listener.niconicoDidUpdateProgramStatistics(counts);
                        }
                    }
                });
            }
            // Comments are fetched every tick, but if the counts request throws, this tick's
            // comment fetch is skipped and the error only logged.
            receiveComments();
        } catch (ApiException | JSONException e) {
            Logger.e(LOG_TAG, "failed to update the program", e);
        }
    }

    /** Comments that arrive while paused are told as received while disconnected. */
    private void receiveComments() throws ApiException, JSONException {
        HttpResponse response = commentRequest(null);
        // A failed poll is dropped silently and lastCommentNumber stays, so the next tick asks
        // from the same number.
        if (response.getStatusCode() != 200) {
            return;
        }
        // Each entry of data.comments needs no, text, userId, vpos and broadcaster; a missing
        // field throws JSONException, which tick logs, and the rest of this batch is skipped while
        // earlier entries are already kept.
        JSONArray comments = new JSONObject(response.getBody()).getJSONObject("data").getJSONArray("comments");
        for (int i = 0; i < comments.length(); i++) {
            JSONObject json = comments.getJSONObject(i);
            final NicoNicoComment comment = new NicoNicoComment(json.getInt("no"), json.getString("text"),
                    json.getString("userId"), json.getLong("vpos"), json.getBoolean("broadcaster"));
            // Max rather than assignment, so a comment arriving out of order cannot move the poll
            // position back.
            lastCommentNumber = Math.max(lastCommentNumber, comment.getNumber());
            synchronized (latestComments) {
                latestComments.add(comment);
                if (latestComments.size() > LATEST_COMMENTS) {
                    latestComments.removeFirst();
                }
            }
            // paused is read now on the timer thread, so a comment fetched during a pause is told
            // as received while disconnected even if the broadcast resumes before the main thread
            // runs this.
            final boolean disconnected = paused;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!publishing) {
                        return;
                    } else if (disconnected) {
                        listener.niconicoDidReceiveCommentWhileDisconnected(comment);
                    } else {
                        listener.niconicoDidReceiveComment(comment);
                    }
                }
            });
        }
    }

    /** On the frame dispatch thread: each captured game frame goes to the stream while on air. */
    @Override
    public final void onFrame(CapturedFrame frame) {
        if (publishing && !paused) {
            uploader.writeVideo(frame.getWidth(), frame.getHeight(), frame.getBuffer().getData());
        }
        // The buffer is released after any write, so frames dropped while stopped or paused are
        // released too.
        frame.getBuffer().release();
    }

    @Override
    public final void onError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Capture failure is told as CAPTURE_ERROR on the main thread whatever the
                // publishing state.
                listener.niconicoDidFailWithError(new NicoNicoError("CAPTURE_ERROR", "failed to start the screen capture"));
            }
        });
    }

    /** The game's sound is scaled by the live audio volume; the microphone's gain is applied at the recorder. */
    @Override
    public final void onAudioData(short[] samples, int count, boolean microphone) {
        if (!publishing || paused) {
            return;
        }
        // Microphone samples and game sound at volume exactly 1 pass unchanged; otherwise the game
        // samples are scaled into a new array, leaving the caller's array untouched, e.g. 10000 at
        // volume 0.5 becomes 5000.
        if (!microphone && liveAudioVolume != 1f) {
            short[] scaled = new short[count];
            for (int i = 0; i < count; i++) {
                scaled[i] = (short) (samples[i] * liveAudioVolume);
            }
            samples = scaled;
        }
        uploader.writeAudio(samples, count);
    }
}
