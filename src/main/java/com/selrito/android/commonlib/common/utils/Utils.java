package com.selrito.android.commonlib.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.selrito.android.commonlib.R;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 工具类
 */
public class Utils {

    /**
     * Log tag used by the keyed JSON getters when a key is missing or has the wrong type.
     */
    private static final String TAG = "Utils";

    /**
     * 视频转gif动画
     *
     * @param videoPath
     * @param start
     * @param end
     */
    public static void videoToGif(final Context context, final String videoPath, final int start, final int end
            , final VideoToGifListener listener) {
        // The whole job runs inside the Runnable handed to ThreadUtils, so results reach the
        // caller only through listener callbacks, early errors included. The listener must not be
        // null.
        ThreadUtils.getInstance().newCachedThreadPool(new Runnable() {
            @Override
            public void run() {
                File videoFile = new File(videoPath);
                if (!videoFile.exists()) {
                    listener.onError(context.getResources().getString(R.string.Utils_error_fileNotFid));
                    return;
                }
                listener.onProgress(context.getResources().getString(R.string.Utils_warn_video_anlyze));
                try {
                    BitmapRetriever retriever = new BitmapRetriever();
                    // The retriever gets a rate of 10 and the start/end window before extraction;
                    // the number of bitmaps it returns sets both the frame count and the progress
                    // steps.
                    retriever.setFPS(10);
                    retriever.setDuration(start, end);
                    List<Bitmap> bitmaps = retriever.generateBitmaps(videoFile.getPath());

                    // Output goes to a download folder under the external storage root, created if
                    // absent, and is named by the current time in milliseconds so separate runs
                    // get separate files.
                    String gifPath = Environment.getExternalStorageDirectory() + File.separator + "download" + File.separator;
                    new File(gifPath).mkdirs();
                    gifPath += String.valueOf(System.currentTimeMillis()) + ".gif";

                    // An empty extraction is reported as an error before any encoding starts; by
                    // this point the download folder has already been created.
                    if (bitmaps.size() == 0) {
                        listener.onError(context.getResources().getString(R.string.Utils_error_video_anlyze));
                        return;
                    }

                    listener.onProgress(context.getResources().getString(R.string.Utils_info_video_gif));
                    GIFEncoder gifEncoder = new GIFEncoder();
                    // The first bitmap is handed to init, so the loop below starts adding frames
                    // at index 1.
                    gifEncoder.init(bitmaps.get(0));
                    gifEncoder.start(gifPath);
                    int size = bitmaps.size();
                    for (int i = 1; i < size; i++) {
                        gifEncoder.addFrame(bitmaps.get(i));
                        // Progress is the integer percentage of the frame index: with 10 bitmaps,
                        // i = 5 reports 50% and the last step reports 90%. A single bitmap skips
                        // the loop, and 100% is sent only after finish succeeds.
                        listener.onProgress(i * 100 / bitmaps.size() + "%");
                    }
                    if (gifEncoder.finish()) {
                        listener.onProgress("100%");
                        listener.onSuccess(gifPath);
                    } else {
                        listener.onError(context.getResources().getString(R.string.Utils_error_video_gif));
                    }

                } catch (Exception e) {
                    // Any exception from extraction or encoding becomes onError with the exception
                    // message appended, and onSuccess is then not called.
                    listener.onError(context.getResources().getString(R.string.Utils_error_catch) + e.getMessage());
                }
            }
        });
    }

    /**
     * 检查字符是否为空
     *
     * @param strValue
     * @return
     */
    public static boolean checkStrNull(String strValue) {
        // True for null, for text that is empty after trimming, and for "null" in any case with
        // surrounding spaces, so " NULL " counts as empty.
        return null == strValue ||
                "".equals(strValue.trim()) ||
                "null".equals(strValue.trim().toLowerCase());
    }

    /**
     * 对象转json
     *
     * @param object
     * @return
     */
    public static String toJson(Object object) {
        // Stays empty if Gson throws JsonParseException. HTML characters such as < and > are
        // written as-is because escaping is disabled.
        String json = "";
        try {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(object);
        } catch (JsonParseException e) {
        }

        return json;
    }

    /**
     * 将字符串转成json对象
     * @param jsonString 字符串
     * @return 返回获得json对象
     */
    public static JSONObject toJSONObject(String jsonString) {
        if (checkStrNull(jsonString)) {
            return null;
        }
        try {
            String json;
            // A leading byte order mark would make the tokener fail, so it is dropped before
            // parsing.
            if (jsonString.startsWith("\ufeff")) {
                json = jsonString.substring(1);
            } else {
                json = jsonString;
            }

            JSONTokener jsonTokener = new JSONTokener(json);

            // Valid JSON that is not an object, such as "[1,2]", fails the cast and returns null,
            // just as malformed text does.
            return (JSONObject) jsonTokener.nextValue();
        } catch (JSONException | ClassCastException e) {
            return null;
        }
    }

