/*
 * Shows an image with a draggable crop rectangle on top. A second after the finger lifts, it
 * refits the rectangle to a screen-sized target and zooms a companion background view to match.
 * The rectangle's edges live in the four CropEdge positions: initCropWindow seeds them from the
 * displayed bitmap bounds during layout, touch moves adjust them through CropHandle, and every
 * draw reads them back. A touch-up queues two delayed handler messages; one recomputes the target
 * size and forces a fixed-ratio relayout, the other clears the handle-touched flag. Callbacks
 * report touch state and the refitted ratio, and getCroppedImage maps the rectangle back to bitmap
 * pixels.
 */
package com.belribex.lolicam.widget.cropper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cameras.dreamycam.R;
import com.belribex.lolicam.DensityUtil;
import com.belribex.lolicam.ViewTouchListener;
import com.belribex.lolicam.CropEdge;
import com.belribex.lolicam.CropHandle;
import com.belribex.lolicam.RectMath;
import com.belribex.lolicam.CropHandleHelper;
import com.belribex.lolicam.PaintFactory;

/**
 * Drawing, touch handling and the delayed refit all read and write the same CropEdge positions
 * rather than fields of this view.
 */
@SuppressLint("NewApi")
public class CropImageView extends ImageView {
  private static final String TAG = "com.belribex.lolicam.widget.cropper.CropImageView";

  private Paint              borderPaint;
  private Paint              gridPaint;
  private Paint              shadePaint;
  private Paint              cornerPaint;
  /**
   * Only the difference between the outer and inner offsets is used: half of it sets how far the
   * corner and edge marks sit from the border.
   */
  private float              cornerOuterOffset;
  private float              cornerInnerOffset;
  private float              cornerLength;
  private PointF             touchOffset            = new PointF();
  /**
   * Hit radius handed to CropHandleHelper.getHandle when deciding which handle a touch lands on.
   */
  private float              touchTolerance;
  /**
   * Passed to every CropHandle.update call as the smallest window size allowed.
   */
  private float              minCropSize;
  /**
   * A value of 2 draws the thirds grid always, 1 only while a handle is held, and any other value
   * never.
   */
  private int                guidelineMode          = 1;
  public boolean             fixAspectRatio;
  /**
   * Ratio used while fixAspectRatio is set. After a refit these hold the target size in pixels
   * rather than a small ratio, which getTargetAspectRatio turns into the same quotient.
   */
  private int                aspectX                = 1;
  private int                aspectY                = 1;
  /**
   * Whole-pixel window size, set by captureCropBounds and after each refit; the fractional part is
   * dropped by the int cast.
   */
  public int                 cropWidth;
  public int                 cropHeight;
  /**
   * While true, every layout pass discards the current window and rebuilds it from the bitmap
   * bounds; the refit depends on this through requestLayout.
   */
  public boolean             isLayoutPending        = true;
  /**
   * Set when a touch-down lands on a border handle and cleared by message 2 a second after
   * release. While it stays set, the next touch-down skips the handle check.
   */
  private boolean            isHandleTouched        = false;
  /**
   * Set on an accepted touch-down and cleared once the delayed refit finishes.
   */
  public boolean             isCropChanged          = false;  //裁切框发生了变化
  /**
   * Zoom from the last refit: the target diagonal divided by the old window diagonal, applied to
   * bgImageView.
   */
  public float               scaleFactor            = 1.0f;

  /**
   * True from the first handled move until the refit completes; read through getIsEdit.
   */
  private boolean            isEditing              = false;

  /**
   * Handle being dragged. It is null between gestures, which also hides mode-1 guidelines.
   */
  private CropHandle         currentHandle;
  /**
   * On-screen bitmap bounds from the last pending layout; it bounds the shade and is passed to
   * handle updates as the limit.
   */
  private RectF              imageRect              = new RectF();
  /**
   * Applied only along the axis that fills the image in setCropRectByAspect; at 0 the window
   * touches those two image sides.
   */
  private int                cropMargin             = 0;  //距离两端
  /**
   * Snapshot written only by captureCropBounds; these do not follow later drags.
   */
  public float               cropLeft               = 0.0f;
  public float               cropTop                = 0.0f;
  public float               cropRight              = 0.0f;
  public float               cropBottom             = 0.0f;
  /**
   * Window center just before a refit, used as the pivot for bgImageView.scaleAt.
   */
  public float               centerX                = 0;
  public float               centerY                = 0;
  /**
   * Screen height minus reservedDp in pixels; a portrait window's refit height.
   */
  int                        maxHeight;
  /**
   * Holds the caller's fixAspectRatio while the refit forces it on for one layout.
   */
  private boolean            wasFixedAspectRatio;

