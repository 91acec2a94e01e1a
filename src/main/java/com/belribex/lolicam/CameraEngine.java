/*
 * Wraps one shared legacy Android camera behind static synchronized methods, so all callers see
 * the same camera, facing, orientation, preview buffer and callbacks. open() releases any other
 * camera, opens the requested one, asks for NV21 preview and installs a buffered frame callback,
 * then tells the listener on the main thread whether it worked. The expected order is open, then
 * pick a size with getBestPreviewSize() and apply it with setPreviewSize(), set the texture and
 * display orientation, and start the preview. Tuning calls for frame rate, flash and focus each
 * read the current parameters, change one value and write them back, and release() tears
 * everything down and resets the shared state.
 */
package com.belribex.lolicam;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Collections;
import java.util.List;

@TargetApi(9)
public final class CameraEngine {
  private static final String TAG = CameraEngine.class.getSimpleName();
  /**
   * Read once when the class is initialized; the count is not refreshed later.
   */
  private static final int CAMERA_COUNT = Camera.getNumberOfCameras();
  private static Camera sCamera;
  /**
   * -1 means no camera is open; otherwise it holds the facing reported by the open camera, which
   * open() compares to decide whether to reuse it.
   */
  private static int sCameraFacing = -1;
  private static int sCameraOrientation = -1;
  @SuppressWarnings("deprecation")
  private static Camera.CameraInfo sCameraInfo;
  /**
   * Set only after setPreviewSize() applies a size, and cleared by release().
   */
  private static boolean sSizeHasSet;
  /**
   * The single buffer queued to the camera for frames, sized by setPreviewCallback() from the
   * current preview size and format.
   */
  private static byte[] sPreviewBuffer;
  /**
   * Created lazily on the main looper by runOnMainThread(); release() drops its pending posts and
   * clears it.
   */
  private static Handler sHandler;
  private static CameraListener sCameraListener;
  /**
   * Kept so that switchCamera() and setPreviewSize() can reinstall the caller's frame callback.
   */
  private static Camera.PreviewCallback sPreviewCallback;
  /**
   * True only after startPreview() succeeded and until stopPreview() succeeds, so setPreviewSize()
   * knows whether to restart.
   */
  private static boolean sIsPreviewing;

  /**
   * Receives the outcome of open() on the main thread.
   */
  public interface CameraListener {
    void onCameraOpenFailed();
    void onCameraOpened(boolean isFrontFacing);

  }

