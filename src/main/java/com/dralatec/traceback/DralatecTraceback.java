package com.dralatec.traceback;

import android.app.Application;

import com.dralatec.traceback.internal.TracebackAgentImpl;

/**
 * The class the host app calls: {@link #start(Application)} once, when the app starts.
 */
public final class DralatecTraceback {
    private static final String TAG = DralatecTraceback.class.getSimpleName();
    private static TracebackAgentImpl agent;
    private static AdListener adListener;

    /**
     * Starts the SDK in the host app. A failure stops the SDK, not the app: what the start began is
     * ended again, and the log says where it stopped.
     */
    public static synchronized void start(final Application application) {
        if (agent != null) {
            return;
        }
        agent = new TracebackAgentImpl(application);
        agent.setAdListener(adListener);
        new SafeRunnable() {
            @Override
            public void safeRun() {
                try {
                    agent.start();
                } catch (Throwable failure) {
                    LogUtils.LogError(TAG, "start stopped", failure);
                    stop();
                }
            }
        }.run();
    }

    public static synchronized void setAdListener(AdListener listener) {
        adListener = listener;
        if (agent != null) {
            agent.setAdListener(listener);
        }
    }

    /**
     * Ends what {@link #start(Application)} began.
     */
    public static synchronized void stop() {
        if (agent != null) {
            agent.stop();
            agent = null;
        }
    }
}
