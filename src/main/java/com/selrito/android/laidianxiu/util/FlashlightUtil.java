/*
 * Flashes the camera's torch on a background thread, either for two short cycles or until close is
 * called. It uses camera1 below Android 6.0. Above that it tests camera2 once and reuses the
 * answer. A single shared instance holds the camera handles, the chosen camera id and the volatile
 * isOpen flag. Each cycle turns the torch on, holds it for 500 ms while still open, and then
 * releases the camera handles.
 */
package com.selrito.android.laidianxiu.util;

import android.Manifest;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.selrito.android.commonlib.common.utils.LogUtils;
import com.selrito.android.commonlib.common.utils.ThreadUtils;

/**
 * 打开闪光灯工具类
 * <p>
 * Android 6.0以下使用camera1，以上优先使用camera2。
 */
public class FlashlightUtil {
    private static final String TAG = "FlashlightUtil";
    private Context context;
    /**
     * Created lazily by the first getInstance call; a context passed to later calls is ignored.
     */
    private static FlashlightUtil flashlightUtil;
    private @Nullable
    CameraManager cameraManager;
    private @Nullable
    Camera camera;
    private @Nullable
    String cameraId;
    /**
     * camera2Usable holds the result of the first camera2 attempt on 6.0+, and camera2Checked
     * records that the attempt has been made.
     */
    private boolean camera2Usable = false;
    private boolean camera2Checked = false;
    /**
     * Written by open and close on the caller's thread and read by the worker thread, which is why
     * it is volatile.
     */
    private volatile boolean isOpen;

    private FlashlightUtil(Context context) {
        try {
            // Keeps the application context rather than the one passed in, because the singleton
            // outlives any single screen.
            this.context = context.getApplicationContext();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static FlashlightUtil getInstance(Context context) {
        if (flashlightUtil == null) {
            flashlightUtil = new FlashlightUtil(context);
        }
        return flashlightUtil;
    }


    /**
     * Does nothing without camera permission or while a flash run is active, so repeated calls
     * don't start parallel workers.
     */
    public void open(final boolean autoClose) {
        if (PermissionUtils.lacksPermission(context, Manifest.permission.CAMERA)) return;
        if (isOpen) return;
        isOpen = true;
        ThreadUtils.getInstance().newCachedThreadPool(new Runnable() {
            @Override
            public void run() {
                // With autoClose, at most two on/off cycles run, about one second in all, and then
                // the flag clears by itself; close() can cut the run short between cycles.
                if (autoClose) {
                    for (int i = 0; i < 2; i++) {
                        if (!isOpen) return;
                        loop();
                    }
                    isOpen = false;
                } else {
                    while (isOpen) {
                        loop();
                    }
                }

            }
        });
    }

    public void close() {
        isOpen = false;
    }

    /**
     * The torch is never switched off with setTorch(false); each cycle ends in releaseCamera
     * instead. The sleep is skipped if close() came in during setTorch.
     */
    private void loop() {
        setTorch(true);
        if (isOpen) {
            SystemClock.sleep(500);
        }
        releaseCamera();
    }

    private boolean setTorch(boolean enabled) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return setTorchByCamera1(enabled);
        }
        // first call on 6.0+ decides whether camera2 works on this device
        if (!camera2Checked) {
            camera2Checked = true;
            camera2Usable = setTorchByCamera2(enabled);
            return camera2Usable;
        }
        return camera2Usable ? setTorchByCamera2(enabled) : setTorchByCamera1(enabled);
    }

    /**
     * Opens the default camera lazily and keeps it open across calls until releaseCamera. Any
     * exception, such as the camera being busy, turns into false.
     */
    private boolean setTorchByCamera1(boolean enabled) {
        try {
            if (camera == null) {
                this.camera = Camera.open();
            }
            Camera.Parameters params = camera.getParameters();
            if (null != params) {
                if (enabled) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(params);
                    camera.startPreview();
                } else {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(params);
                    camera.startPreview();
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A back-facing camera with flash is found once and its id cached. Later calls reuse the id
     * and only need the manager, which releaseCamera drops after every cycle.
     */
    private boolean setTorchByCamera2(boolean enabled) {
        try {
            if (cameraManager == null) {
                Camera.open().release();
                this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            }
            if (TextUtils.isEmpty(cameraId)) {
                if (cameraManager != null) {
                    for (String cameraId : cameraManager.getCameraIdList()) {
                        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                        Boolean supported = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                        Integer value = characteristics.get(CameraCharacteristics.LENS_FACING);
                        // A camera that doesn't report its facing is treated as not back-facing.
                        boolean isBackCamera = (value == null) ? false : (value == CameraCharacteristics.LENS_FACING_BACK);
                        if (supported != null && supported && isBackCamera) {
                            this.cameraId = cameraId;
                            cameraManager.setTorchMode(this.cameraId, enabled);
                            break;
                        }
                    }
                } else {
                    return false;
                }
            } else {
                if (cameraManager == null) return false;
                cameraManager.setTorchMode(this.cameraId, enabled);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Drops the CameraManager so the next camera2 call fetches it again, but keeps cameraId. It
     * stops and releases any camera1 handle, then opens and releases the default camera once more.
     * Failures are only logged.
     */
    private void releaseCamera() {
        if (cameraManager != null) {
            cameraManager = null;
        }
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            Camera.open().release();
        } catch (Exception e) {
            LogUtils.e(TAG, "close2", e);
        }
    }
}