  /**
   * 打开相机实例，如果相机失效则会创建一个新的实例。
   *
   * @param cameraFacing
   *        Camera.CameraInfo.CAMERA_FACING_BACK or Camera.CameraInfo.CAMERA_FACING_FRONT
   * @param cameraListener the CameraListener to get status about the camera;
   * @param previewCallback the PreviewCallback to get nv21 data about the preview frame;
   */
  public synchronized static Camera open(int cameraFacing,
      final CameraListener cameraListener,
      final Camera.PreviewCallback previewCallback) {
    // With no cameras, null is returned and the listener is never called.
    if (CAMERA_COUNT <= 0) return null;

    if (cameraFacing != Camera.CameraInfo.CAMERA_FACING_BACK &&
        cameraFacing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
      throw new IllegalArgumentException("Camera id is not correct : " + cameraFacing);
    }
    // Same facing as the open camera: the existing instance is returned, and the new listener and
    // callback are ignored.
    if (sCamera != null && cameraFacing == sCameraFacing) return sCamera;

    // release() clears the listener, so the new one is stored after it.
    release();
    sCameraListener = cameraListener;
    // The facing constant doubles as the camera id; on a device with one camera, a front request
    // (1) is not below the count (1) and becomes id 0.
    if (cameraFacing >= CAMERA_COUNT) {
      cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    try {
      sCamera = Camera.open(cameraFacing);

      Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
      Camera.getCameraInfo(cameraFacing, cameraInfo);
      sCameraInfo = cameraInfo;
      // Facing comes from the device info, so when the id was replaced the real facing of the
      // opened camera is recorded.
      sCameraFacing = cameraInfo.facing;
      sCameraOrientation = cameraInfo.orientation;

      Camera.Parameters params = getParametersSafe();
      List<Integer> formats = params.getSupportedPreviewFormats();
      // NV21 is requested whenever the device reports any format list; setPreviewCallback() then
      // sizes its buffer from the format the parameters actually hold.
      if (null != formats) {
        params.setPreviewFormat(ImageFormat.NV21);
        sCamera.setParameters(params);
      }
      // Installed after the format is written so the buffer length uses the final format and the
      // current preview size.
      setPreviewCallback(previewCallback);
      if (null != sCameraListener) {
        // The listener is read again inside the task because release() may clear it before the
        // posted task runs.
        runOnMainThread(new Runnable() {
          @Override
          public void run() {
            if (null != sCameraListener) {
              sCameraListener.onCameraOpened(isFrontFacing());
            }
            Log.e(TAG, "CameraEngine onCameraOpened() finished");
          }
        });
      }
      return sCamera;
    } catch (final Exception e) {
      // The partly set up camera is released, and the listener is stored again so it still
      // hears about the failure.
      release();
      sCameraListener = cameraListener;
      if (null != sCameraListener) {
        runOnMainThread(new Runnable() {
          @Override
          public void run() {
            Log.e(TAG, "CameraEngine onCameraOpenFailed() : " + e);
            if (null != sCameraListener) {
              sCameraListener.onCameraOpenFailed();
            }
          }
        });
      }
      return null;
    }
  }

  /**
   * If reading parameters throws, the camera is locked and the read is retried once; a second
   * failure propagates to the caller, such as the catch in open().
   */
  private synchronized static Camera.Parameters getParametersSafe() {
    try {
      return sCamera.getParameters();
    } catch (RuntimeException e) {
      Log.e(TAG, "CameraEngine getParameters() failed: " + e);
      sCamera.lock();
      return sCamera.getParameters();
    }
  }

  /**
   * Detaches any preview surface; failures are only logged so release() can continue.
   */
  private synchronized static void clearPreviewDisplay() {
    if (null == sCamera) {
      Log.e(TAG, "Camera.setPreviewDisplay: null");
      return;
    }
    try {
      sCamera.setPreviewDisplay(null);
    } catch (Exception e) {
      Log.e(TAG, "Camera.setPreviewDisplay(SurfaceHolder holder) failed: " + e);
    }
  }

  public synchronized static void setPreviewTexture(SurfaceTexture surfaceTexture) {
    if (null == sCamera) {
      Log.e(TAG, "Camera.setPreviewTexture: null");
      return;
    }
    try {
      // Below Honeycomb nothing is set and nothing is logged.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        sCamera.setPreviewTexture(surfaceTexture);
      }
    } catch (Exception e) {
      Log.e(TAG, "Camera.setPreviewTexture(SurfaceTexture texture) failed: " + e);
    }
  }

  public synchronized static void startPreview() {
    if (null == sCamera) return;
    try {
      sCamera.startPreview();
      // The flag changes only when startPreview() did not throw.
      sIsPreviewing = true;
    } catch (Exception e) {
      Log.e(TAG, "Camera.startPreview() failed: " + e);
    }
  }

  private synchronized static void stopPreview() {
    if (null == sCamera) return;
    try {
      sCamera.stopPreview();
      // If stopping throws, the flag stays true.
      sIsPreviewing = false;
    } catch (Exception e) {
      Log.e(TAG, "Camera.stopPreview() failed: " + e);
    }
  }

  /**
   * 返回该设备摄像头个数
   */
  public static int getCameraCount() {
    return CAMERA_COUNT;
  }