  private BgImageView        bgImageView;
  private View               frontView;
  /**
   * Target width for landscape or square windows in the refit.
   */
  private int                screenWidth;
  private int                screenHeight;
  //剪裁底边的高度
  private int                reservedDp             = 190;

  /**
   * Runs on the looper of the thread that creates the view. Message 1 is sent a second after a
   * touch-up and dropped by the next touch-down; it refits the window. Message 2 clears
   * isHandleTouched.
   */
  private Handler            handler                = new Handler() {

                                                      @Override
                                                      public final void handleMessage(Message msg) {
                                                        super.handleMessage(msg);
                                                        switch (msg.what) {
                                                          case 1:
                                                            final float left = CropEdge.LEFT.position;
                                                            final float top = CropEdge.TOP.position;
                                                            final float right = CropEdge.RIGHT.position;
                                                            final float bottom = CropEdge.BOTTOM.position;

                                                            final float cropWidth = right - left;
                                                            final float cropHeight = bottom - top;
                                                            aspectX = (int) cropWidth;
                                                            aspectY = (int) cropHeight;
                                                            float scaleWidth = screenWidth;
                                                            float scaleHeight;
                                                            //竖图
                                                            if (cropWidth < cropHeight) {
                                                              // Portrait window: the height becomes maxHeight, and
                                                              // the width keeps the window's ratio but is widened
                                                              // to at least 3:4. For a 400 x 600 window and
                                                              // maxHeight 1500, the width is 1000, a ratio of
                                                              // 0.67, so it becomes 1125.
                                                              scaleHeight = maxHeight;
                                                              scaleWidth = cropWidth * scaleHeight / cropHeight;
                                                              if ((scaleWidth / scaleHeight) < 0.75) {
                                                                scaleWidth = scaleHeight * 3 / 4f;
                                                              }
                                                            } else {
                                                              // Landscape or square window: the width is the
                                                              // screen width and the height follows the window's
                                                              // ratio. The 9/16 cap below applies once width over
                                                              // height passes 1.80.
                                                              scaleHeight = screenWidth * cropHeight / cropWidth;
                                                              //宽高比超过16/9时，高度取宽度的9/16
                                                              if ((scaleWidth / scaleHeight) > 1.80) {
                                                                scaleHeight = scaleWidth * 9 / 16f;
                                                              }
                                                            }
                                                            // Zoom is the target diagonal over the current
                                                            // window diagonal. In the 400 x 600 example, 1875 /
                                                            // 721.1 gives about 2.6.
                                                            final float factor = distance(0, 0, scaleWidth, scaleHeight)
                                                                / distance(left, top, right, bottom);
                                                            scaleFactor = factor;
                                                            centerX = ((right + left) / 2);
                                                            centerY = ((bottom + top) / 2);
                                                            // Storing the target size as the aspect pair makes
                                                            // setCropRectByAspect, run by the coming layout,
                                                            // shape the window to the target ratio centered in
                                                            // the image.
                                                            aspectX = (int) scaleWidth;
                                                            aspectY = (int) scaleHeight;
                                                            wasFixedAspectRatio = fixAspectRatio;
                                                            // Forced on so that onLayout takes the fixed-ratio
                                                            // branch; the runnable below restores the saved
                                                            // value.
                                                            fixAspectRatio = true;
                                                            requestLayout();
                                                            invalidate();
                                                            // Deferred by 5 ms so that the relayout requested
                                                            // above can reposition the edges before they are
                                                            // read here.
                                                            handler.postDelayed(new Runnable() {

                                                              @Override
                                                              public void run() {
                                                                fixAspectRatio = wasFixedAspectRatio;
                                                                final float left = CropEdge.LEFT.position;
                                                                final float top = CropEdge.TOP.position;
                                                                final float right = CropEdge.RIGHT.position;
                                                                final float bottom = CropEdge.BOTTOM.position;

                                                                // Whole-pixel refitted size; the ratio reported to
                                                                // the callback is computed from these truncated
                                                                // values.
                                                                CropImageView.this.cropWidth = (int) (right - left);
                                                                CropImageView.this.cropHeight = (int) (bottom - top);
                                                                if (bgImageView != null) {
                                                                  // Zooms the background by the same factor, pivoting
                                                                  // on the window center recorded before the refit.
                                                                  bgImageView.scaleAt(scaleFactor, centerX, centerY);
                                                                }
                                                                isCropChanged = false;
                                                                if (cropCallback != null) {
                                                                  cropCallback.onAspectRatioChanged(
                                                                      (float) CropImageView.this.cropWidth / CropImageView.this.cropHeight);
                                                                }
                                                                // Ends the edit that began with the first handled
                                                                // move.
                                                                isEditing = false;
                                                              }
                                                            }, 5);
                                                            if (cropCallback != null) {
                                                              return;
                                                            }
                                                            break;
                                                          // Queued together with message 1. A move that
                                                          // arrives first removes it, so the flag survives
                                                          // that drag.
                                                          case 2:
                                                            isHandleTouched = false;
                                                            break;
                                                        }
                                                      }
                                                    };

