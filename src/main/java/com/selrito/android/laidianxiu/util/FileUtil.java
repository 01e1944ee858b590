/*
 * Static helpers for media files on the device. They build resource URIs, format byte counts for
 * display and check a storage permission. They also map a video id and URL to a local file and
 * copy a stream into a file. The local path comes from three calls in turn: getVideoFolder, then
 * getFileTypeByUrl (which relies on getFileNameByUrl), then getFilePathById. isFileDownload and
 * isFileExisted then test that path. getVideoFolder creates the folder only when storage
 * permission is granted, so the lookups return null before permission exists.
 */
package com.selrito.android.laidianxiu.util;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.selrito.android.commonlib.common.utils.Utils;
import com.selrito.android.laidianxiu.AppContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class FileUtil {

    public static final String MP4 = ".mp4";

    public static String getResourceUri(Context context,int id){
        Resources r = context.getResources();
        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://"+r.getResourcePackageName(id)
                +"/"+r.getResourceTypeName(id)+"/"
                +r.getResourceEntryName(id) );
        return uri.toString();
    }

    /**
     * Picks the largest unit the size fits under and always prints two decimals, e.g. 1536 gives
     * 1536/1024 = 1.5, shown as "1.50KB", and 512 gives "512.00B".
     */
    public static String formatFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSStr = "";
        // Zero gets its own branch and prints "0B" rather than a formatted value; a negative size
        // falls into the byte branch, e.g. -5 gives "-5.00B".
        if (fileS == 0) {
            fileSStr = "0B";
        } else if (fileS < 1024) {
            // 小于1KB则转化成B
            fileSStr = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            // 小于1MB则转化成kb
            fileSStr = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            // 小于1GB则转化成MB
            fileSStr = df.format((double) fileS / 1048576) + "MB";
        } else {
            // 其他转化成GB
            fileSStr = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSStr;
    }

    /**
     * The result is true exactly when PermissionUtils reports that the write-external-storage
     * permission is not lacking.
     */
    public static boolean readPermission(Context context) {
        boolean hasPermission = false;
        if (hasPermission ||
                !PermissionUtils.lacksPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            hasPermission = true;
        }
        return hasPermission;
    }

    /**
     * An id that converts to a negative number counts as present without touching the disk.
     * Otherwise a local copy named after either the main or the back URL is enough.
     */
    public static boolean isFileDownload(String ldxId, String videoUrl, String videoBackUrl){
        return Utils.toInteger(ldxId, 0) < 0 ||
                isFileExisted(ldxId, videoUrl) ||
                isFileExisted(ldxId, videoBackUrl);
    }

    public static boolean isFileExisted(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Present means getFilePathById found a file, since it returns null when the file is absent.
     */
    private static boolean isFileExisted(String id, String url) {
        return Utils.checkStrNull(getFilePathById(id, url)) ? false : true;
    }

    /**
     * The file is named by id plus the URL's extension, e.g. id "42" with a URL ending in
     * "clip.mp4" gives folder/42.mp4. The result is null when the folder can't exist or the file
     * isn't there.
     */
    public static String getFilePathById(String id, String url) {
        String fileType = getFileTypeByUrl(url);
        File file = getVideoFolder(AppContext.getInstance());
        if (file == null) return null;
        String filePath = file.getAbsolutePath() + "/" + id + "." + fileType;
        File tempFile = new File(filePath);
        if (tempFile.exists()) {
            return filePath;
        } else {
            return null;
        }
    }

    /**
     * Takes everything after the first dot of the last path segment, so "a.tar.gz" gives "tar.gz".
     * A name with no dot is returned whole, and an empty URL gives "".
     */
    public static String getFileTypeByUrl(String url) {
        String fileName = getFileNameByUrl(url);
        if(!fileName.contains(".")) {
            return fileName;
        }
        return fileName.substring(fileName.indexOf(".")+1);
    }

    public static String getFileNameByUrl(String url) {
        if(Utils.checkStrNull(url)) {
            return "";
        }
        // Backslashes are turned into slashes so both separators split the name. Without any
        // slash, lastIndexOf is -1 and the whole string is kept.
        url  = url.replace("\\","/");
        return url.substring(url.lastIndexOf("/")+1);
    }

    /**
     * When creation isn't allowed or fails, the method returns null instead of a missing
     * directory, and callers treat that as no file.
     */
    public static File getVideoFolder(Context mContext) {
        File dir = new File(ConstanUtil.FILE_FOLDER);
        if ( !dir.exists() && readPermission(mContext)) {
            dir.mkdirs();
        }
        return dir.exists() ? dir : null;
    }

    /**
     * Writes the stream to path only if nothing is there yet, so an existing file is never
     * overwritten. Both streams are closed in every case, including the caller's input stream.
     * Errors are only printed; a copy broken off by one is deleted.
     */
    public static void readInputStream(String path, InputStream in){
        OutputStream os = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                os = new FileOutputStream(file);
                // available() may be 0; a zero-length buffer would never advance the read loop
                byte[] buffer = new byte[Math.max(in.available(), 8192)];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                }
                os.flush();
            }
        } catch (FileNotFoundException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            new File(path).delete();
        } finally {
            if(os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
