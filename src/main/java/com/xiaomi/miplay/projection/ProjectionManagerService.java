/*
 * Runs media projection as an in-process bound Android service: callers get the instance through
 * LocalBinder, then call setMediaServer, startProjection or onFoundNewDevice, which post their
 * work to one background HandlerThread so that status changes happen in order. doProjection stops
 * the current renderer and starts the requested one through ProjectionController, keeping
 * ProjectionStatus up to date and sending each status change as a local broadcast. Each subscribe
 * or unsubscribe call blocks that thread on a shared Lock until its completion callback arrives or
 * 30 seconds pass. When a server or renderer reports a stop that this service did not ask for, it
 * queues a stop request through startProjection(null, null).
 */
package com.xiaomi.miplay.projection;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.xiaomi.miplay.AppConstants;
import com.xiaomi.miplay.MediaStatus;
import com.xiaomi.miplay.common.performance.TimingLogger;
import com.xiaomi.miplay.common.statistics.Statistic;
import com.xiaomi.miplay.source.ctrlpoint.projection.ProjectionController;
import com.xiaomi.miplay.source.ctrlpoint.typedef.renderer.MiAVTransport;
import com.xiaomi.miplay.source.ctrlpoint.typedef.renderer.MiMediaRenderer;
import com.xiaomi.miplay.source.ctrlpoint.typedef.server.MediaProjection;
import com.xiaomi.miplay.source.ctrlpoint.typedef.server.MediaProjection.MediaType;
import com.xiaomi.miplay.source.ctrlpoint.typedef.server.MiMediaServer;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import miui.upnp.typedef.device.urn.DeviceType;
import miui.upnp.typedef.device.urn.Urn;
import miui.upnp.typedef.error.UpnpError;
import miui.upnp.typedef.exception.UpnpException;

public class ProjectionManagerService extends Service {
    private static final String TAG = "ProjectionMgr";

    private static final List<Urn> TYPE_FILTER = Arrays.asList(
            new DeviceType("MiMediaServer", "0.5"),
            new DeviceType("MiMediaRenderer", "0.5")
    );

    private final IBinder mBinder = new LocalBinder();

    /**
     * Process-wide controller that does the match, start and stop requests; it is always called
     * from the handler thread.
     */
    private ProjectionController mController;

    /**
     * Every task posted here runs on one thread, so projection steps never overlap and the shared
     * subscribe lock has only one waiter at a time.
     */
    private Handler mHandler;

    private final String PROJECTION_CONFIG_FILE = "ProjectionConfig";

    private ProjectionStatus mProjectionStatus;

    /**
     * Wall-clock time when the current projection reached Started; doProjection uses it as the
     * start of the duration it records when that projection is stopped.
     */
    private long mStartTime;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mController = ProjectionController.getInstance();

        // A separate thread is needed because the subscribe methods can block for up to 30 seconds
        // and the controller calls are synchronous.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mHandler = new Handler(thread.getLooper());