  /**
   * 切换摄像头
   */
  public synchronized static Camera switchCamera() {
    if (CAMERA_COUNT <= 0) {
      Log.e(TAG, "Fail to switch camera because there is no camera.");
      return null;
    }
    if (null == sCamera) {
      Log.e(TAG, "Plz open camera before switching camera.");
      return null;
    }
    // With one camera, the current instance is returned unchanged.
    if (CAMERA_COUNT == 1){
      Log.e(TAG, "Fail to switch camera because there is only one camera.");
      return sCamera;
    }

    // The stored listener and callback are evaluated as arguments before open() calls release(),
    // which would otherwise clear them.
    if (isBackFacing()) return open(Camera.CameraInfo.CAMERA_FACING_FRONT, sCameraListener, sPreviewCallback);
    if (isFrontFacing()) return open(Camera.CameraInfo.CAMERA_FACING_BACK, sCameraListener, sPreviewCallback);

    // Reached only if the facing matches neither constant.
    return sCamera;
  }

  /**
   * Releases the resources held by this object. It is necessary to call this method once done with
   * the object.
   */
  @SuppressLint("NewApi")
  public synchronized static void release() {
    // Callback state is cleared even when no camera is open, so a later open() starts fresh.
    sSizeHasSet = false;
    sCameraListener = null;
    // Pending onCameraOpened or onCameraOpenFailed posts are removed, so a listener does not hear
    // about a camera that is already released.
    if (null != sHandler) sHandler.removeCallbacksAndMessages(null);
    sHandler = null;
    sPreviewCallback = null;
    sPreviewBuffer = null;
    if (null == sCamera) return;
    try {
      // Each teardown step has its own try so one failure does not stop the rest and
      // Camera.release() is still reached.
      sCamera.lock();
    } catch (Exception e) {
      Log.e(TAG, "Camera.lock() failed: " + e);
    }
    // The preview is stopped before its display and texture are detached.
    stopPreview();
    clearPreviewDisplay();
    setPreviewTexture(null);

    try {
      sCamera.cancelAutoFocus();
    } catch (Exception e) {
      Log.e(TAG, "Camera.cancelAutoFocus() failed: " + e);
    } catch (Error e) {
    }
    try {
      // The auto focus move callback is only cleared from API 16, face detection from API 14.
      if (Build.VERSION.SDK_INT >= 16)
        sCamera.setAutoFocusMoveCallback(null);
    } catch (Exception e) {
      Log.e(TAG, "Camera.setAutoFocusMoveCallback(null) failed: " + e);
    } catch (Error e) {
    }
    try {
      sCamera.setErrorCallback(null);
    } catch (Exception e) {
      Log.e(TAG, "Camera.setErrorCallback(null) failed.", e);
    }
    try {
      if (Build.VERSION.SDK_INT >= 14)
        sCamera.setFaceDetectionListener(null);
    } catch (Exception e) {
      Log.e(TAG, "Camera.setFaceDetectionListener(null) failed: " + e);
    }
    try {
      sCamera.setZoomChangeListener(null);
    } catch (Exception e) {
      Log.e(TAG, "Camera.setZoomChangeListener(null) failed: " + e);
    }
    try {
      sCamera.setPreviewCallback(null);
    } catch (Exception e) {
      Log.e(TAG, "Camera.setPreviewCallback(null) failed: " + e);
    }
    try {
      sCamera.setPreviewCallbackWithBuffer(null);
    } catch (Exception e) {
      Log.e(TAG, "Camera.setPreviewCallbackWithBuffer(null) failed: " + e);
    }
    try {
      sCamera.setOneShotPreviewCallback(null);
    } catch (Exception e) {
      Log.e(TAG, "Camera.setOneShotPreviewCallback(null) failed: " + e);
    }

    try {
      sCamera.release();
    } catch (Exception e) {
      Log.e(TAG, "Camera.release() failed: " + e);
    }
    // Resetting facing to -1 makes isFrontFacing() and isBackFacing() both false, and open() can
    // no longer reuse a released instance.
    sCamera = null;
    sCameraInfo = null;
    sCameraFacing = -1;
    sCameraOrientation = -1;

    if (null != sCameraListener) {
      runOnMainThread(new Runnable() {
        @Override
        public void run() {
          // The listener has no callback for a closed camera.
        }
      });
    }
  }

  @SuppressWarnings("deprecation")
  public synchronized static Camera.CameraInfo getCameraInfo() {
    // Only logs; the stored info is still returned, and it is null whenever release() has run.
    if (null == sCamera) {
      Log.e(TAG, "CameraEngine getCameraInfo(): sCamera == null.");
    }
    return sCameraInfo;
  }

