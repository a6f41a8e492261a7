/*
 * Drives an android.hardware.Camera for preview, tap-to-focus, zoom, flash, still pictures and
 * video recording, handing frames to a CameraPreview that renders into the FilterRecoderView.
 * setConfig must supply a VideoConfig before openCamera, which writes preview-derived size,
 * rotation and encoder values into it; the same config and settings objects are later handed to
 * the recording tasks. Recording start and stop both go through one TaskQueue: each call cancels
 * the running task and clears pending ones before queuing its own, so a stop replaces an
 * unfinished start. Most operations return early while the camera field is null, and releaseCamera
 * nulls it so openCamera can reopen another lens.
 */
package cn.co.solnedex.android.ultimate.gpuimage.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import cn.co.solnedex.android.ultimate.gpuimage.queue.TaskQueue;
import cn.co.solnedex.android.ultimate.gpuimage.record.camera.task.AudioRecordTask;
import cn.co.solnedex.android.ultimate.gpuimage.record.camera.task.RecordTask;
import cn.co.solnedex.android.ultimate.gpuimage.record.camera.task.StopRecordTask;
import cn.co.solnedex.android.ultimate.gpuimage.record.camera.task.VideoRecordTask;
import cn.co.solnedex.android.ultimate.gpuimage.core_config.RecordSettings;
import cn.co.solnedex.android.ultimate.gpuimage.core_config.RecorderMessageState;
import cn.co.solnedex.android.ultimate.gpuimage.core_config.Rotation;
import cn.co.solnedex.android.ultimate.gpuimage.core_config.VideoConfig;
import cn.co.solnedex.android.ultimate.gpuimage.listener.surface.OnSurfaceSetListener;
import cn.co.solnedex.android.ultimate.gpuimage.listener.record.OnRecordStateListener;
import cn.co.solnedex.android.ultimate.gpuimage.filter.RecordFilter;
import cn.co.solnedex.android.ultimate.gpuimage.ui.FilterRecoderView;
import cn.co.solnedex.android.ultimate.gpuimage.utils.CameraOpener;
import cn.co.solnedex.android.ultimate.gpuimage.utils.DebugLog;
import cn.co.solnedex.android.ultimate.gpuimage.utils.SizeSelector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 控制相机 录制 的类
 */
public class CameraRecorder implements RecorderStateListener {
    private static final String TAG = "b";
    /**
     * Every queue call uses TAG as its key, so start and stop act on the same task set.
     */
    private final TaskQueue taskQueue = new TaskQueue();
    private FilterRecoderView view; // 自定义视图
    private Surface surface;
    private boolean useFrontCamera;
    /**
     * Display rotation of the sensor image: openCamera sets 90 for the back camera and 270 for the
     * front; takePicture derives the picture rotation from it.
     */
    private int cameraAngle;

    private Camera camera;
    private CameraPreview preview;
    /**
     * Parameters cached by openCamera; zoom checks zoom support on this copy and replaces it after
     * each change.
     */
    Camera.Parameters parameters;
    private VideoConfig config;
    private RecordSettings settings;
    /**
     * Target ratio passed to SizeSelector when openCamera picks sizes; -1 is the default, and a
     * caller must set it before openCamera for it to apply.
     */
    public float aspectRatio;

    public CameraRecorder(Context context, FilterRecoderView view) {
        useFrontCamera = false;
        aspectRatio = -1;
        cameraAngle = 90;
        angle = 0;
        focusRetries = 0;
        this.view = view;
        preview = new CameraPreview(context);
        preview.setView(view);
    }

