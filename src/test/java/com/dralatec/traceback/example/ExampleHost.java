package com.dralatec.traceback.example;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.dralatec.traceback.DralatecTraceback;
import com.dralatec.traceback.internal.ListenerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * An example host app, run under Robolectric: its Application starts the SDK, then an Activity
 * goes through its lifecycle, and the run prints what the SDK did.
 * Run it with: mvn -q test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleHost.HostApp.class)
public class ExampleHost {

    public static class HostApp extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            DralatecTraceback.start(this);
        }
    }

    @Test
    public void run() {
        print("start");
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        System.out.println("host activity created, started and resumed: " + activity.get());
        activity.pause().stop().destroy();
        System.out.println("host activity paused, stopped and destroyed");
        print("activity lifecycle");
        DralatecTraceback.stop();
        System.out.println("SDK stopped; local broadcasts paused: " + ListenerManager.getInstance().isPaused());
    }

    /**
     * Prints the warnings and errors logged since the last call; where the start stopped at a hidden string,
     * the stack trace of the failure says where.
     */
    private static void print(String step) {
        System.out.println("-- SDK log after " + step + ":");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type < Log.WARN) {
                continue;
            }
            System.out.println(item.tag + ": " + item.msg + (item.throwable != null ? "\n" + stackOf(item.throwable) : ""));
        }
        ShadowLog.clear();
    }

    private static String stackOf(Throwable failure) {
        StringBuilder text = new StringBuilder();
        for (Throwable t = failure; t != null; t = t.getCause()) {
            text.append("  ").append(t).append('\n');
            for (StackTraceElement element : t.getStackTrace()) {
                if (element.getClassName().startsWith("com.dralatec")) {
                    text.append("    at ").append(element).append('\n');
                }
            }
        }
        return text.toString();
    }
}