    /**
     * json转对象
     *
     * @param json
     * @param objectClass
     * @param <T>
     * @return
     */
    public static <T> T fromJson(String json, Class<T> objectClass) {
        T resultObject = null;
        try {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            // Uses the same Gson settings as toJson; a JsonParseException leaves the result null.
            resultObject = gson.fromJson(json, objectClass);
        } catch (JsonParseException e) {
        }

        return resultObject;
    }


    /**
     * 进行md5加密
     *
     * @param plainText
     * @return
     */
    public static String md5(String plainText) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(plainText.getBytes("UTF-8"));
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Java bytes are signed, so negatives are shifted into 0..255: byte -1 becomes 255
                // and prints as ff.
                i = b[offset];
                if (i < 0) {
                    i += 256;
                }

                // Single-digit values get a leading zero so each byte gives exactly two hex
                // characters: 10 prints as 0a, keeping the 16-byte MD5 digest at 32 characters.
                if (Integer.toHexString(i).length() == 1) {
                    buf.append("0").append(Integer.toHexString(i));
                } else {
                    buf.append(Integer.toHexString(i));
                }
            }

            result = buf.toString();
        } catch (Exception e) {
            // On any failure the stack trace is printed and the empty string is returned.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 解析字符串成Uri
     *
     * @param urlString
     * @return
     */
    public static Uri parseUri(String urlString) {
        // Blank or "null"-like input gives null rather than a Uri for empty text.
        if (Utils.checkStrNull(urlString)) {
            return null;
        }

        return Uri.parse(urlString);
    }

    /**
     * 转int
     *
     * @param intString
     * @return
     */
    public static int parseInt(String intString) {
        int result = 0;
        try {
            // Integer.parseInt does not trim, so " 5" returns 0, as do null, empty and
            // out-of-range text; a real 0 cannot be told apart from a failure.
            result = Integer.parseInt(intString);
        } catch (NumberFormatException ex) {
        }

        return result;
    }

    /**
     * 转long
     * @param longString
     * @return
     */
    public static long parseLong(String longString) {
        long result = 0;
        // Blank and "null"-like text skip parsing; other text is parsed untrimmed, so "12 "
        // returns 0.
        if (!checkStrNull(longString)) {
            try {
                result = Long.parseLong(longString);
            } catch (NumberFormatException e) {
            }
        }

        return result;
    }

    /**
     * 转颜色
     *
     * @param colorString
     * @return
     */
    public static int parseColor(String colorString) {
        int result = -1;
        try {
            // Any parse failure, including null or an unknown name, yields opaque black; the
            // initial -1 is always overwritten.
            result = Color.parseColor(colorString);
        } catch (Exception ex) {
            result = Color.parseColor("#000000");
        }

        return result;
    }

    /**
     * 获取url参数
     *
     * @param uri
     * @param key
     * @return
     */
    public static String getQueryParameter(Uri uri, String key) {
        String result = "";
        try {
            // The empty string survives only when this call throws, as for a null uri or an opaque
            // one such as mailto:x. A key missing from a hierarchical uri gives null instead.
            result = uri.getQueryParameter(key);
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * 格式化时间
     *
     * @param milliseconds 毫秒
     * @return
     */
    public static String formatTime(long milliseconds) {
        // A new formatter per call avoids sharing SimpleDateFormat across threads. Output uses the
        // default time zone, so 0 gives 1970-01-01 00:00:00 only on a UTC device.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(new Date(milliseconds));
    }

    /**
     * 判断是否为主线程
     *
     * @return
     */
    public static boolean isMainThread() {
        // myLooper is null on a thread without a Looper, so such threads report false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * 获得JsonArray对象
     *
     * @param jsonObject
     * @param name
     * @return
     */
    public static JSONArray getJSONArray(JSONObject jsonObject, String name) {
        JSONArray result = null;
        if (jsonObject != null) {
            try {
                // A missing key or a value of another type throws JSONException, which is logged
                // and leaves null.
                result = jsonObject.getJSONArray(name);
            } catch (JSONException ex) {
                LogUtils.e(TAG, "getJSONArray(" + name + ") ", ex);
            }
        }

        return result;
    }

    /**
     * 获得JsonObject对象
     *
     * @param jsonObject
     * @param name
     * @return
     */
    public static JSONObject getJSONObject(JSONObject jsonObject, String name) {
        JSONObject result = null;
        if (jsonObject != null) {
            try {
                result = jsonObject.getJSONObject(name);
            } catch (JSONException ex) {
                LogUtils.e(TAG, "getJSONObject(" + name + "), ", ex);
            }
        }

        return result;
    }

    /**
     * 获得JsonObject对象
     * @param jsonArray
     * @param index
     * @return
     */
    public static JSONObject getJSONObject(JSONArray jsonArray, int index){
        JSONObject result = null;
        try {
            // An out-of-range index or a non-object element yields null without logging, unlike
            // the keyed getters.
            result = jsonArray.getJSONObject(index);
        }catch (JSONException e){
        }

        return result;
    }

    /**
     * 解析long
     *
     * @param jsonObject
     * @param name
     * @param defaultValue
     * @return
     */
    public static long getLong(JSONObject jsonObject, String name, long defaultValue) {
        long result = defaultValue;
        if (jsonObject != null) {
            try {
                // Values org.json cannot read as a long leave the default in place and are logged.
                result = jsonObject.getLong(name);
            } catch (JSONException ex) {
                LogUtils.e(TAG, "getLong(" + name + "), ", ex);
            }
        }

        return result;
    }

    /**
     * 解析string
     *
     * @param jsonObject
     * @param name
     * @param defaultValue
     * @return
     */
    public static String getString(JSONObject jsonObject, String name, String defaultValue) {
        String result = defaultValue;
        if (jsonObject != null) {
            try {
                // Whatever org.json returns as text is kept unless it is empty, blank or reads as
                // "null", which falls back to the default below; the default itself is not
                // checked.
                result = jsonObject.getString(name);
            } catch (JSONException ex) {
                LogUtils.e(TAG, "getString(" + name + "), ", ex);
            }

            if (checkStrNull(result)) {
                result = defaultValue;
            }
        }

        return result;
    }

    /**
     * 解析int
     *
     * @param jsonObject
     * @param name
     * @param defaultValue
     * @return
     */
    public static int getInt(JSONObject jsonObject, String name, int defaultValue) {
        int result = defaultValue;
        if (jsonObject != null) {
            try {
                // Values org.json cannot read as an int leave the default and are logged.
                result = jsonObject.getInt(name);
            } catch (JSONException ex) {
                LogUtils.e(TAG, "getInt(" + name + "), ", ex);
            }
        }

        return result;
    }

    /**
     * 解析boolean
     *
     * @param jsonObject
     * @param name
     * @param defaultValue
     * @return
     */
    public static boolean getBoolean(JSONObject jsonObject, String name, boolean defaultValue) {
        boolean result = defaultValue;
        if (jsonObject != null) {
            try {
                // Values org.json cannot read as a boolean leave the default and are logged.
                result = jsonObject.getBoolean(name);
            } catch (JSONException ex) {
                LogUtils.e(TAG, "getBoolean(" + name + "), ", ex);
            }
        }

        return result;
    }

    /**
     * 解析double
     *
     * @param jsonObject
     * @param name
     * @param defaultValue
     * @return
     */
    public static double getDouble(JSONObject jsonObject, String name, double defaultValue) {
        double result = defaultValue;
        if (jsonObject != null) {
            try {
                // Values org.json cannot read as a double leave the default and are logged.
                result = jsonObject.getDouble(name);
            } catch (JSONException ex) {
                LogUtils.e(TAG, "getDouble(" + name + "), ", ex);
            }
        }

        return result;
    }

    /**
     * 将Object对象转为int【参数可以为字符串，也可以是为double等带小数点的】
     *
     * @param obj          待转对象
     * @param defaultValue
     * @return
     */
    public static final int toInteger(Object obj, int defaultValue) {
        // The cast truncates toward zero: "3.9" gives 3 and "-2.5" gives -2. Unparsable input
        // returns the default unchanged.
        return (int) toDouble(obj, defaultValue);
    }

    /**
     * 将Object对象转换为double
     *
     * @param obj          待转对象
     * @param defaultValue
     * @return
     */
    public static final double toDouble(Object obj, double defaultValue) {
        double val = defaultValue;
        // Concatenation turns a null obj into "null", which checkStrNull rejects, so null objects
        // return the default without a NullPointerException.
        if (!checkStrNull("" + obj)) {
            try {
                // The text is trimmed first, so "  4.5 " gives 4.5; non-numeric text such as "abc"
                // keeps the default.
                val = Double.valueOf(obj.toString().trim());
            } catch (Exception ex) {
            }
        }

        return val;
    }

    /**
     * json转map
     * @param jsonObject
     * @return
     */
    public static Map<String, String> jsonToMap(JSONObject jsonObject) {
        Map<String, String> result = null;
        if (jsonObject != null) {
            result = new HashMap<String, String>();
            for (Iterator iterator = jsonObject.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                // Each value goes through getString with a null default, so empty, blank or "null"
                // values map to null, while numbers and nested values arrive as text.
                result.put(key, getString(jsonObject, key, null));
            }
        }

        return result;
    }
}
