package com.dralatec.traceback.internal;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers shared by the SDK's parts.
 */
public final class TracebackUtils {

    public static void registerBroadcast(Context context, String name, LocalEvent event) {
        LocalEventManager.register(context, name, event);
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Compares dotted versions part by part as numbers; a missing part counts as 0.
     */
    public static int compareVersions(String first, String second) {
        String[] a = first.split("\\.");
        String[] b = second.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parsePart(a[i]) : 0;
            int y = i < b.length ? parsePart(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parsePart(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }

    /**
     * The hex SHA-256 digest of the request body, sent with it so the server can check it.
     */
    public static String computeSignature(String body) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(body.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * The package name an app store link points at (its id parameter), or null.
     */
    public static String extractTrackingId(String url) {
        String id = queryParameter(url, "id");
        return id != null && id.matches("[A-Za-z][\\w]*(\\.[A-Za-z][\\w]*)+") ? id : null;
    }

    /**
     * The product id an Amazon app store link points at (its asin parameter), or null.
     */
    public static String extractCampaign(String url) {
        return queryParameter(url, "asin");
    }

    public static String extractHostName(String url) {
        return url == null ? null : Uri.parse(url).getHost();
    }

    private static String queryParameter(String url, String name) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        return uri.isHierarchical() ? uri.getQueryParameter(name) : null;
    }

    /**
     * The first field of the class or its superclasses whose type is the given one, static or not;
     * null when there is none.
     */
    public static Field findFieldOfTypeAny(Class owner, Class type) {
        for (Class c = owner; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType() == type) {
                    return field;
                }
            }
        }
        return null;
    }

    public static Field findFieldOnObject(Object object, Class type) {
        return findFieldOfTypeAny(object.getClass(), type);
    }

    /**
     * Shows the message to whoever runs the app, on the main thread.
     */
    public static void showAlert(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