    // 将屏幕坐标映射到相机 -1000~1000 的对焦区域坐标
    private static Rect calculateFocusRect(float x, float y, float coefficient, Context context) {
        // Worked example with coefficient 1 on a 1080x1920 screen: a tap at (540, 960) gives
        // centre (0, 0) and rect (-150, -150, 150, 150); a tap at x = 1080 gives centreX 1000, so
        // left clamps from 850 to 700 and the rect spans 700 to 1000.
        int focusSideLength = Float.valueOf(300 * coefficient).intValue();
        // Screen pixels are scaled to the camera's -1000..1000 range, so x and y must be measured
        // against the full default display, not the view.
        int centerX = (int) (x / getScreenWidth(context) * 2000 - 1000);
        int centerY = (int) (y / getScreenHeight(context) * 2000 - 1000);
        // The top-left corner is clamped so that right and bottom, left or top plus the side
        // length, stay within 1000.
        int left = clamp(centerX - focusSideLength / 2, -1000, 1000 - focusSideLength);
        int top = clamp(centerY - focusSideLength / 2, -1000, 1000 - focusSideLength);
        RectF rectF = new RectF(left, top, left + focusSideLength, top + focusSideLength);

        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * The max bound is tested first, so if min exceeds max the result is max.
     */
    private static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Reads the default display's metrics; calculateFocusRect divides tap coordinates by this and
     * getScreenWidth.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Sets one focus area of weight 800 in auto mode and runs autoFocus; a failed result calls
     * focusAt again with the same point, counting in focusRetries, until success or a failure seen
     * with the counter above 10, which allows at most 12 attempts. The listener is notified once
     * the sequence ends, also on exception or when focus areas are unsupported.
     */
    public void focusAt(Context context, float x, float y, FocusDoneListener listener) {
        if (camera == null) {
            // With no open camera the listener is never called.
            return;
        }

        Camera.Parameters parameters = camera.getParameters();

        Rect focusRect = calculateFocusRect(x, y, 1f, context);

        // Stops any focus still running so it cannot complete against the previous area.
        camera.cancelAutoFocus();
        if (parameters.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<>();
            focusAreas.add(new Camera.Area(focusRect, 800));
            parameters.setFocusAreas(focusAreas);

            // Mode to restore afterwards; on a retry the parameters already hold auto mode, so
            // auto is what gets restored after a retried focus.
            final String focusMode = parameters.getFocusMode();
            try {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(parameters);
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success || focusRetries > 10) {
                            Camera.Parameters parameters = camera.getParameters();
                            parameters.setFocusMode(focusMode);
                            camera.setParameters(parameters);
                            // Reset so the next tap starts with the full retry count.
                            CameraRecorder.this.focusRetries = 0;
                            listener.onFocusDone();
                        } else {
                            CameraRecorder.this.focusRetries++;
                            focusAt(context, x, y, listener);
                        }
                    }
                });
            } catch (Exception e) {
                // setParameters or autoFocus failing still ends the focus request for the caller.
                Log.e(TAG, "autoFocus failer");
                listener.onFocusDone();
            }
        } else {
            Log.i(TAG, "focus areas not supported");
            listener.onFocusDone();
        }

    }

    /**
     * Shared by all focusAt calls, including a new tap made while retries are pending.
     */
    int focusRetries;

    /**
     * If the camera is already open, only the preview is restarted; otherwise the lens chosen by
     * useFrontCamera is opened, sizes are chosen with a 1080 minimum width and aspectRatio, and
     * config is filled, so setConfig must have run first.
     */
    public void openCamera() {
        if (camera != null) {
            camera.startPreview();
            preview.resume();
            return;
        }
        camera = useFrontCamera ? CameraOpener.openFrontCamera() : CameraOpener.openBackCamera();
        parameters = camera.getParameters();

        int minWidth = 1080;
        Camera.Size previewSize = SizeSelector.getInstance().getPreviewSize(parameters.getSupportedPreviewSizes(), minWidth, aspectRatio);
        Camera.Size pictureSize = SizeSelector.getInstance().getPictureSize(parameters.getSupportedPictureSizes(), minWidth, aspectRatio);


        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        parameters.setPreviewSize(previewSize.width, previewSize.height);

        if (SizeSelector.getInstance().isSupportedFocusMode(parameters.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // Sensor sizes are landscape while the output is portrait, so width and height are
        // swapped: a 1920x1080 preview gives a 1080x1920 config and aspect ratio 1080/1920 =
        // 0.5625.
        config.setWidth(previewSize.height);
        config.setHeight(previewSize.width);

        // Bit rate, frame rate and key-frame interval overwrite whatever values the supplied
        // config held.
        config.setBitRate(2000000);
        config.setAspectRatio((float) (previewSize.height * 1.0 / previewSize.width));
        config.setRotation(
                useFrontCamera ? 270 : 90
        );
        config.setFrameRate(30);
        config.setIFrameInterval(1);
        // Overrides any earlier setCameraAngle value each time a camera is opened.
        cameraAngle = !useFrontCamera ? 90 : 270;
        DebugLog.debug("Camera::", "size = " + previewSize.width + "*" + previewSize.height);

        // Surface buffers use the same swapped, portrait size as the config.
        view.getHolder().setFixedSize(previewSize.height, previewSize.width);

        if (SizeSelector.getInstance().isSupportedPictureFormat(parameters.getSupportedPictureFormats(), ImageFormat.JPEG)) {
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setJpegQuality(100);
        }
        camera.setParameters(parameters);
        preview.resume();
        preview.setRotation(useFrontCamera, useFrontCamera ? Rotation.ROTATION_270 : Rotation.ROTATION_90);
        preview.setUpCamera(camera, config);
        // Keeps a Surface wrapping the preview's SurfaceTexture once the preview reports it.
        preview.setOnSurfaceSetListener(new OnSurfaceSetListener() {
            @Override
            public void onSurfaceSet(SurfaceTexture st) {
                surface = new Surface(st);
            }
        });

    }

    /**
     * Pauses the renderer before stopping and releasing the camera; an IOException from clearing
     * the preview display is rethrown unchecked. With no camera open it only pauses the preview,
     * and it returns true in every case that does not throw.
     */
    public boolean releaseCamera() {
        preview.pause();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            try {
                camera.setPreviewDisplay(null);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            camera.release();
            camera = null;

        }
        return true;
    }

    /**
     * A null argument keeps the value already stored.
     */
    public void setConfig(VideoConfig vconfig, RecordSettings rsettings) {
        if (vconfig != null) this.config = vconfig;
        if (rsettings != null) this.settings = rsettings;
    }

    /**
     * Also changes the rotation takePicture uses, until the next openCamera resets it.
     */
    public void setCameraAngle(int cameraAngle) {
        this.cameraAngle = cameraAngle;
        if (camera != null) camera.setDisplayOrientation(cameraAngle);
    }

    public void setZoomListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    private ZoomListener zoomListener;

    public void setFilter(final RecordFilter filter) {
        if (preview == null) return;
        preview.setFilter(filter);
    }

    public void setFlashMode(String value) {
        if (camera == null) return;
        Camera.Parameters params = camera.getParameters();
        params.setFlashMode(value);
        camera.setParameters(params);
    }

    /**
     * A distance of 1 steps the zoom index up by one, any other value steps it down, staying
     * within 0..getMaxZoom. The listener gets the ratio only for even indices: going from 3 to 4
     * reports getZoomRatios().get(4), where per Android 100 means 1x.
     */
    public void zoom(float delta, int distance) {
        if (camera == null) return;
        // Relies on the cached parameters from openCamera being non-null.
        if (!parameters.isZoomSupported()) return;
        Camera.Parameters params = camera.getParameters();
        if (params.isZoomSupported()) {
            int maxZoom = params.getMaxZoom();
            int zoom = params.getZoom();
            if (distance == 1 && zoom < maxZoom) {
                zoom += 1;
            } else if (distance != 1 && zoom > 0) {
                zoom -= 1;
            }

            if ((zoom & 0x1) == 0) {
                Log.i(TAG, "setZoom: 是偶数---" + zoom);

                final List<Integer> zoomRatios = params.getZoomRatios();

                Log.i(TAG, "setZoom: 获得倍数列表 --- " + zoomRatios);
                final int zoomRatio = zoomRatios.get(zoom);
                if (zoomListener != null) zoomListener.onZoomChanged(zoomRatio);
            }
            params.setZoom(zoom);
            // Keeps the cached copy in step with what the camera now holds.
            parameters = params;
            camera.setParameters(params);
        } else {
            Log.i(TAG, "zoom not supported");
        }
    }

    public void startPreview() {
        if (camera == null) return;
        camera.startPreview();
    }

    /**
     * The rotation given replaces the one openCamera stored in config, reduced modulo 360. Pending
     * work is dropped, then a video task and an audio task are queued in that order, both sharing
     * the preview and using this object as state listener.
     */
    public void startRecording(File video, int angle) {
        this.angle = angle;
        applyVideoRotation(angle % 360);
        taskQueue.cancelCurrentTask(TAG);
        taskQueue.clearTasks(TAG);

        taskQueue.addTasks(Arrays.asList(new RecordTask[]{
                new VideoRecordTask(preview, video, config, settings, this),
                new AudioRecordTask(preview, this)}));

        taskQueue.startTasks(TAG);
    }

    public void setOnRecordStateListener(OnRecordStateListener listener) {
        preview.setOnRecordStateListener(listener);
    }


    /**
     * Keeps the camera open, so a later openCamera only restarts the preview and resumes the
     * renderer.
     */
    public boolean stopPreview() {
        preview.pause();
        if (camera != null) {
            camera.stopPreview();
        }
        return true;
    }

    /**
     * Replaces any queued or running recording work with a single stop task.
     */
    public void stopRecording() {
        taskQueue.cancelCurrentTask(TAG);
        taskQueue.clearTasks(TAG);

        taskQueue.addTask(new StopRecordTask(preview, this));

        taskQueue.startTasks(TAG);
    }

    /**
     * Last angle given to startRecording; only logged.
     */
    private int angle;

    private void applyVideoRotation(int rotation) {
        Log.e(TAG, "angle: " + angle);
        Log.e(TAG, "cameraAngle: " + cameraAngle);
        Log.e(TAG, "changeVideoRatation: " + rotation);
        config.setRotation(rotation);

    }

    /**
     * A full release makes openCamera take the open path again, choosing sizes and angles for the
     * other lens.
     */
    public void switchCamera() {
        releaseCamera();
        useFrontCamera = !useFrontCamera;
        openCamera();
    }

    /**
     * The picture rotation is (cameraAngle + rotation) % 360 when cameraAngle is 90 or 270, else
     * 0: back camera 90 with rotation 90 gives 180, front camera 270 with rotation 90 gives 0.
     */
    public void takePicture(final PictureListener listener, int rotation) {
        if (camera == null) return;
        int rotateAngle = 0;
        if (cameraAngle == 90) {
            rotateAngle = Math.abs(cameraAngle + rotation) % 360;
        } else if (cameraAngle == 270) {
            rotateAngle = Math.abs(cameraAngle + rotation) % 360;
        }
        Log.i("CJT", rotation + " = " + cameraAngle + " = " + rotateAngle);
        final int pictureAngle = rotateAngle;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                Matrix matrix = new Matrix();
                if (useFrontCamera) {
                    // Front images rotate the opposite way and are then mirrored horizontally, so
                    // a pictureAngle of 270 becomes a 90 rotation plus a flip.
                    matrix.setRotate(360 - pictureAngle);
                    matrix.postScale(-1, 1);
                } else {
                    matrix.setRotate(pictureAngle);
                }
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                final Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                if (null != listener) {
                    // A quarter-turn swaps width and height, which is reported as need_cut true.
                    if (pictureAngle == 90 || pictureAngle == 270) {
                        listener.onPictureTaken(newBitmap, true);
                    } else {
                        listener.onPictureTaken(newBitmap, false);
                    }
                }
            }
        });
    }

    /**
     * State changes reported by the recording tasks are ignored here.
     */
    @Override
    public void onStateChanged(CameraPreview preview, RecorderMessageState state) {
    }

    /**
     * Called once a focusAt request has ended, whether focus succeeded or not.
     */
    public interface FocusDoneListener {
        void onFocusDone();
    }

    public interface PictureListener {
        void onPictureTaken(Bitmap bitmap, boolean need_cut);
    }

    public interface ZoomListener {
        void onZoomChanged(int ratio);
    }
}
