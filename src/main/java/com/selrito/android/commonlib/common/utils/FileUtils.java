/*
 * File helpers. downFile streams a URL's content into a local file named after the last path
 * segment and returns that path, choosing internal or external storage by mount state. The other
 * methods delete a file, decode a file into a Bitmap, read a stream fully into bytes, and copy an
 * asset into the external cache dir. Except deleteFile, each one logs failures and returns null
 * rather than throwing.
 */
package com.selrito.android.commonlib.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Description：文件处理工具类
 */
public class FileUtils {

    private final static String TAG = "FileUtils";

    /**
     * downFile internetURL 路径， 本地存贮目录
     * @param urlString
     * @return
     */
    public static String downFile(Context context,String urlString) {
        // A string that Utils.checkStrNull rejects returns null before any network work.
        if(Utils.checkStrNull(urlString)){
            return null;
        }
        String result = null;
        BufferedInputStream bis = null;
        OutputStream outStream = null;
        try {
            //替换 urlString
            urlString = urlString.replace("\\","/");
            // 服务器的文件名
            String filename = urlString.substring(urlString.lastIndexOf("/") + 1);// 文件名
            // Backslashes become slashes first, so the text after the last slash is the file name:
            // "a\\b\\c.png" gives "c.png". A URL ending in a slash gives an empty name.
            LogUtils.d(TAG,"downFile--1-"+filename);
            URL url = null;
            url = new URL(urlString);
            URLConnection conn = null;
            conn = url.openConnection();
            conn.connect();
            conn.getContentLength();// 得到文件的大小
            // The bytes are read from url.openStream through a 10 KB buffer.
            InputStream is = url.openStream();
            bis = new BufferedInputStream(is, 10240);
            //文件输出流
            File file = null;
            // Without mounted external storage, the file goes to the app's files dir via
            // openFileOutput; otherwise it goes to the external storage root. Either way, an
            // existing file with the same name is deleted first.
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                result = context.getFilesDir()+"/"+filename;
                LogUtils.d(TAG,"downFile--result1-"+result);
                file = new File(result);
                if(file.exists()){
                    file.delete();
                }
                outStream = context.openFileOutput(filename, Context.MODE_WORLD_READABLE);
            } else {
                result = Environment.getExternalStorageDirectory().getPath()
                        + "/"+ filename;
                LogUtils.d(TAG,"downFile--result2-"+result);
                file = new File(result);

                if(file.exists()){
                    file.delete();
                }
                outStream = new FileOutputStream(result);
            }
            byte[] data = new byte[1024];
            int n;
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((n = bis.read(data)) != -1) {
                outStream.write(data, 0, n);
            }
            outStream.flush();
        } catch (Exception e) {
            LogUtils.e(TAG,"downFileError",e);
            // Any failure, including a malformed URL, returns null; the finally block still closes
            // both streams.
            result = null;
        } finally {
            try {
                if (outStream != null) outStream.close();
                if (bis != null) bis.close();
            } catch (IOException e) {
                LogUtils.e(TAG,"downFileClose",e);
            }
        }
        return result;
    }



    /**
     * A missing file is ignored, and the delete result is not reported.
     */
    public static void deleteFile(String filePath){
        File deleteFile = new File(filePath);
        if(deleteFile.exists()){
            deleteFile.delete();
        }
    }



    public static Bitmap getLoacalBitmap(String path) {
        Bitmap bitmap = null;
        // try-with-resources closes the stream. The result is null when the file cannot be opened
        // or decodeStream cannot decode it.
        try (FileInputStream in = new FileInputStream(path)) {
             bitmap = BitmapFactory.decodeStream(in);

        } catch (IOException e) {
            LogUtils.e(TAG,"getLoacalBitmap",e);
        }
        return bitmap;
    }






    public static byte[] InputStreamToByte(InputStream is) {
        byte[] data = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int ch;
            // Reads one byte at a time until end of stream. The caller's stream is left open, and
            // any exception gives null.
            while ((ch = is.read()) != -1) {
                baos.write(ch);
            }
            data = baos.toByteArray();
            baos.close();
        }catch (Exception e) {
            LogUtils.e(TAG,"InputStreamToByte",e);
        }
        return data;
    }


    public static String getAssetsToExternalCacheFile(Context context, String cacheDir, String cacheName) {
        File cacheFile = new File(context.getExternalCacheDir(),cacheName);
        try {
            // Copies the asset at cacheDir/cacheName to a file of the same name in the external
            // cache dir. The nested finally blocks close both streams; on failure the partial copy
            // is deleted and null is returned.
            InputStream inputStream = context.getAssets().open(cacheDir+"/"+cacheName);
            try {
                FileOutputStream outputStream = new FileOutputStream(cacheFile);
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buf)) > 0) {
                        outputStream.write(buf, 0, len);
                    }
                }finally {
                    outputStream.close();
                }
            }finally {
                inputStream.close();
            }
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.e(TAG,"getAssetsCacheFile",e);
            cacheFile.delete();
            return null;
        }
        return cacheFile.getAbsolutePath();
    }

}