  /**
   * Every constructor ends in init, which reads the XML attributes; with null attrs the defaults
   * apply.
   */
  public CropImageView(Context context) {
    super(context);
    init(context, null);
  }

  public CropImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  /**
   * The view zoomed after each refit; with null, zooming is skipped.
   */
  public void setBgImageView(BgImageView imageView) {
    bgImageView = imageView;
  }

  /**
   * The view made transparent while a finger is down and opaque again on up or cancel.
   */
  public void setFrontView(View view) {
    frontView = view;
  }

  private void init(Context context, AttributeSet attrs) {
    // Screen size is read once here; screenWidth and maxHeight are not updated later in this
    // class.
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    screenWidth = wm.getDefaultDisplay().getWidth();
    screenHeight = wm.getDefaultDisplay().getHeight();
    maxHeight = screenHeight - DensityUtil.dpToPx(context, reservedDp);
    // Defaults are guideline mode 1, a free ratio and 1:1. recycle must come after the last read
    // from the array.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CropImageView, 0, 0);
    guidelineMode = typedArray.getInteger(R.styleable.CropImageView_guidelines, 1);
    fixAspectRatio = typedArray.getBoolean(R.styleable.CropImageView_fixAspectRatio, false);
    aspectX = typedArray.getInteger(R.styleable.CropImageView_aspectRatioX, 1);
    aspectY = typedArray.getInteger(R.styleable.CropImageView_aspectRatioY, 1);
    typedArray.recycle();

    Resources resources = context.getResources();

    borderPaint = PaintFactory.createBorderPaint(resources);
    gridPaint = PaintFactory.createGridPaint(resources);
    shadePaint = PaintFactory.createShadePaint(resources);
    cornerPaint = PaintFactory.createCornerPaint(resources);

    // getDimension returns these resource sizes in pixels for the current density.
    touchTolerance = resources.getDimension(R.dimen.e3);

    minCropSize = resources.getDimension(R.dimen.e1);

    cornerInnerOffset = resources.getDimension(R.dimen.bc);

    cornerOuterOffset = resources.getDimension(R.dimen.bk);

    cornerLength = resources.getDimension(R.dimen.bj);

    // This listener drives all dragging; without it the window never moves.
    setTouchListener();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // super runs first so that the image matrix and view size read by getBitmapRect are current.
    // Any layout pass, not only the first, resets the window while isLayoutPending is true.
    super.onLayout(changed, left, top, right, bottom);

    if (isLayoutPending) {
      imageRect = getBitmapRect();
      initCropWindow(imageRect);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Order sets the stacking: the bitmap from super, then shade, grid, border and corner marks on
    // top.
    super.onDraw(canvas);
    drawShade(canvas);
    drawGrid(canvas);
    drawBorder(canvas);
    drawCorners(canvas);
  }

  public boolean getIsEdit() {
    return isEditing;
  }

  private void setTouchListener() {
    // Set touch listener
    setOnTouchListener(new ViewTouchListener(this) {

      // On touch events for dragging the crop window
      @Override public final boolean onTouch(MotionEvent event) {

        // A disabled view returns false, so the event is not consumed.
        if (!CropImageView.this.isEnabled()) {
          return false;
        }
        final float x = event.getX();
        final float y = event.getY();

        switch (event.getAction()) {
          // Hides frontView for the whole gesture. Returning true keeps the move and up events
          // coming to this listener.
          case MotionEvent.ACTION_DOWN:
            if (frontView != null) {
              frontView.setAlpha(0);
            }
            if (cropCallback != null) {
              cropCallback.onTouchStateChanged(true);
            }
            handleTouchDown(x, y);
            return true;
          case MotionEvent.ACTION_MOVE:
            // Moves count only after a touch-down accepted a handle; otherwise they are consumed
            // and ignored.
            if (isHandleTouched) {
              // Cancels a pending clear of isHandleTouched left by an earlier release.
              handler.removeMessages(2);
              isEditing = true;
              handleTouchMove(x, y);
              // Disallow the parent to intercept touch events.
              CropImageView.this.getParent().requestDisallowInterceptTouchEvent(true);
              return true;
            }
            return true;
          // Only a real up schedules the refit, so a canceled gesture never triggers it.
          case MotionEvent.ACTION_UP:
            if (frontView != null) {
              frontView.setAlpha(1);
            }
            if (cropCallback != null) {
              cropCallback.onTouchStateChanged(false);
            }
            scheduleUpdate();
            // falls through
          case MotionEvent.ACTION_CANCEL:
            // Reached by both up and cancel, so the parent may intercept again and the handle is
            // released either way.
            if (frontView != null) {
              frontView.setAlpha(1);
            }
            if (cropCallback != null) {
              cropCallback.onTouchStateChanged(false);
            }
            // Let the parent intercept touch events again.
            CropImageView.this.getParent().requestDisallowInterceptTouchEvent(false);
            releaseHandle();
            return true;
          default:
            return false;
        }
      }
    });
  }

  // Sets the guideline crop mode to be ON, show only on touch or always OFF.
  public void setGuidelines(int guidelines) {
    guidelineMode = guidelines;
    invalidate();
  }

  // Set the boolean value that specifies whether the crop window's aspect ratio should be fixed or not.
  public void setFixedAspectRatio(boolean fixAspectRatio) {
    // requestLayout rebuilds the window in onLayout only while isLayoutPending is true.
    this.fixAspectRatio = fixAspectRatio;
    requestLayout();
  }

  // Set the aspect ratio so that the crop window will be forced into that aspect ratio.
  public final void setAspectRatio(int aspectRatioX, int aspectRatioY) {

    // A zero denominator would make getTargetAspectRatio return an infinite or NaN ratio.
    if (aspectRatioX <= 0 || aspectRatioY <= 0) {
      throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
    }

    this.aspectX = aspectRatioX;
    this.aspectY = aspectRatioY;

    // In free mode the new ratio is only stored; it takes effect once fixAspectRatio turns on.
    if (this.fixAspectRatio) {
      requestLayout();
    }
  }

  public Bitmap getCroppedImage() {
    // Returns null without a BitmapDrawable. View coordinates map to bitmap pixels by adding back
    // the part shifted off the top-left by a negative translation, then dividing by the scale: at
    // scale 0.5 with translation -100, a left edge at 50 maps to pixel 300.
    final Drawable bmd = getDrawable();
    if (bmd == null || !(bmd instanceof BitmapDrawable)) {
      return null;
    }
    final float[] matrixValues = new float[9];
    getImageMatrix().getValues(matrixValues);

    // Image scale
    final float scaleX = matrixValues[Matrix.MSCALE_X];
    final float scaleY = matrixValues[Matrix.MSCALE_Y];

    // Final offset
    final float imgLeft = matrixValues[Matrix.MTRANS_X] < 0 ? Math.abs(matrixValues[Matrix.MTRANS_X]) : 0;
    final float imgTop = matrixValues[Matrix.MTRANS_Y] < 0 ? Math.abs(matrixValues[Matrix.MTRANS_Y]) : 0;

    // Bitmap matrix
    final Bitmap bitmap = ((BitmapDrawable) bmd).getBitmap();
    float coordinateLeft = (CropEdge.LEFT.position + imgLeft) / scaleX;
    // Casts drop fractional pixels, and width and height are capped at what remains of the bitmap
    // past the start point.
    final float coordinateTop = (CropEdge.TOP.position + imgTop) / scaleY;

    // Create cropping bitmap
    return Bitmap.createBitmap(bitmap, //
        (int) coordinateLeft, (int) coordinateTop, //
        (int) Math.min(CropEdge.width() / scaleX, bitmap.getWidth() - coordinateLeft), //
        (int) Math.min(CropEdge.height() / scaleY, bitmap.getHeight() - coordinateTop));
  }

  // Returns the bounds of the displayed bitmap within this view.
  private RectF getBitmapRect() {

    // With no drawable the result is an empty rect at the origin, so the window built from it has
    // zero size.
    final Drawable bmd = this.getDrawable();
    if (bmd == null) {
      return new RectF();
    }

    // Get image matrix values and place them in an array
    final float[] matrixValues = new float[9];
    getImageMatrix().getValues(matrixValues);

    // Extract the scale and translation values from the matrix
    final float scaleX = matrixValues[Matrix.MSCALE_X];
    final float scaleY = matrixValues[Matrix.MSCALE_Y];
    final float translateX = matrixValues[Matrix.MTRANS_X];
    final float translateY = matrixValues[Matrix.MTRANS_Y];

    // Get the width and height of the original bitmap image
    final int intrinsicWidth = bmd.getIntrinsicWidth();
    final int intrinsicHeight = bmd.getIntrinsicHeight();

    // Calculate the dimensions as seen on screen
    final int scaledWidth = Math.round(intrinsicWidth * scaleX);
    final int scaledHeight = Math.round(intrinsicHeight * scaleY);

    // Get the x and y position of the image
    final float left = Math.max(translateX, 0);
    final float top = Math.max(translateY, 0);

    // Get the width and height of the image
    final float right = Math.min(left + scaledWidth, this.getWidth());
    final float bottom = Math.min(top + scaledHeight, this.getHeight());

    return new RectF(left, top, right, bottom);
  }

  // Initialize the crop window by setting the proportions of the rectangle
  // and the initial crop bounds.
  private void initCropWindow(RectF bitmapRect) {

    if (fixAspectRatio) {
      // If the image aspect ratio is wider than the crop aspect ratio,
      // then the image height is the determining initial length. Else, vice-versa.
      setCropRectByAspect(bitmapRect);
    } else {

      // Free mode insets each side by 10%, leaving 80% of each dimension. A 0,0 to 1000,500 image
      // gives a window from 100,50 to 900,450.
      final float horizontalPadding = 0.1f * bitmapRect.width();
      final float verticalPadding = 0.1f * bitmapRect.height();

      CropEdge.LEFT.position = bitmapRect.left + horizontalPadding;
      CropEdge.TOP.position = bitmapRect.top + verticalPadding;
      CropEdge.RIGHT.position = bitmapRect.right - horizontalPadding;
      CropEdge.BOTTOM.position = bitmapRect.bottom - verticalPadding;
    }
  }

  private void setCropRectByAspect(RectF bitmapRect) {
    // An image wider than the target gets a window that fills its height, less cropMargin, with
    // the width derived. A 1000 x 500 image with target 1:1 gives a window 500 wide, centered from
    // 250 to 750.
    if (RectMath.aspectRatio(bitmapRect) > getTargetAspectRatio()) {

      final float cropWidth = getTargetAspectRatio() * bitmapRect.height();
      CropEdge.LEFT.position = bitmapRect.centerX() - cropWidth / 2;
      CropEdge.TOP.position = bitmapRect.top + cropMargin;
      CropEdge.RIGHT.position = bitmapRect.centerX() + cropWidth / 2;
      CropEdge.BOTTOM.position = bitmapRect.bottom - cropMargin;

    } else {
      // Otherwise the window fills the width and the height is derived: a 600 x 900 image with
      // target 16:9 gets a window 337.5 tall, centered vertically.
      final float cropHeight = bitmapRect.width() / getTargetAspectRatio();
      CropEdge.LEFT.position = bitmapRect.left + cropMargin;
      CropEdge.TOP.position = bitmapRect.centerY() - cropHeight / 2;
      CropEdge.RIGHT.position = bitmapRect.right - cropMargin;
      CropEdge.BOTTOM.position = bitmapRect.centerY() + cropHeight / 2;
    }
  }

  private void drawShade(Canvas canvas) {
    // Top and bottom bands span the full image width, while the side bands cover only the space
    // between them. The four never overlap, so the shade is uniform.
    final RectF bitmapRect = imageRect;
    final float left = CropEdge.LEFT.position;
    final float top = CropEdge.TOP.position;
    final float right = CropEdge.RIGHT.position;
    final float bottom = CropEdge.BOTTOM.position;
    // Draw shadow
    canvas.drawRect(bitmapRect.left, bitmapRect.top, bitmapRect.right, top, shadePaint); //上面遮罩
    canvas.drawRect(bitmapRect.left, bottom, bitmapRect.right, bitmapRect.bottom, shadePaint); //下
    canvas.drawRect(bitmapRect.left, top, left, bottom, shadePaint); //左
    canvas.drawRect(right, top, bitmapRect.right, bottom, shadePaint); //右
  }

  private void drawGrid(Canvas canvas) {
    if (!shouldDrawGuidelines()) {
      return;
    }
    final float left = CropEdge.LEFT.position;
    final float top = CropEdge.TOP.position;
    final float right = CropEdge.RIGHT.position;
    final float bottom = CropEdge.BOTTOM.position;
    // Draw grid lines
    final float oneThirdCropWidth = CropEdge.width() / 3;

    float x1 = left + oneThirdCropWidth;
    canvas.drawLine(x1, top, x1, bottom, gridPaint);
    x1 = right - oneThirdCropWidth;
    canvas.drawLine(x1, top, x1, bottom, gridPaint);

    final float oneThirdCropHeight = CropEdge.height() / 3;

    float y1 = top + oneThirdCropHeight;
    canvas.drawLine(left, y1, right, y1, gridPaint);
    y1 = bottom - oneThirdCropHeight;
    canvas.drawLine(left, y1, right, y1, gridPaint);
  }

  private void drawBorder(final Canvas canvas) {
    //Draw border rectangle
    canvas.drawRect(CropEdge.LEFT.position, CropEdge.TOP.position, CropEdge.RIGHT.position, CropEdge.BOTTOM.position, borderPaint);
  }

  private void drawCorners(Canvas canvas) {
    final float left = CropEdge.LEFT.position;
    final float top = CropEdge.TOP.position;
    final float right = CropEdge.RIGHT.position;
    final float bottom = CropEdge.BOTTOM.position;
    //Draw corner
    final float lineWidth = (cornerOuterOffset - cornerInnerOffset) / 2;

    // Top left
    canvas.drawLine(left, top + lineWidth, left + cornerLength, top + lineWidth, cornerPaint);
    canvas.drawLine(left + lineWidth, top, left + lineWidth, top + cornerLength, cornerPaint);

    // Middle of the left and top edges
    canvas.drawLine(left - lineWidth, top + ((bottom - top) / 2 - cornerLength / 2), left - lineWidth, top + ((bottom - top)
        / 2
        + cornerLength / 2), cornerPaint);
    canvas.drawLine(left + ((right - left) / 2 - cornerLength / 2), top - lineWidth, left + ((right - left) / 2 + cornerLength / 2), top
        - lineWidth, cornerPaint);

    // Top right
    canvas.drawLine(right, top + lineWidth, (right - cornerLength), top + lineWidth, cornerPaint);
    canvas.drawLine(right - lineWidth, top, right - lineWidth, top + cornerLength, cornerPaint);

    // Middle of the right and bottom edges
    canvas.drawLine(right + lineWidth, top + ((bottom - top) / 2 - cornerLength / 2), right + lineWidth, top + ((bottom - top)
        / 2
        + cornerLength / 2), cornerPaint);
    canvas.drawLine(left + ((right - left) / 2 - cornerLength / 2), bottom + lineWidth, left + ((right - left) / 2 + cornerLength / 2), bottom
        + lineWidth, cornerPaint);

    // Bottom left
    canvas.drawLine(left + lineWidth, bottom, left + lineWidth, (bottom - cornerLength), cornerPaint);
    canvas.drawLine(left, bottom - lineWidth, left + cornerLength, bottom - lineWidth, cornerPaint);

    // Bottom right
    canvas.drawLine(right - lineWidth, bottom, right - lineWidth, (bottom - cornerLength), cornerPaint);
    canvas.drawLine(right, bottom - lineWidth, right - cornerLength, bottom - lineWidth, cornerPaint);
  }

  // Returns whether the guidelines should be drawn or not.
  private boolean shouldDrawGuidelines() {
    // currentHandle is non-null only between an accepted touch-down and releaseHandle.
    return guidelineMode == 2 || (guidelineMode == 1 && currentHandle != null);
  }

  private float getTargetAspectRatio() {
    // Float division: 16 and 9 give about 1.778. After a refit the pixel pair gives the target
    // size's ratio.
    return aspectX / (float) aspectY;
  }

  // Selects the handle under a touch-down; a new drag that starts on the center or outside the window is ignored.
  private void handleTouchDown(float x, float y) {
    final float left = CropEdge.LEFT.position;
    final float top = CropEdge.TOP.position;
    final float right = CropEdge.RIGHT.position;
    final float bottom = CropEdge.BOTTOM.position;

    // Get the handle being pressed
    final CropHandle handle = CropHandleHelper.getHandle(x, y, left, top, right, bottom, touchTolerance);
    //截图  点击中央不能移动
    if (!isHandleTouched) {
      // Checked only when no earlier gesture left the flag set. Within a second of the last
      // release, a touch-down takes whatever it hits, even the center or nothing.
      if (handle == null || handle == CropHandle.CENTER) {
        isHandleTouched = false;
      } else {
        isHandleTouched = true;
      }
      if (!isHandleTouched) {
        return;
      }
    }
    currentHandle = handle;
    // Marked as changed before knowing whether a handle was hit.
    isCropChanged = true;
    // If a handle's boundary was touched
    if (currentHandle != null) {
      // Calculate the offset from the touch to the center of the handle
      CropHandleHelper.computeTouchOffset(currentHandle, x, y, left, top, right, bottom, touchOffset);
      // Redraws so mode-1 guidelines appear. touchOffset, filled just above, keeps the handle from
      // jumping to the finger.
      invalidate();
    }
    // Drops a pending refit, so a quick re-grab keeps editing the current window.
    handler.removeMessages(1);
  }

  //当拉动的是上下左右边线时，变大缩小模式
  public final boolean isTouchOnEdge(float x, float y) {
    // True for any of the eight border handles; false for the center or a miss.
    final CropHandle handle = CropHandleHelper.getHandle(x, y, CropEdge.LEFT.position, //
        CropEdge.TOP.position, //
        CropEdge.RIGHT.position, //
        CropEdge.BOTTOM.position, //
        touchTolerance);
    if (handle == CropHandle.TOP //
        || handle == CropHandle.TOP_LEFT //
        || handle == CropHandle.TOP_RIGHT //
        || handle == CropHandle.LEFT//
        || handle == CropHandle.BOTTOM_LEFT //
        || handle == CropHandle.RIGHT //
        || handle == CropHandle.BOTTOM_RIGHT //
        || handle == CropHandle.BOTTOM) {

      return true;
    }
    return false;
  }

  public void captureCropBounds() {
    // Snapshot of the current edges. Width and height are truncated, so 300.9 becomes 300.
    cropLeft = CropEdge.LEFT.position;
    cropTop = CropEdge.TOP.position;
    cropRight = CropEdge.RIGHT.position;
    cropBottom = CropEdge.BOTTOM.position;
    cropWidth = (int) (cropRight - cropLeft);
    cropHeight = (int) (cropBottom - cropTop);
  }

  private void scheduleUpdate() {
    // Removing before sending keeps at most one of each message pending; both fire 1000 ms after
    // the latest release.
    handler.removeMessages(1);
    handler.sendEmptyMessageDelayed(1, 1000);
    handler.removeMessages(2);
    handler.sendEmptyMessageDelayed(2, 1000);
  }

  private void releaseHandle() {
    // Redraws only when a handle was held, which hides mode-1 guidelines.
    if (currentHandle != null) {
      currentHandle = null;
      invalidate();
    }
  }

  //范围控制
  private boolean isOutOfBounds(float x, float y) {

    // Fixed-ratio drags skip this check; the ratio is enforced by the CropHandle.update overload
    // instead.
    if (fixAspectRatio) {
      return false;
    }

    final float left = CropEdge.LEFT.position;
    final float top = CropEdge.TOP.position;
    final float right = CropEdge.RIGHT.position;
    final float bottom = CropEdge.BOTTOM.position;

    // The window size this move would produce is estimated from the finger and the edges that stay
    // put. The sizes below are computed per handle, and any other handle keeps the current size.
    float c_w = right - left;
    float c_h = bottom - top;

    if (currentHandle == CropHandle.TOP) { //拉上面剪裁边框
      c_w = (float) (((right - x) * 2));
      c_h = bottom - y;
    } else if (currentHandle == CropHandle.TOP_LEFT) { //拉疆左上角
      c_w = right - x;
      c_h = bottom - y;
    } else if (currentHandle == CropHandle.TOP_RIGHT) { //拉疆右上角
      c_w = x - left;
      c_h = bottom - y;
    } else if (currentHandle == CropHandle.LEFT) { //拉左边剪裁边框
      c_w = (right - x);
      c_h = (float) ((bottom - y) * 2);
    } else if (currentHandle == CropHandle.RIGHT) { //拉右边框
      c_w = x - left;
      c_h = (float) ((bottom - y) * 2);
    } else if (currentHandle == CropHandle.BOTTOM) { //拉底边框
      c_w = (float) ((x - left) * 2);
      c_h = y - top;
    } else if (currentHandle == CropHandle.BOTTOM_LEFT) {
      c_w = right - x;
      c_h = y - top;
    } else if (currentHandle == CropHandle.BOTTOM_RIGHT) {
      c_w = x - left;
      c_h = y - top;
    }

    double ratio = c_w / c_h;
    // A move outside the range is dropped, not clamped, so the window stays where it was. With
    // BOTTOM_RIGHT, left and top at 100 and the finger at 400,500, the size is 300 x 400 with
    // ratio 0.75, which is allowed. At 380,500 the width is 280, so the move is rejected.
    if (ratio < 0.75 || c_w < 300 || c_h < 300) { //现在控制的是宽高比例范围
      return true;
    }
    if (ratio > 1.78) {
      return true;
    }

    return false;
  }

  private void handleTouchMove(float x, float y) {
    if (currentHandle == null) {
      return;
    }
    if (isOutOfBounds(x, y)) {
      return;
    }
    // The offset recorded at touch-down keeps the grab point relative to the handle.
    final float adjX = x + touchOffset.x;
    final float adjY = y + touchOffset.y;
    //当改变比例时，参照物体需要变化
    if (fixAspectRatio) {
      // Fixed ratio passes the target ratio so the handle keeps the window's proportions; both
      // calls limit the window to imageRect and minCropSize.
      currentHandle.update(adjX, adjY, getTargetAspectRatio(), imageRect, minCropSize);
    } else {
      currentHandle.update(adjX, adjY, imageRect, minCropSize);
    }

    invalidate();
  }

  private static float distance(float x1, float y1, float x2, float y2) {
    float dx = x1 - x2;
    float dy = y1 - y2;
    // Straight-line distance; used to compare diagonals in the refit.
    return (float) Math.sqrt(dx * dx + dy * dy);
  }

  //-----------------------------回调接口-----------------

  public interface CropCallback {

    /**
     * Receives width over height of the refitted window, after truncation to whole pixels.
     */
    void onAspectRatioChanged(float ratio);

    /**
     * true on touch-down; false on up or cancel, and called twice on a normal up because of the
     * fall-through.
     */
    void onTouchStateChanged(boolean isTouch);
  }

  /**
   * When null, no touch or ratio events are reported.
   */
  private CropCallback cropCallback = null;

  public void setCallBack(CropCallback callback) {
    // Replaces any earlier callback; passing null stops reporting.
    cropCallback = callback;
  }
}
