/*
 * Calls each registered FrameListener on the main thread once per display frame while the app is
 * in the foreground. addListener and a broadcast registered in the constructor both call
 * scheduleFrame, and the scheduled flag lets only one dispatch loop run. Each pass re-posts itself
 * through Choreographer on API 16 and above, or after 50 ms; going to the background ends the loop
 * and clears the flag so the next trigger restarts it.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FrameDispatcher {
	FrameDispatcher(Context context, ActivityTracker activityTracker) {
		this.activityTracker = activityTracker;
		this.handler = new Handler(Looper.getMainLooper());
		TracebackUtils.registerBroadcast(context, StringTable.decodedText13, new LocalEvent() {
			@Override
			public final void onEvent(JSONObject event, Object... args) {
				scheduleFrame();
			}
		});
	}
	/**
	 * Static, so it halts the loops of every instance, under the class monitor that the dispatch
	 * step checks.
	 */
	public static synchronized void stop() {
		stopped = true;
	}
	public final void addListener(FrameListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
		scheduleFrame();
	}
	public final void removeListener(final FrameListener listener) {
		// Removal is posted to the main thread so the list does not change while dispatch iterates
		// it there.
		handler.post(new SafeRunnable() {
			@Override
			public final void safeRun() {
				synchronized (listeners) {
					listeners.remove(listener);
				}
			}
		});
	}
	private void scheduleFrame() {
		synchronized (listeners) {
			if (listeners.isEmpty()) {
				return;
			}
		}
		/*
		Skip if a frame is already scheduled
		*/
		synchronized (this) {
			if (scheduled) {
				return;
			}
			scheduled = true;
		}
		handler.post(new SafeRunnable() {
			@Override
			public final void safeRun() {
				/*
				Dispatch listeners
				*/
				synchronized (listeners) {
					for (FrameListener frameListener : listeners) {
						frameListener.onFrameChanged();
					}
				}
				synchronized (FrameDispatcher.this) {
					/*
					Keep running while in foreground: Choreographer on API 16+, otherwise every 50 ms
					*/
					if (activityTracker.isInForeground()) {
						synchronized (FrameDispatcher.class) {
							// Returning here leaves scheduled true, so after stop later
							// scheduleFrame calls return at the scheduled check.
							if (stopped) return;
						}
						if (Build.VERSION.SDK_INT >= 16) {
							if (frameCallback == null) {
								// The dispatch runnable is wrapped once and the callback reused
								// each frame; it is cleared in the background so a restart builds
								// a new one.
								final SafeRunnable runnable = this;
								frameCallback = new Choreographer.FrameCallback() {
									@Override
									public final void doFrame(long frameTimeNanos) {
										runnable.run();
									}
								};
							}
							Choreographer.getInstance().postFrameCallback(frameCallback);
						} else {
							handler.postDelayed(this, 50);
						}
					} else {
						scheduled = false;
						frameCallback = null;
					}
				}
			}
		});
	}
	
	List<FrameListener> listeners = new ArrayList<FrameListener>();
	ActivityTracker activityTracker;
	Handler handler;
	boolean scheduled;
	Choreographer.FrameCallback frameCallback;
	static boolean stopped;
}