        // This private preferences file keeps the last media type used for each renderer, so a
        // reconnected renderer can be restored with it.
        SharedPreferences pref = getSharedPreferences(PROJECTION_CONFIG_FILE, MODE_PRIVATE);
        mProjectionStatus = new ProjectionStatus(pref);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper drops every task still queued, including pending projection
        // requests.
        mHandler.getLooper().quit();
    }

    /**
     * Binder for callers in the same process only: getService returns this service object itself.
     */
    public class LocalBinder extends Binder {
        public ProjectionManagerService getService() {
            return ProjectionManagerService.this;
        }
    }

    public ProjectionStatus getProjectionStatus() {
        return mProjectionStatus;
    }

    /**
     * On the handler thread, unsubscribes the previous server only if it differs, then always
     * subscribes the new one, so passing the same server subscribes it again. A null source
     * unsubscribes the old server and leaves none subscribed.
     */
    public void setMediaServer(final MiMediaServer source) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MiMediaServer prevSource = mProjectionStatus.getMediaServer();
                if (!Objects.equals(prevSource, source)) {
                    unsubscribeMediaServer(prevSource);
                }
                mProjectionStatus.setMediaServer(source);
                subscribeMediaServer(source);
            }
        });
    }

    /**
     * This check runs on the caller's thread and only skips posting work; the handler task checks
     * again, because a projection may start before it runs.
     */
    public void onFoundNewDevice(final MiMediaRenderer dev) {
        if (mProjectionStatus.getActiveRender() != null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ProjectionController.IsMatched_Result result = new ProjectionController.IsMatched_Result();
                // doIsMatched fills result; a match needs both a true return and result.isMatched.
                boolean ret = mController.doIsMatched(mProjectionStatus.getMediaServer(), dev, result);
                if (ret && result.isMatched && mProjectionStatus.getActiveRender() == null) {
                    // Falls back to video when nothing has been saved for this renderer.
                    MediaType restoredMediaType = mProjectionStatus.restoreMediaType(dev);
                    // This path only records and broadcasts Started; it issues no doStart. The
                    // duration is counted from here.
                    mProjectionStatus.setActiveRender(dev, restoredMediaType);
                    mProjectionStatus.setMediaServerStatus(MediaStatus.Started);
                    mStartTime = System.currentTimeMillis();
                    updateProjectionStatus(MediaStatus.Started);
                }
            }
        });
    }

    /**
     * Returns true at once when the same renderer object (identity, not equals) is already active
     * with an equal type; otherwise it returns whether the task was queued, not whether the
     * projection worked. Passing a null target stops the current projection. Pending
     * StartProjectionTasks are removed using the class object as their token.
     */
    public boolean startProjection(MiMediaRenderer target, MediaType type) {
        if (mProjectionStatus.getActiveRender() == target
                && Objects.equals(type, mProjectionStatus.getActiveRenderMediaType())) {
            Log.w(TAG, "doProjection: the same target " + target);
            return true;
        }
        // 只需要处理最新的投屏请求
        mHandler.removeCallbacksAndMessages(StartProjectionTask.class);
        // Only older projection requests are dropped; queued setMediaServer and new-device checks
        // still run first.
        return mHandler.postAtTime(new StartProjectionTask(target, type), StartProjectionTask.class,
                SystemClock.uptimeMillis());
    }

    /**
     * Runs on the handler thread. It returns false when there is no server or nothing would
     * change; otherwise it returns doStart's result, or doStop's result when the target is null.
     * Example: with renderer A active for video and a request for B as audio, it broadcasts
     * Stopping, calls doStop on A, clears A, broadcasts Stopped, unsubscribes A and records a
     * video duration, then sets B as audio, broadcasts Starting, and calls doStart.
     */
    private boolean doProjection(MiMediaRenderer target, MediaType type) {
        TimingLogger timings = new TimingLogger(TAG, "doProjection");
        timings.setPrintRealtime(true);

        boolean ret = false;
        MiMediaServer source = mProjectionStatus.getMediaServer();
        MiMediaRenderer curRender = mProjectionStatus.getActiveRender();
        MediaType curType = mProjectionStatus.getActiveRenderMediaType();

        timings.addSplit("init");
        if (source == null) {
            Log.e(TAG, "doProjection: media server is null");
            return false;
        }
        // Uses equals, so an equal but distinct renderer object with the same type is turned away
        // here even after startProjection's identity check let it through.
        boolean sameDevice = Objects.equals(curRender, target);
        if (sameDevice && curType.equals(type)) {
            Log.w(TAG, "doProjection: the same target " + target);
            return false;
        }
        timings.addSplit("prev renderer");
        if (curRender != null) {
            // Setting the status to Stopping first means a renderer V_STOPPED event during doStop
            // is taken as expected and does not queue another stop.
            updateProjectionStatus(MediaStatus.Stopping);
            timings.addSplit("notify Stopping");
            // Marking the server as Stopping before doStop makes the server's own stop event count
            // as expected instead of an error in onStateChanged.
            mProjectionStatus.setMediaServerStatus(MediaStatus.Stopping);
            ret = mController.doStop(source, curRender);
            timings.addSplit("doStop");
            Log.d(TAG, "doProjection: stop previous render" + curRender + " => " + ret);
            mProjectionStatus.setActiveRender(null, MediaType.UNDEFINED);
            mProjectionStatus.setMediaServerStatus(MediaStatus.Stopped);
            updateProjectionStatus(MediaStatus.Stopped);
            unsubscribeRenderer(curRender);
            timings.addSplit("notify Stopped");

            long endTime = System.currentTimeMillis();
            // Any type other than V_VIDEO is counted as audio.
            Statistic.MediaType mediaType = (curType == MediaType.V_VIDEO) ? Statistic.MediaType.VIDEO : Statistic.MediaType.AUDIO;
            Statistic.getInstance().recordProjectionDuration(mediaType, mStartTime, endTime);
        }

        timings.addSplit("new renderer");
        if (target != null) {
            Statistic.MediaType mediaType = (type == MediaType.V_VIDEO) ? Statistic.MediaType.VIDEO : Statistic.MediaType.AUDIO;
            // The target is set as active before doStart, so the Starting broadcast already
            // carries it.
            mProjectionStatus.setActiveRender(target, type);
            updateProjectionStatus(MediaStatus.Starting);
            timings.addSplit("notify Stopping");

            Log.d(TAG, "doProjection: start render " + target + " => " + ret);
            ret = mController.doStart(source, target, type);
            timings.addSplit("doStart");
            Log.d(TAG, "doProjection: doStart() ret = " + ret);
            // Only a successful start subscribes to the renderer, saves its type for later
            // restore, and restarts the duration clock.
            if (ret) {
                mProjectionStatus.setMediaServerStatus(MediaStatus.Started);
                updateProjectionStatus(MediaStatus.Started);
                subscribeRenderer(target);
                mProjectionStatus.saveMediaType(target, type);
                Statistic.getInstance().recordProjectionResult(mediaType, true);
                mStartTime = System.currentTimeMillis();
            } else {
                // On failure the target is cleared again, so the next request is not taken for the
                // same target.
                mProjectionStatus.setActiveRender(null, MediaType.UNDEFINED);
                updateProjectionStatus(MediaStatus.Stopped);
                Statistic.getInstance().recordProjectionResult(mediaType, false);
            }
            timings.addSplit("notify Started");
        }
        timings.dumpToLog();
        return ret;
    }

    /**
     * Stores the status, then sends the whole ProjectionStatus as a parcel extra through
     * LocalBroadcastManager, so only receivers in this process get it.
     */
    private void updateProjectionStatus(MediaStatus status) {
        mProjectionStatus.setMediaStatus(status);
        Intent intent = new Intent(AppConstants.ACTION_PROJECTION_STATUS_CHANGE);
        intent.putExtra(AppConstants.EXTRA_PROJECTION_STATUS, mProjectionStatus);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Queues a stop request, which also drops any projection request still waiting.
     */
    private void onSourceError() {
        // 停止投屏
        startProjection(null, null);
    }

    /**
     * Hands one result from a callback thread to the waiting handler thread. The finished flag
     * covers a callback that arrives before waitFinish is entered.
     */
    private static class Lock {
        public static final int RESULT_OK = 0;
        public static final int RESULT_ERROR = -1;
        private int result = RESULT_ERROR;
        private boolean finished;
        public synchronized void setResult(int result) {
            this.result = result;
            finished = true;
            notify();
        }
        public synchronized int getResult() {
            return this.result;
        }
        /**
         * Returns at once when the answer came before the wait.
         */
        public void waitFinish() {
            synchronized (this) {
                try {
                    if (!finished) {
                        this.result = RESULT_ERROR;
                        // On timeout the result stays RESULT_ERROR unless setResult ran in the
                        // meantime.
                        this.wait(30000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Cleared so that the next operation waits for its own callback.
                finished = false;
            }
        }
    }
    /**
     * All four subscribe and unsubscribe methods share this one lock; they run only on the handler
     * thread, so only one wait is active at a time.
     */
    private final Lock mSubscribeLock = new Lock();

    private void subscribeMediaServer(final MiMediaServer server) {
        Log.d(TAG, "subscribeMediaServer() called with: server = [" + server + "]");
        if (server != null) {
            try {
                // Registers a completion handler for the subscribe result and an event listener
                // for later server state changes; the thread then waits in waitFinish.
                server.getMediaProjection().subscribe(new MediaProjection.CompletionHandler() {
                    public void onSucceed() {
                        Log.d(TAG, "MediaServer subscribe onSucceed()");
                        mSubscribeLock.setResult(Lock.RESULT_OK);
                    }

                    public void onFailed(UpnpError err) {
                        Log.e(TAG, "MediaServer subscribe onFailed: " + err.getMessage());
                        mSubscribeLock.setResult(Lock.RESULT_ERROR);
                    }
                }, new MediaProjection.EventListener() {
                    public void onSubscriptionExpired() {
                        Log.w(TAG, "onSubscriptionExpired()");
                    }

                    // A V_STOPPED or UNDEFINED state while the server status is neither Stopping
                    // nor Stopped means the server stopped without being asked, so projection is
                    // stopped.
                    public void onStateChanged(MediaProjection.State newState) {
                        MediaStatus curState = mProjectionStatus.getMediaServerStatus();
                        Log.d(TAG, "MediaServer.onStateChanged() currentState = [" + curState + "] newState = [" + newState + "]");

                        switch (newState) {
                            case V_STOPPED:
                            case UNDEFINED:
                                if (curState != MediaStatus.Stopping && curState != MediaStatus.Stopped) {
                                    Log.w(TAG, "MediaServer stopped with error status");
                                    onSourceError();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                mSubscribeLock.waitFinish();
            } catch (UpnpException e) {
                e.printStackTrace();
            }
        }
    }

    private void unsubscribeMediaServer(final MiMediaServer server) {
        Log.d(TAG, "unsubscribeMediaServer() called with: server = [" + server + "]");
        if (server != null) {
            try {
                server.getMediaProjection().unsubscribe(new MediaProjection.CompletionHandler() {
                    public void onSucceed() {
                        Log.d(TAG, "MediaSer unsubscribe onSucceed");
                        mSubscribeLock.setResult(Lock.RESULT_OK);
                    }

                    public void onFailed(UpnpError err) {
                        Log.e(TAG, "MediaSer unsubscribe onFailed: " + err.getMessage());
                        mSubscribeLock.setResult(Lock.RESULT_ERROR);
                    }
                });
                mSubscribeLock.waitFinish();
            } catch (UpnpException e) {
                e.printStackTrace();
            }
        }
    }

    private void subscribeRenderer(final MiMediaRenderer renderer) {
        Log.d(TAG, "subscribeRenderer() called with: renderer = [" + renderer + "]");
        if (renderer != null) {
            try {
                // Subscribes to the renderer's transport events; the thread blocks in waitFinish
                // until the result arrives or the wait times out.
                renderer.getMiAVTransport().subscribe(new MiAVTransport.CompletionHandler() {
                    public void onSucceed() {
                        Log.d(TAG, "MediaRender subscribe onSucceed() called with: ");
                        mSubscribeLock.setResult(Lock.RESULT_OK);
                    }

                    public void onFailed(UpnpError err) {
                        Log.d(TAG, "MediaRender subscribe onFailed() called with: error = [" + err + "]");
                        mSubscribeLock.setResult(Lock.RESULT_ERROR);
                    }
                }, new MiAVTransport.EventListener() {
                    public void onSubscriptionExpired() {
                        Log.w(TAG, "onSubscriptionExpired()");
                    }

                    // V_PLAYING is broadcast as Started. V_STOPPED queues a stop unless a stop is
                    // already under way, then broadcasts Stopped. All other states return before
                    // anything is broadcast.
                    public void onTransportStateChanged(MiAVTransport.TransportState currentValue) {
                        Log.d(TAG, "onTransportStateChanged() called with: currentValue = [" + currentValue + "]");
                        MediaStatus newState = null;
                        MediaStatus curStatus = mProjectionStatus.getMediaStatus();
                        switch (currentValue) {
                            case V_PLAYING:
                                newState = MediaStatus.Started;
                                break;
                            case V_STOPPED:
                                newState = MediaStatus.Stopped;
                                if (curStatus != MediaStatus.Stopped && curStatus != MediaStatus.Stopping) {
                                    Log.e(TAG, "onTransportStateChanged() state error, stop projection");
                                    startProjection(null, null);
                                }
                                break;
                            default:
                                return;
                        }
                        updateProjectionStatus(newState);
                    }

                    public void onDRMStateChanged(MiAVTransport.DRMState currentValue) {
                        Log.d(TAG, "onDRMStateChanged() called with: currentValue = [" + currentValue + "]");
                    }

                    public void onLastChangeChanged(String currentValue) {
                        Log.d(TAG, "onLastChangeChanged() called with: currentValue = [" + currentValue + "]");
                    }
                });
                mSubscribeLock.waitFinish();
            } catch (UpnpException e) {
                e.printStackTrace();
            }
        }
    }

    private void unsubscribeRenderer(final MiMediaRenderer renderer) {
        Log.d(TAG, "unsubscribeRenderer() called with: renderer = [" + renderer + "]");
        if (renderer != null) {
            try {
                renderer.getMiAVTransport().unsubscribe(new MiAVTransport.CompletionHandler() {
                    public void onSucceed() {
                        Log.d(TAG, "MediaRender unsubscribe onSucceed() called with: ");
                        mSubscribeLock.setResult(Lock.RESULT_OK);
                    }

                    public void onFailed(UpnpError err) {
                        Log.d(TAG, "MediaRender unsubscribe onFailed() called with: error = [" + err + "]");
                        mSubscribeLock.setResult(Lock.RESULT_ERROR);
                    }
                });
                mSubscribeLock.waitFinish();
            } catch (UpnpException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Carries one request's target and type; the class object is its message token, so
     * startProjection can remove older requests.
     */
    private class StartProjectionTask implements Runnable {
        private final MiMediaRenderer mmTarget;
        private final MediaType mmType;

        StartProjectionTask(MiMediaRenderer target, MediaType type) {
            mmTarget = target;
            mmType = type;
        }

        public void run() {
            doProjection(mmTarget, mmType);
        }
    }
}