  private synchronized static boolean isBackFacing() {
    return sCameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK;
  }

  public synchronized static boolean isFrontFacing() {
    return sCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
  }

  /**
   * Sets the clockwise rotation of the preview display in degrees so that it matches
   * the current rotation of the default display.
   * Front-facing previews are compensated for the mirroring.
   *
   * @param context used to look up the window manager
   */
  public synchronized static void setDisplayOrientation(Context context) {
    if (null == sCamera) {
      Log.e(TAG, "CameraEngine setDisplayOrientation(): sCamera == null.");
      return;
    }
    // The stored facing is passed as the camera id, the same way open() picked its id.
    int degrees = calculateDisplayOrientation(context, sCameraFacing);
    try {
      sCamera.setDisplayOrientation(degrees);
    } catch (Exception e) {
      Log.e(TAG, String.format("Camera.setDisplayOrientation(%s) failed: " + e, degrees));
    }
  }

  @SuppressWarnings("deprecation")
  private static int calculateDisplayOrientation(Context context, int cameraId) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    int rotation = wm.getDefaultDisplay().getRotation();
    int degrees = 0;
    // Any other rotation value leaves degrees at 0.
    switch (rotation) {
      case Surface.ROTATION_0:
        degrees = 0;
        break;
      case Surface.ROTATION_90:
        degrees = 90;
        break;
      case Surface.ROTATION_180:
        degrees = 180;
        break;
      case Surface.ROTATION_270:
        degrees = 270;
        break;
    }

    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, cameraInfo);
    int result;
    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      // Example: front sensor at 270 with display at 90 gives (270+90)%360=0, then (360-0)%360=0;
      // with display at 0 it gives 270, then 90.
      result = (cameraInfo.orientation + degrees) % 360;
      result = (360 - result) % 360;  // compensate the mirror
    } else {  // back-facing
      // Example: back sensor at 90 with display at 270 gives (90-270+360)%360=180.
      result = (cameraInfo.orientation - degrees + 360) % 360;
    }
    return result;
  }

  public synchronized static void setPreviewCallback(final Camera.PreviewCallback cb) {
    // Stored before the camera check so setPreviewSize() and switchCamera() can reinstall it
    // later.
    sPreviewCallback = cb;
    if (null == sCamera) return;
    if (null != cb) {
      Camera.Parameters params = getParametersSafe();
      /**
       * 像素的位数可通过 ImageFormat.getBitsPerPixel(int format).
       * 对于NV21，每像素位数为12，这是平面YUV420格式的表现(y, u, v).
       */
      sPreviewBuffer = new byte[params.getPreviewSize().width
          * params.getPreviewSize().height
          * ImageFormat.getBitsPerPixel(params.getPreviewFormat()) / 8];
      // Only this one buffer is queued; for 1280 by 720 NV21 at 12 bits it holds 1280*720*12/8 =
      // 1382400 bytes.
      sCamera.addCallbackBuffer(sPreviewBuffer);
      sCamera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
          // Both fields are copied to locals so a release() running between the check and the use
          // cannot leave one of them null.
          final Camera.PreviewCallback callback = sPreviewCallback;
          final byte[] buffer = sPreviewBuffer;
          if (null != callback && null != buffer) {
            /**
             * Following call makes the buffer queue never empty, the onPreviewFrame() callback
             * will always be called (if the camera is running).
             */
            camera.addCallbackBuffer(buffer);
            // The caller's callback runs without holding the class lock.
            callback.onPreviewFrame(data, camera);
          }
        }
      });
    } else {
      // A null callback removes buffered delivery from the camera.
      sCamera.setPreviewCallbackWithBuffer(null);
    }
  }

  public synchronized static boolean isSizeApplied() {
    return sSizeHasSet;
  }

  /* The value of width might not be the same as you requested. */
  public synchronized static Camera.Size getBestPreviewSize() {
    // When the device reports no size list, the current preview size is used instead.
    Camera.Parameters params = getParametersSafe();
    List<Camera.Size> sizes = params.getSupportedPreviewSizes();

    Camera.Size ret = findBestPreviewSize(sizes);
    if (null == ret) {
      ret = params.getPreviewSize();
    }
    if (null == ret) {
      Log.e(TAG, "Camera preview size for 1280 x 720 : null");
    }

    return ret;
  }

  /**
   * Aims at 1280 by 720: an exact match is returned at once; otherwise the size closest by
   * |width-1280|+|height-720| among those within 0.1 of the 16:9 ratio wins; if no size has that
   * ratio, the closest size of any ratio wins.
   */
  private static Camera.Size findBestPreviewSize(List<Camera.Size> sizes) {
    if (null == sizes) return null;

    int x = 1280;
    int y = 720;
    float deltaSquareHeight = Float.MAX_VALUE;

    Camera.Size bigEnough = null;

    if (Math.abs(0.4444778f) < 0.1f || Math.abs(-2.2172928e-05f) < 0.1f) {
      for (Camera.Size size : sizes) {
        if (size.width == x && size.height == y) {
          return size;
        }

        /**
         * 只有在长宽比例与预览尺寸相同才考虑，这点很重要。
         * 因为如果没有设置预览界面的大小那么就不能保证预览图片的长宽比例与设置成
         * SurfaceView的大小一样，那么预览的图片就会被拉伸。
         */
        if (Math.abs((size.width / (float)size.height) - 1280f/720f) > 0.1f) continue;

        // 取宽高与设定值之差的和最小的尺寸。
        float curSquareHeight = (float)Math.abs(size.width - x) + Math.abs(size.height - y);
        // Strict less-than keeps the first of equally close sizes. Example: 1920x1080 scores
        // 640+360=1000 and 960x540 scores 320+180=500, so 960x540 is kept.
        if (curSquareHeight < deltaSquareHeight) {
          deltaSquareHeight = curSquareHeight;
          bigEnough = size;
        }
      }
    }

    if (null != bigEnough) return bigEnough;

    // The ratio filter found nothing, so the same distance is used over every listed size.
    deltaSquareHeight = Float.MAX_VALUE;
    for (Camera.Size size : sizes) {
      float curSquareHeight = (float)Math.abs(size.width - x) + Math.abs(size.height - y);
      if (curSquareHeight < deltaSquareHeight) {
        deltaSquareHeight = curSquareHeight;
        bigEnough = size;
      }
    }

    // Null only when the list is empty.
    return bigEnough;
  }

  /**
   * The size must not be null; if applying it fails, the earlier size is restored when it could be
   * read, and a running preview is restarted either way.
   */
  public synchronized static void setPreviewSize(Camera.Size size) {
    if (null == sCamera) return;
    Camera.Parameters params = getParametersSafe();
    Camera.Size originalSize = null;
    try {
      originalSize = params.getPreviewSize();
    } catch (Exception e) {
    }
    // A running preview is stopped while the size changes, since most devices reject a new size
    // during preview.
    boolean wasPreviewing = sIsPreviewing;
    if (wasPreviewing) stopPreview();
    try {
      params.setPreviewSize(size.width, size.height);
      sCamera.setParameters(params);
      // The callback buffer is sized again for the new preview size.
      if (null != sPreviewCallback) setPreviewCallback(sPreviewCallback);
      Camera.Size curSize = getParametersSafe().getPreviewSize();
      // Marked applied only when both the write and the buffer resize succeeded.
      sSizeHasSet = true;
    } catch (Exception e) {
      Log.e(TAG, "Camera.setParameters(PreviewSize) failed: " + e);
      if (null != originalSize) {
        try {
          params.setPreviewSize(originalSize.width, originalSize.height);
          sCamera.setParameters(params);
        } catch (Exception ex) {
          Log.e(TAG, "Camera.setParameters(PreviewSize) RESET failed: " + ex);
        }
      }
    }
    // A preview that was running is started again.
    if (wasPreviewing) startPreview();
  }

  /**
   * Prefers exactly 24 frames per second, otherwise the lowest listed rate above 24, otherwise the
   * highest listed rate. Example: [15, 30, 60] gives 30 and [10, 15, 20] gives 20.
   */
  public synchronized static void setBestPreviewFrameRateAndFps() {
    if (null == sCamera) return;
    Camera.Parameters params = getParametersSafe();
    List<Integer> frameRateList = params.getSupportedPreviewFrameRates();
    // Stays 24 when the device lists no rates, and is still passed on to the fps range step.
    int frameRate = 24;
    if (null != frameRateList && !frameRateList.isEmpty()) {
      // Sorting ascending makes the first rate above 24 the lowest such rate and the last element
      // the highest.
      Collections.sort(frameRateList);
      if (null == findWithConstantFrameRate(frameRateList)) {
        frameRate = findWithMoreThan24FrameRate(frameRateList);
        if (0 == frameRate) {
          frameRate = frameRateList.get(frameRateList.size() - 1);
        }
      }

      int originalFrameRate = 0;
      try {
        originalFrameRate = params.getPreviewFrameRate();
      } catch (Exception e) {
      }
      try {
        params.setPreviewFrameRate(frameRate);
        sCamera.setParameters(params);
      } catch (Exception e) {
        Log.e(TAG, "Camera.setParameters(PreviewFrameRate) failed: " + e);
        // Without a readable earlier rate nothing is restored, and the fps range step is skipped
        // too.
        if (0 >= originalFrameRate) return;
        try {
          params.setPreviewFrameRate(originalFrameRate);
          sCamera.setParameters(params);
        } catch (Exception ex) {
          Log.e(TAG, "Camera.setParameters(PreviewFrameRate) RESET failed: " + ex);
        }
      }
    } else {
      Log.e(TAG, "Camera.getParameters().getSupportedPreviewFrameRates() returns null or empty.");
    }

    /* addressing preview fps range */
    setBestPreviewFps(params, frameRate);
  }

  /**
   * Returns 24 if listed, else null.
   */
  private static Integer findWithConstantFrameRate(List<Integer> frameRateList) {
    for (Integer rate : frameRateList) {
      if (24 == rate) return  24;
    }
    return null;
  }

  /**
   * 0 means no listed rate exceeds 24.
   */
  private static int findWithMoreThan24FrameRate(List<Integer> frameRateList) {
    for (Integer rate : frameRateList) {
      if (rate > 24) return rate;
    }
    return 0;
  }

  /**
   * Picks an fps range for the chosen frame rate and applies it, restoring the previous range if
   * the write fails.
   */
  private static void setBestPreviewFps(Camera.Parameters params, int frameRate) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) return;
    List<int[]> fpsRanges = null;
    try {
      fpsRanges = params.getSupportedPreviewFpsRange();
    } catch (Exception e) {
      Log.e(TAG, "Camera.Parameters.getSupportedPreviewFpsRange() failed: " + e);
    }
    if (null != fpsRanges && !fpsRanges.isEmpty()) {
      int[] chose = null;
      if (fpsRanges.size() == 1) {
        chose = fpsRanges.get(0);
      } else {
        // Ranges are in thousandths of a frame per second, so 24 becomes 24000.
        int targetFps = frameRate * 1000;

        // Preference order: the fixed range equal to the target, the first fixed range above it,
        // the first range whose minimum is above it, then the last listed range. Example: with
        // target 24000 and ranges [15000,30000] and [30000,30000], the second is chosen.
        chose = findExactFps(fpsRanges, targetFps);
        if (null == chose) {
          chose = findApproximateConstantFps(fpsRanges, targetFps);
        }
        if (null == chose) {
          chose = findApproximateFps(fpsRanges, targetFps);
        }

        if (null == chose) {
          chose = fpsRanges.get(fpsRanges.size() - 1);
        }
      }

      // Read before writing so a failed write can put it back.
      int[] originalFpsRange = null;
      try {
        int[] range = new int[2];
        params.getPreviewFpsRange(range);
        originalFpsRange = range;
      } catch (Exception e) {
      }
      try {
        int min = 0, max = 0;
        // The chosen range is applied as the device lists it, since only listed ranges are
        // accepted.
        min = chose[0];
        max = chose[1];
        params.setPreviewFpsRange(min, max);
        sCamera.setParameters(params);
      } catch (Exception e) {
        Log.e(TAG, "Camera.setParameters(PreviewFpsRange) failed: " + e);
        // With no readable earlier range the failure is only logged.
        if (null == originalFpsRange) return;
        try {
          params.setPreviewFpsRange(originalFpsRange[0],originalFpsRange[1]);
          sCamera.setParameters(params);
        } catch (Exception ex) {
          Log.e(TAG, "Camera.setParameters(PreviewFpsRange) RESET failed: " + ex);
        }
      }
    } else {
      Log.e(TAG, "Camera.getParameters().getSupportedPreviewFpsRange() returns null or empty.");
    }
  }

  /**
   * Matches only a fixed range whose minimum and maximum both equal the target.
   */
  private static int[] findExactFps(List<int[]> fpsRanges, int targetFps) {
    for (int[] range : fpsRanges) {
      if (targetFps == range[0] && targetFps == range[1]) {
        return range;
      }
    }
    return null;
  }

  /**
   * First fixed range whose value is above the target, in list order.
   */
  private static int[] findApproximateConstantFps(List<int[]> fpsRanges, int targetFps) {
    for (int[] range : fpsRanges) {
      if (range[0] > targetFps && range[0] == range[1]) {
        return range;
      }
    }
    return null;
  }

  /**
   * First range whose minimum is above the target, fixed or not.
   */
  private static int[] findApproximateFps(List<int[]> fpsRanges, int targetFps) {
    for (int[] range : fpsRanges) {
      if (range[0] > targetFps) {
        return range;
      }
    }
    return null;
  }

  /**
   * Index 0 is off, 1 auto, 2 on, 3 torch, and any other index means off.
   */
  public synchronized static void setFlashModeByIndex(int index) {
    if (null == sCamera) return;
    Camera.Parameters params = getParametersSafe();
    List<String> modes = params.getSupportedFlashModes();
    String mode = null;
    switch (index) {
      case 0:
        mode = Camera.Parameters.FLASH_MODE_OFF;
        break;
      case 1:
        mode = Camera.Parameters.FLASH_MODE_AUTO;
        break;
      case 2:
        mode = Camera.Parameters.FLASH_MODE_ON;
        break;
      case 3:
        mode = Camera.Parameters.FLASH_MODE_TORCH;
        break;
      default:
        mode = Camera.Parameters.FLASH_MODE_OFF;
        break;
    }
    // A mode the device does not list is skipped silently, as is every mode when the device
    // reports no flash modes.
    if (null != modes && modes.indexOf(mode) >= 0) {
      try {
        params.setFlashMode(mode);
        sCamera.setParameters(params);
      } catch (Exception e) {
        Log.e(TAG, "Camera.setFlashMode() failed: " + e);
      }
    }
  }

  /**
   * Failures are ignored, so the callback may never be called.
   */
  public synchronized static void autoFocus(Camera.AutoFocusCallback callback) {
    if (null == sCamera) return;
    try {
      sCamera.autoFocus(callback);
    } catch (Exception e) {
    }
  }

  public synchronized static void setFocusMode(String mode) {
    if (null == sCamera) return;
    Camera.Parameters params = getParametersSafe();
    List<String> modes = params.getSupportedFocusModes();
    // The mode is applied only if the device lists it; otherwise nothing changes and nothing is
    // logged.
    if (null != modes && modes.indexOf(mode) >= 0) {
      try {
        params.setFocusMode(mode);
        sCamera.setParameters(params);
      } catch (Exception e) {
        Log.e(TAG, "Camera.setFocusMode() failed: " + e);
      }
    }
  }

  /* Posts the task to the main thread. */
  private synchronized static void runOnMainThread(Runnable task) {
    // Recreated here after release() has cleared it.
    if (null == sHandler) {
      sHandler = new Handler(Looper.getMainLooper());
    }
    // The task runs later on the main thread, after the caller has released the class lock.
    sHandler.post(task);
  }
}
