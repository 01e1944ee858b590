/*
 * Registers an audio file in MediaStore and makes it the system's default ringtone or notification
 * sound. It also reads and sets the ring stream volume through AudioManager. Setting a ringtone
 * builds a row of media metadata for the path, inserts it into the MediaStore collection for that
 * path, and passes the new URI to RingtoneManager. The volume helpers return -1 when AudioManager
 * fails.
 */
package com.selrito.android.laidianxiu.util;

import android.content.ContentValues;
import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.selrito.android.commonlib.common.utils.LogUtils;
import com.selrito.android.laidianxiu.AppContext;
import com.selrito.android.laidianxiu.R;

import java.io.File;

public class RingUtil {
	private static final String TAG = "RingUtil";

	/**
	 * Any failure is only logged, and the success toast is skipped because it comes after every
	 * step that can throw.
	 */
	public static void setMyRingtone(Context context, String path) {
		try {
		File sdfile = new File(path);
		LogUtils.i(TAG, "------sdfile.getAbsolutePath()---------123----" + sdfile.getAbsolutePath());
          ContentValues values = new ContentValues();
          // 音乐文件在系统中的绝对路径
          values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
          // MediaStore.Audio.AudioColumns.TITLE 为 Media DB中title字段
          values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());
          // MediaStore.Audio.AudioColumns.SIZE 为 Media DB中size字段
          // 文件大小
          values.put(MediaStore.MediaColumns.SIZE, sdfile.length());
          values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
          values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));
          // The flags mark the row as a ringtone only, so it doesn't show up as music, an alarm or
          // a notification sound.
          values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
          values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
          values.put(MediaStore.Audio.Media.IS_ALARM, false);
          values.put(MediaStore.Audio.Media.IS_MUSIC, false);
          // Chooses the internal or external audio collection from where the path lives, so the
          // delete and insert that follow act on the same collection.
          Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());
          // Deletes any earlier row for the same path first, so repeated calls don't pile up
          // duplicate entries for one file.
          context.getContentResolver().delete(uri,
				MediaStore.MediaColumns.DATA + "=?",
				new String[]{sdfile.getAbsolutePath()});
          Uri newUri = context.getContentResolver().insert(uri, values);
          RingtoneManager.setActualDefaultRingtoneUri(context,
				RingtoneManager.TYPE_RINGTONE,
                  newUri);

          Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.yulan_set_ring_succ), Toast.LENGTH_SHORT).show();
          Log.i(TAG, "设置来电铃声成功！");

      } catch (final Exception e) {
          LogUtils.e(TAG, "setMyRingtone", e);
      }
	}

	//将当前音乐设置为通知提示音
	public void setMyNotification(Context context, String path){
        File sdfile = new File(path);
        ContentValues values = new ContentValues();
        // 音乐文件在系统中的绝对路径
        values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());
        Uri newUri = context.getContentResolver().insert(uri, values);
        RingtoneManager.setActualDefaultRingtoneUri(context,
                  RingtoneManager.TYPE_NOTIFICATION,
                  newUri);
        Toast.makeText(context.getApplicationContext(), "设置通知铃声成功！", Toast.LENGTH_SHORT).show();
        System.out.println("setMyNOTIFICATION-----提示音");
    }

	/**
	 * Value is a ring-stream volume index between 0 and what getMaxRingVolume reports; failures
	 * are logged and the volume stays unchanged.
	 */
	public static void setRingVolume(int value){
		try {
			AudioManager mAudioManager = (AudioManager) AppContext.getInstance().getSystemService(
					Context.AUDIO_SERVICE);
			mAudioManager.setStreamVolume(AudioManager.STREAM_RING , value, -1);
		}catch (Exception e){
			LogUtils.e(TAG,"setRingVolume",e);
		}
	}

	/**
	 * Returns -1 when AudioManager can't be reached or throws, so callers must check for it before
	 * using the value.
	 */
	public static int getRingVolume(){
		int current = -1;
		try {
			AudioManager mAudioManager = (AudioManager) AppContext.getInstance().getSystemService(
					Context.AUDIO_SERVICE);
			current = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
			LogUtils.i(TAG, "===getRingVolume===current=====" + current);
		}catch (Exception e){
			LogUtils.e(TAG,"getRingVolume",e);
		}
		return current;
	}

	/**
	 * Also returns -1 on failure, so the upper bound for setRingVolume is known only when the
	 * result is non-negative.
	 */
	public static int getMaxRingVolume(){
		int max = -1;
		try {
			AudioManager mAudioManager = (AudioManager) AppContext.getInstance().getSystemService(
					Context.AUDIO_SERVICE);
			max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
			LogUtils.i(TAG, "===getRingVolume===max=====" + max);
		}catch (Exception e){
			LogUtils.e(TAG,"getRingVolume",e);
		}
		return max;
	}


}
