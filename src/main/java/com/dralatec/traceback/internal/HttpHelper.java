package com.dralatec.traceback.internal;

import com.dralatec.traceback.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public final class HttpHelper {
    private static long decodeKey = -7929876854021325235L;
    private static char[] encodedChars = {};
    public static HttpResponse postJson(JSONObject json, String urlString) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
            connection.setRequestMethod(decodeString('\u0000', 4, 95).intern());
            connection.setRequestProperty(decodeString('\u113e', 12, 99).intern(),
                    decodeString('\u0000', 31, 111).intern());
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);

            long now = TracebackUtils.currentTimeMillis();
            json.put(decodeString('\u635f', 2, 167).intern(), now);
            String payload = json.toString();
            String hmac = TracebackUtils.computeSignature(payload);

            payload = payload.substring(0, payload.lastIndexOf('}'));
            payload += decodeString('\u0000', 7, 169).intern() + hmac +
                    decodeString('\u0000', 2, 176).intern();

            byte[] bytes = payload.getBytes(decodeString('\u9dc5', 5, 70).intern());

            boolean doGzip = payload.length() > 256;

            if(doGzip) {
                connection.setRequestProperty(decodeString('\u06fb', 16, 75).intern(),
                        decodeString('\u0000', 4, 91).intern());
                bytes = gzip(bytes);
            }

            DataOutputStream dos = null;

            try {
                connection.connect();

                dos = new DataOutputStream(connection.getOutputStream());
                dos.write(bytes);
                dos.flush();
            } finally {
                try {
                    dos.close();
                } catch (Exception e) {
                }
            }


            String body = readResponse(connection);

            int responseCode = connection.getResponseCode();
            String responseMessage = connection.getResponseMessage();
            if (responseCode >= 400) {
                connection.disconnect();
            }

            return new HttpResponse(body, responseCode, responseMessage);

        } catch (Exception e) {
            LogUtils.LogError(decodeString('\ua0f0', 15, 0).intern(),
                    decodeString('\ub60d', 28, 15).intern() + e.getLocalizedMessage(), e);
        }

        return null;
    }


    public static HttpResponse get(String urlString) {
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
            urlConnection.setRequestMethod(decodeString('\u8316', 3, 142).intern());
            String body = readResponse(urlConnection);

            int responseCode = urlConnection.getResponseCode();
            String responseMessage = urlConnection.getResponseMessage();
            if (responseCode >= 400) {
                urlConnection.disconnect();
            }

            return new HttpResponse(body, responseCode, responseMessage);
        } catch (Exception e) {
            LogUtils.LogError(decodeString('\ua0f0', 15, 0).intern(),
                    decodeString('\uc71b', 27, 43).intern() + e.getLocalizedMessage(), e);
        }

        return null;
    }

    private static String readResponse(HttpURLConnection urlConnection) {
        InputStream is = null;
        BufferedReader rd = null;

        String body = null;

        try {
            is = urlConnection.getInputStream();
            rd = new BufferedReader(new InputStreamReader(is));
            String line = null;
            StringBuffer everything = new StringBuffer();

            while (((line = rd.readLine()) != null)) {
                if (everything.length() > 0) {
                    everything.append('\r');
                }

                everything.append(line);
            }

            body = everything.toString();
        } catch (Exception e) {
            LogUtils.LogError(decodeString('\ua0f0', 15, 0).intern(), decodeString('\u0000', 22, 145).intern(), e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }

            if (rd != null) {
                try {
                    rd.close();
                } catch (Exception e) {
                }
            }
        }

        return body;
    }

    private static byte[] gzip(byte[] bytes) {
        GZIPOutputStream gos = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            gos = new GZIPOutputStream(os);
            gos.write(bytes);
            gos.flush();
            gos.close();
            return os.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (gos != null) {
                try {
                    gos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static String getBody(HttpResponse res) {
        if (res != null) {
            return res.getContent();
        }

        return null;
    }

    // XOR-decodes a slice of the encoded character table
    private static String decodeString(char key, int len, int off) {
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            chars[i] = (char) (encodedChars[off + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }

}
