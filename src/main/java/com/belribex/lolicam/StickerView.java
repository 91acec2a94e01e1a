/*
 * Draws one bitmap sticker through a matrix that scales, optionally mirrors, rotates and
 * translates it, and places itself so the frame wraps the rotated sticker's bounding box plus half
 * a control icon on every side. Every transform setter calls computeCorners first, because the
 * offsetX/offsetY it produces feed both the matrix translation and the corner points. It then
 * rebuilds xformMatrix and calls updateLayout around centerPoint. An attached touch listener turns
 * gestures into drags, scale-rotate moves, corner-control taps and flips, and queues codes on an
 * internal Handler that updates the shared flags and relays events to a StickerCallback. The touch
 * listener is attached only when the sticker is editable.
 */
package com.belribex.lolicam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.cameras.dreamycam.R;
import com.belribex.lolicam.entity.BelribexPhoto;

import java.util.ArrayList;
import java.util.List;

/**
 * Placement is driven by centerPoint, in the parent's coordinates, rather than by layout params:
 * every updateLayout call centers a frame of boundWidth by boundHeight, plus the icon margin, on
 * that point.
 */
public final class StickerView extends View {
    /**
     * Shift that computeCorners derives so the rotated corners' bounding box starts at zero; the
     * same values, plus the icon half-size, become the matrix translation.
     */
    int offsetX, offsetY;

    /**
     * Bounding box of the rotated sticker corners
     */
    public int minX;
    public int maxX;
    public int minY;
    public int maxY;
    /**
     * Both equal max minus min of the four corners and are refreshed by computeCorners and by
     * every onDraw that shows controls.
     */
    public int boundsWidth;
    public int boundsHeight;

    private String stickerType;
    /**
     * Timestamp of the last touch down, used for double-tap detection
     */
    private long lastClickTime;
    /**
     * Blank bitmap the size of originalBitmap, created lazily by setImageAlpBitmap and blended
     * with copies of originalBitmap.
     */
    public Bitmap overlayBitmap;
    /**
     * Pristine copy taken on the first setImageAlpBitmap call, so each later alpha change starts
     * from unblended pixels rather than from the previously blended sourceBitmap.
     */
    public Bitmap originalBitmap;
    /**
     * Degrees, accumulated freely by scale-rotate moves, so the value can pass 360; matrix code
     * applies it modulo 360.
     */
    public float rotation;
    /**
     * Sticker center in parent coordinates; a drag moves this same Point object in place, so any
     * caller holding the instance passed to setCPoint sees it move.
     */
    public Point centerPoint;
    /**
     * Local x at the touch down on a corner control; on release, horizontal travel shorter than 20
     * px from it counts as a tap on the top-left control.
     */
    public float touchDownX;
    /**
     * Axis-aligned size of the rotated, scaled bitmap (spanX/spanY from computeCorners), without
     * the icon margin that updateLayout adds.
     */
    public int boundWidth;
    public int boundHeight;

    /**
     * Layout of the view, including room for the control icons
     */
    int width, height, left, top;
    Point cachedBottomLeft, cachedTopLeft, cachedBottomRight, cachedTopRight;

    /**
     * Rotated sticker corners
     */
    public Point topLeft;
    /**
     * Coordinates are local to this view and already include offsetX/offsetY and the icon
     * half-size; the touch code adds left/top to convert bottomRight to parent coordinates.
     */
    public Point topRight;
    public Point bottomLeft;
    public Point bottomRight;

    /**
     * Controls - Icons
     */
    public Bitmap leftBottomIcon;
    /**
     * setupSticker decodes all four icons from the same drawable; iconHalfWidth/iconHalfHeight
     * come from leftTopIcon, and on OutOfMemoryError the icons may stay null with half-sizes of 0.
     */
    public Bitmap rightBottomIcon;
    public Bitmap leftTopIcon;
    public Bitmap rightTopIcon;

    /**
     * Read only in setupSticker: when false, no touch listener is attached, so changing it after
     * construction has no effect on touch handling.
     */
    public boolean editable = true;
    /**
     * When false, dispatchTouchEvent returns false without delivering the event, so the listener
     * never runs.
     */
    private boolean touchEnabled = true;
    /**
     * While true, the listener ignores every event and only returns consumesTouch.
     */
    public boolean locked = false;
    /**
     * Forces setViewAlpha to 0 regardless of the requested value.
     */
    public boolean transparent = false;
    /**
     * The listener's return value, whether or not the event changed anything.
     */
    boolean consumesTouch = true;
    /**
     * Set by the first and third constructors so setupSticker uses the given left/top as the
     * center, plus the given rotation and scale, instead of default placement; cleared right
     * after.
     */
    private boolean needsInitialPlacement = false;
    private boolean offsetCorner = false;
    /**
     * Set when a down hits the top-left control (hitTest 1) while controls are shown; evaluated
     * and cleared on the up.
     */
    public boolean horizontalSwipe = false;
    /**
     * Set when a down hits the bottom-left control (hitTest 4) while controls are shown; the
     * matching up mirrors the sticker and sends message 7.
     */
    public boolean rotateMode = false;
    /**
     * Set when a down hits the top-right control (hitTest 3) while controls are shown; the
     * matching up sends message 71.
     */
    public boolean resizeMode = false;
    /**
     * While true, hitTest returns 2 for any point, so a down anywhere starts a scale-rotate
     * gesture; handler message 12 clears it.
     */
    public boolean resetPending = false;
    /**
     * Toggled only by applyScaleAndFlip; the other transform setters read it to decide whether to
     * add the horizontal mirror.
     */
    public boolean mirrored = false;
    /**
     * Controls the border and corner icons in onDraw; corner controls 1, 3 and 4 react only while
     * it is true, whereas bottom-right (2) reacts regardless.
     */
    public boolean showControls = false;
    /**
     * Set by handler message 2 (down on the body or bottom-right control) and cleared by message
     * 12 (finger up).
     */
    public boolean touchActive = false;
    /**
     * When true, the scale-rotate gesture records scaleCap the first time the sticker's width
     * exceeds the screen width minus two icon widths.
     */
    public boolean scaleLimited = false;
    public boolean autoScale = false;
    public boolean encrypted = false;
    /**
     * Replaced by a new Matrix on each transform change, which is why the touch listener re-reads
     * this field on every event instead of keeping the instance it was built with.
     */
    public Matrix xformMatrix = new Matrix();
    Matrix tempMatrix = new Matrix();

    /**
     * Touch pointers
     */
    int touchMode = 0;
    /**
     * Previous finger position in parent coordinates (event x/y plus left/top), so deltas stay
     * correct while the view itself moves during a drag.
     */
    PointF lastPoint = new PointF();
    PointF currentPoint = new PointF();
    PointF tempPoint = new PointF();

    /**
     * Added to screenWidth / 2 to give the default center y in setupSticker.
     */
    private int initialOffset = 0;
    private int initialLeft = 0;
    private int initialTop = 0;
    private float initialRotation = 0.0F;
    private float initialScale = 0.0F;
    private float initialAngle = 0.0F;
    /**
     * Zero means no cap; otherwise the scale-rotate gesture never applies a scale larger than
     * this.
     */
    public float scaleCap = 0.0F;
    float zoom = 1.0F;
    private int defaultResId = 0;

    /**
     * Controls - Opacity alpha
     */
    public int alpha = 100;

    /**
     * Half dimensions of controls
     */
    public int iconHalfWidth = 0;
    /**
     * Also the hit radius used by hitTest, which measures both axes against iconHalfWidth.
     */
    public int iconHalfHeight = 0;
    /**
     * Subtracted from the computed scale during scale-rotate; reset to 0 on every down on the
     * bottom-right control.
     */
    public float baseScale = 0.0F;
    /**
     * Recorded once, from the scale at which the rotated width equals exactly screenWidth / 9;
     * while it is 0, the clamp only stops the scale from going below 0.
     */
    public float minScale = 0.0F;
    /**
     * Recorded once, when the rotated width equals exactly screenWidth; the upper clamp in the
     * gesture is the fixed 15, not this value.
     */
    public float maxScale = 0.0F;
    float startScale = 1.0F;
    private int dataId = 0;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the view; messages sent from the touch listener are handled there later, in send
     * order, except for delayed ones.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            Message callbackMsg;
            switch (msg.what) {
                // Hides the controls and relays the x/y from the message's bundle to the callback
                // as event 1.
                case 1:
                    showControls = false;
                    postInvalidate();
                    if (callback != null) {
                        callbackMsg = new Message();
                        Bundle data = new Bundle();
                        data.putFloat("x", msg.getData().getFloat("x"));
                        data.putFloat("y", msg.getData().getFloat("y"));
                        callbackMsg.obj = StickerView.this;
                        callbackMsg.setData(data);
                        callback.onStickerEvent(callbackMsg, 1);
                    }
                    return;
                // Down on the sticker body or bottom-right control. Two downs closer than 200 ms
                // count as a double tap, e.g. at 1000 and 1150 ms, which is 150 ms; that fires 21
                // when controls were already shown. A single tap on a hidden sticker fires 22.
                // Event 2 always follows, and controls are shown afterwards.
                case 2:
                    touchActive = true;
                    long clickTime = SystemClock.uptimeMillis();
                    long timeOut = 200;
                    boolean isDoubleTap = false;
                    // lastClickTime starts at 0 and uptime is large, so the first tap is never a
                    // double tap; it is overwritten on every tap, so three quick taps give two
                    // double taps.
                    if (clickTime - lastClickTime < timeOut) {
                        isDoubleTap = true;
                        if (callback != null) {
                            if (showControls) {
                                callbackMsg = new Message();
                                callbackMsg.obj = StickerView.this;
                                callback.onStickerEvent(callbackMsg, 21);
                            }
                        }
                    }
                    lastClickTime = clickTime;
                    if (!isDoubleTap) {
                        if (callback != null && !showControls) {
                            callbackMsg = new Message();
                            callbackMsg.obj = StickerView.this;
                            callback.onStickerEvent(callbackMsg, 22);
                        }
                    }
                    showControls = true;
                    postInvalidate();
                    if (callback != null) {
                        callbackMsg = new Message();
                        callbackMsg.obj = StickerView.this;
                        callback.onStickerEvent(callbackMsg, 2);
                    }
                    return;
                // Same as code 1, but relayed as event 3.
                case 3:
                    showControls = false;
                    postInvalidate();
                    if (callback != null) {
                        callbackMsg = new Message();
                        callbackMsg.obj = StickerView.this;
                        Bundle data = new Bundle();
                        data.putFloat("x", msg.getData().getFloat("x"));
                        data.putFloat("y", msg.getData().getFloat("y"));
                        callbackMsg.setData(data);
                        callback.onStickerEvent(callbackMsg, 3);
                    }
                    return;
                // Wraps this view in a BelribexPhoto and sends that object as message.obj, unlike
                // the other codes that send the view itself.
                case 4:
                    if (callback != null) {
                        BelribexPhoto photoData = new BelribexPhoto();
                        photoData.setStickerView(StickerView.this);
                        callbackMsg = new Message();
                        callbackMsg.obj = photoData;
                        callback.onStickerEvent(callbackMsg, 4);
                    }
                    return;
                // Top-left control tap; both the event and the clearing of the three mode flags
                // happen only when a callback is set and controls are shown.
                case 5:
                    if (callback != null) {
                        if (showControls) {
                            callbackMsg = new Message();
                            callbackMsg.obj = StickerView.this;
                            callback.onStickerEvent(callbackMsg, 5);
                            horizontalSwipe = false;
                            rotateMode = false;
                            resizeMode = false;
                        }
                    }
                    return;
                // Mode flags are cleared here even with no callback or hidden controls, unlike
                // code 5.
                case 6:
                    if (callback != null) {
                        if (showControls) {
                            callbackMsg = new Message();
                            callbackMsg.obj = StickerView.this;
                            callback.onStickerEvent(callbackMsg, 22);
                        }
                    }
                    horizontalSwipe = false;
                    rotateMode = false;
                    resizeMode = false;
                    return;
                // Sent after a flip; relayed as event 17 when controls are shown.
                case 7:
                    if (callback != null) {
                        if (showControls) {
                            callbackMsg = new Message();
                            callbackMsg.obj = StickerView.this;
                            callback.onStickerEvent(callbackMsg, 17);
                        }
                    }
                    horizontalSwipe = false;
                    rotateMode = false;
                    resizeMode = false;
                    return;
                // Sent first on every finger up; clears touchActive and resetPending, so the next
                // hitTest stops reporting 2 everywhere.
                case 12:
                    touchActive = false;
                    resetPending = false;
                    if (callback != null) {
                        callbackMsg = new Message();
                        callback.onStickerEvent(callbackMsg, 12);
                    }
                    return;
                // During scale-rotate, 33 means the new rotation's whole-degree value is a
                // multiple of 90; 34 means it is not. 34 is also sent on every up.
                case 33:
                    if (callback != null) {
                        callbackMsg = new Message();
                        Bundle data = new Bundle();
                        callbackMsg.obj = StickerView.this;
                        callbackMsg.setData(data);
                        callback.onStickerEvent(callbackMsg, msg.what);
                    }
                    return;
                case 34:
                    if (callback != null) {
                        callbackMsg = new Message();
                        Bundle data = new Bundle();
                        callbackMsg.obj = StickerView.this;
                        callbackMsg.setData(data);
                        callback.onStickerEvent(callbackMsg, msg.what);
                    }
                    return;
                // Sent after each drag or scale-rotate move, and 10 ms after a down on the body.
                case 44:
                    if (callback != null) {
                        callbackMsg = new Message();
                        callbackMsg.obj = StickerView.this;
                        callback.onStickerEvent(callbackMsg, 44);
                    }
                    return;
                case 55:
                    if (callback != null) {
                        callbackMsg = new Message();
                        callback.onStickerEvent(callbackMsg, 55);
                    }
                    return;
                // Sent on release of the top-right control; relayed as event 23 when controls are
                // shown.
                case 71:
                    if (callback != null) {
                        if (showControls) {
                            callbackMsg = new Message();
                            callbackMsg.obj = StickerView.this;
                            callback.onStickerEvent(callbackMsg, 23);
                        }
                    }
                    horizontalSwipe = false;
                    rotateMode = false;
                    resizeMode = false;
                    return;
            }
        }
    };

    /**
     * Interface callback
     */
    private StickerCallback callback = null;
    public String stickerName;
    private final Context context;
    /**
     * Draws the bitmap and icons; onDraw sets its color and stroke again on every frame.
     */
    private final Paint paint;
    /**
     * onDraw sets it to transparent on every frame, so the box lines drawn with it leave no
     * visible mark.
     */
    private Paint borderPaint;
    int marker;
    /**
     * Bitmap actually drawn; setImageAlpBitmap and setBackgroundDrawable can replace it after
     * construction.
     */
    public Bitmap sourceBitmap;
    public float scale;
    /**
     * Display width in pixels; in the second constructor the passed value is stored and then
     * overwritten by measureScreenWidth.
     */
    private int screenWidth;
    private String stickerId;

    /**
     * Restores a sticker with a given center (initialLeft, initialTop), rotation, scale and alpha.
     * It forces encrypted to true and mirrored to false. The stored alpha is not applied to the
     * view here.
     */
    public StickerView(String stickerName, int dataId, Context context, Bitmap sourceBitmap, int initialOffset,
                       int initialLeft, int initialTop, float initialRotation, float initialScale, float initialAngle,
                       int alpha, boolean editable) {
        super(context);
        this.editable = editable;
        mirrored = false;
        this.stickerName = stickerName;
        encrypted = true;
        this.dataId = dataId;
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.FILL);
        marker = 3452;
        this.sourceBitmap = sourceBitmap;
        this.initialOffset = initialOffset;
        this.initialLeft = initialLeft;
        this.initialTop = initialTop;
        this.initialRotation = initialRotation;
        this.initialScale = initialScale;
        this.initialAngle = initialAngle;
        scale = initialScale;
        needsInitialPlacement = true;
        this.alpha = alpha;
        measureScreenWidth(context);
        setupSticker();
    }

    /**
     * Places a new sticker at the default spot: x at half the screen width, y at half the screen
     * width plus initialOffset. A null bitmap returns before setupSticker, leaving no icons,
     * transform, layout or touch listener.
     */
    public StickerView(String stickerId, String stickerName, int dataId, boolean encrypted, Context context,
                       Bitmap sourceBitmap, int initialOffset, int screenWidth) {
        super(context);
        this.stickerName = stickerName;
        this.dataId = dataId;
        this.encrypted = encrypted;
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.FILL);
        marker = 8273;
        this.sourceBitmap = sourceBitmap;
        if (this.sourceBitmap == null) {
            return;
        }
        this.initialOffset = initialOffset;
        this.screenWidth = screenWidth;
        offsetCorner = false;
        initialLeft = 0;
        initialTop = 0;
        this.stickerId = stickerId;
        measureScreenWidth(context);
        setupSticker();
    }

    /**
     * Places the sticker at the given center and scale with rotation 0, through the
     * needsInitialPlacement path of setupSticker.
     */
    public StickerView(String stickerId, String stickerName, Context context, Bitmap sourceBitmap, int initialLeft,
                       int initialTop, float scale) {
        super(context);
        this.stickerName = stickerName;
        encrypted = false;
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.FILL);
        marker = 8273;
        this.sourceBitmap = sourceBitmap;
        this.initialLeft = initialLeft;
        this.initialTop = initialTop;
        this.scale = scale;
        autoScale = true;
        needsInitialPlacement = true;
        this.stickerId = stickerId;
        measureScreenWidth(context);
        setupSticker();
    }

    /**
     * Maps a 0–100 value to view alpha, e.g. 60 becomes 0.6. The catches cover platforms where
     * View.setAlpha is missing, which is what the NewApi suppression refers to.
     */
    @SuppressLint("NewApi")
    public final void setViewAlpha(float value) {
        try {
            if (!transparent) {
                setAlpha(value / 100.0F);
                return;
            }
            setAlpha(0.0F);
            return;
        } catch (NoSuchMethodError e) {
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Width of the default display in pixels for the current orientation.
     */
    private void measureScreenWidth(Context context) {
        screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    /**
     * Icons must be decoded before placement, because iconHalfWidth/iconHalfHeight feed
     * computeCorners, the matrix translation and updateLayout. A later icon decode would leave the
     * corners and frame without their margin.
     */
    private void setupSticker() {
        if (defaultResId != 0) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), defaultResId);
        }
        try {
            leftTopIcon = BitmapFactory.decodeResource(getResources(), R.drawable.g_);
            leftBottomIcon = BitmapFactory.decodeResource(getResources(), R.drawable.g_);
            rightBottomIcon = BitmapFactory.decodeResource(getResources(), R.drawable.g_);
            rightTopIcon = BitmapFactory.decodeResource(getResources(), R.drawable.g_);
            iconHalfWidth = leftTopIcon.getWidth() / 2;
            iconHalfHeight = leftTopIcon.getHeight() / 2;
        } catch (OutOfMemoryError e) {
        }
        // Explicit placement from a constructor wins over the default spot and runs only once.
        if (needsInitialPlacement) {
            setTransformIfLoaded(sourceBitmap, new Point(initialLeft, initialTop), initialRotation, scale);
            needsInitialPlacement = false;
        } else {
            // For example, screen width 1080 and initialOffset 100 give the center (540, 640).
            int centerY = screenWidth / 2 + initialOffset;
            if (offsetCorner) {
                int margin = DensityUtil.dpToPx(context, 10.0F);
                // Small stickers start at double size
                if (sourceBitmap.getWidth() < screenWidth / 8) {
                    setTransformIfLoaded(sourceBitmap, new Point(initialLeft + margin, initialTop + margin), 0.0F, 2.0F);
                } else {
                    setTransformIfLoaded(sourceBitmap, new Point(initialLeft + margin, initialTop + margin), 0.0F, 1.0F);
                }
            } else if (sourceBitmap.getWidth() < screenWidth / 8) {
                setTransformIfLoaded(sourceBitmap, new Point(screenWidth / 2, centerY), 0.0F, 2.0F);
            } else {
                setTransformIfLoaded(sourceBitmap, new Point(screenWidth / 2, centerY), 0.0F, 1.0F);
            }
        }
        if (!editable) {
            return;
        }
        // The listener receives the bitmap and matrix at build time; matrix is refreshed on each
        // event below, and dragging tracks whether a gesture is in progress.
        setOnTouchListener(new StickerTouchListener(sourceBitmap, xformMatrix) {
            @Override
            protected final boolean handleTouch(MotionEvent event) {
                matrix = StickerView.this.xformMatrix;
                // A locked sticker still returns consumesTouch, so it can swallow touches without
                // reacting.
                if (StickerView.this.locked) {
                    return StickerView.this.consumesTouch;
                }
                // Masked actions 0, 1 and 2 are down, up and move; other actions, such as a second
                // pointer going down, fall to the default branch and change nothing.
                int action = event.getActionMasked();
                // 6 is a secondary pointer going up
                if (action != 6) {
                    switch (action) {
                        // hitTest uses view-local event coordinates, matching the corner points.
                        // Bottom-right (2) is checked first and needs no visible controls; the
                        // other three controls need showControls, and anything else starts a body
                        // drag.
                        case 0:
                            {
                                StickerView.this.lastPoint.set(event.getX() + StickerView.this.left,
                                        event.getY() + StickerView.this.top);
                                StickerView.this.startScale = StickerView.this.distanceFromCenter(event);
                                // Bottom-right starts scale-rotate (touchMode 4); message 2 runs
                                // the tap logic and shows the controls.
                                if (StickerView.this.hitTest((int) event.getX(), (int) event.getY()) == 2) {
                                    StickerView.this.touchMode = 4;
                                    StickerView.this.baseScale = 0.0F;
                                    StickerView.this.handler.sendEmptyMessage(2);
                                    dragging = true;
                                    break;
                                }
                                if (StickerView.this.hitTest((int) event.getX(), (int) event.getY()) == 1
                                        && StickerView.this.showControls) {
                                    StickerView.this.touchMode = 0;
                                    StickerView.this.horizontalSwipe = true;
                                    StickerView.this.rotateMode = false;
                                    StickerView.this.resizeMode = false;
                                    StickerView.this.touchDownX = event.getX();
                                    dragging = true;
                                    break;
                                }
                                // The bottom-left control sets rotateMode, whose release mirrors
                                // the sticker rather than rotating it.
                                if (StickerView.this.hitTest((int) event.getX(), (int) event.getY()) == 4
                                        && StickerView.this.showControls) {
                                    StickerView.this.touchMode = 0;
                                    StickerView.this.rotateMode = true;
                                    StickerView.this.horizontalSwipe = false;
                                    StickerView.this.resizeMode = false;
                                    StickerView.this.touchDownX = event.getX();
                                    dragging = true;
                                    break;
                                }
                                if (StickerView.this.hitTest((int) event.getX(), (int) event.getY()) == 3
                                        && StickerView.this.showControls) {
                                    StickerView.this.touchMode = 0;
                                    StickerView.this.resizeMode = true;
                                    StickerView.this.rotateMode = false;
                                    StickerView.this.horizontalSwipe = false;
                                    StickerView.this.touchDownX = event.getX();
                                    dragging = true;
                                    break;
                                }
                                // Body touch starts a drag (touchMode 1); the down position goes
                                // to message 2, and 44 follows 10 ms later.
                                StickerView.this.touchMode = 1;
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putFloat("x", event.getX());
                                bundle.putFloat("y", event.getY());
                                message.setData(bundle);
                                message.what = 2;
                                StickerView.this.handler.sendMessage(message);
                                StickerView.this.postInvalidate();
                                StickerView.this.handler.sendEmptyMessageDelayed(44, 10L);
                                break;
                            }
                        // On release, 12 goes first so touchActive and resetPending are cleared
                        // before the mode-specific messages are handled.
                        case 1:
                            {
                                float upX = event.getX();
                                StickerView.this.handler.sendEmptyMessage(12);
                                // A top-left release within 20 px of the down x is a tap, e.g.
                                // down at 40 and up at 55 (15 px) qualifies, while up at 70 (30
                                // px) does nothing. Event 22 goes out immediately, while 5 is
                                // queued.
                                if (StickerView.this.horizontalSwipe) {
                                    if (upX - StickerView.this.touchDownX >= 0.0F) {
                                        if (upX - StickerView.this.touchDownX < 20.0F) {
                                            if (StickerView.this.callback != null && StickerView.this.showControls) {
                                                Message message = new Message();
                                                message.obj = StickerView.this;
                                                StickerView.this.callback.onStickerEvent(message, 22);
                                            }
                                            StickerView.this.handler.sendEmptyMessage(5);
                                        }
                                    } else if (-(upX - StickerView.this.touchDownX) < 20.0F) {
                                        if (StickerView.this.callback != null && StickerView.this.showControls) {
                                            Message message = new Message();
                                            message.obj = StickerView.this;
                                            StickerView.this.callback.onStickerEvent(message, 22);
                                        }
                                        StickerView.this.handler.sendEmptyMessage(5);
                                    }
                                    StickerView.this.horizontalSwipe = false;
                                }
                                if (StickerView.this.rotateMode) {
                                    StickerView.this.currentPoint.set(event.getX() + StickerView.this.left,
                                            event.getY() + StickerView.this.top);
                                    StickerView.this.lastPoint.x = StickerView.this.currentPoint.x;
                                    StickerView.this.lastPoint.y = StickerView.this.currentPoint.y;
                                    // Each call toggles the mirror state, so three calls flip it once
                                    if (StickerView.this.mirrored) {
                                        // Scale ends where it started, e.g. 1.00 becomes 0.98,
                                        // 0.99, then 1.00, while the mirror state is flipped once
                                        // overall.
                                        StickerView.this.scale = StickerView.this.scale - 0.02F;
                                        StickerView.this.applyScaleAndFlip(StickerView.this.sourceBitmap,
                                                StickerView.this.scale);
                                        StickerView.this.scale = StickerView.this.scale + 0.01F;
                                        StickerView.this.applyScaleAndFlip(StickerView.this.sourceBitmap,
                                                StickerView.this.scale);
                                        StickerView.this.scale = StickerView.this.scale + 0.01F;
                                        StickerView.this.applyScaleAndFlip(StickerView.this.sourceBitmap,
                                                StickerView.this.scale);
                                    } else {
                                        StickerView.this.scale = StickerView.this.scale + 0.02F;
                                        StickerView.this.applyScaleAndFlip(StickerView.this.sourceBitmap,
                                                StickerView.this.scale);
                                        StickerView.this.scale = StickerView.this.scale - 0.01F;
                                        StickerView.this.applyScaleAndFlip(StickerView.this.sourceBitmap,
                                                StickerView.this.scale);
                                        StickerView.this.scale = StickerView.this.scale - 0.01F;
                                        StickerView.this.applyScaleAndFlip(StickerView.this.sourceBitmap,
                                                StickerView.this.scale);
                                    }
                                    StickerView.this.handler.sendEmptyMessage(7);
                                    StickerView.this.rotateMode = false;
                                }
                                if (StickerView.this.resizeMode) {
                                    StickerView.this.handler.sendEmptyMessage(71);
                                    StickerView.this.resizeMode = false;
                                }
                                // 34 is sent on every release, after any flip or resize message
                                // above.
                                StickerView.this.handler.sendEmptyMessage(34);
                                StickerView.this.touchMode = 0;
                                dragging = false;
                                break;
                            }
                        // Event 11 goes to the callback on every move, synchronously and with no
                        // obj.
                        case 2:
                            if (StickerView.this.callback != null) {
                                Message message = new Message();
                                StickerView.this.callback.onStickerEvent(message, 11);
                            }
                            // Scale is the finger's distance from the center over half the
                            // unscaled bitmap diagonal. For example, a 300×400 bitmap has a half
                            // diagonal of 250, so a finger 500 px from the center gives scale 2.0.
                            // Both points are in parent coordinates.
                            if (StickerView.this.touchMode == 4) {
                                StickerView.this.currentPoint.set(event.getX() + StickerView.this.left,
                                        event.getY() + StickerView.this.top);
                                float halfDiagonal = (float) Math.sqrt((StickerView.this.sourceBitmap.getWidth()
                                        * StickerView.this.sourceBitmap.getWidth()
                                        + StickerView.this.sourceBitmap.getHeight()
                                        * StickerView.this.sourceBitmap.getHeight()) / 4.0F);
                                float centerDistance = (float) Math.sqrt(
                                        (StickerView.this.currentPoint.x - StickerView.this.centerPoint.x)
                                        * (StickerView.this.currentPoint.x - StickerView.this.centerPoint.x)
                                        + (StickerView.this.currentPoint.y - StickerView.this.centerPoint.y)
                                        * (StickerView.this.currentPoint.y - StickerView.this.centerPoint.y));
                                Math.sqrt(((float) (StickerView.this.bottomRight.x + StickerView.this.left)
                                        - StickerView.this.centerPoint.x)
                                        * ((float) (StickerView.this.bottomRight.x + StickerView.this.left)
                                        - StickerView.this.centerPoint.x)
                                        + ((float) (StickerView.this.bottomRight.y + StickerView.this.top)
                                        - StickerView.this.centerPoint.y)
                                        * ((float) (StickerView.this.bottomRight.y + StickerView.this.top)
                                        - StickerView.this.centerPoint.y));
                                float newScale = centerDistance / halfDiagonal;
                                double lastToCenter = StickerView.distance(StickerView.this.lastPoint.x,
                                        StickerView.this.lastPoint.y, StickerView.this.centerPoint.x,
                                        StickerView.this.centerPoint.y);
                                double currentToLast = StickerView.distance(StickerView.this.currentPoint.x,
                                        StickerView.this.currentPoint.y, StickerView.this.lastPoint.x,
                                        StickerView.this.lastPoint.y);
                                double currentToCenter = StickerView.distance(StickerView.this.currentPoint.x,
                                        StickerView.this.currentPoint.y, StickerView.this.centerPoint.x,
                                        StickerView.this.centerPoint.y);
                                // Law of cosines gives the angle swept around the center
                                double cosine = (lastToCenter * lastToCenter + currentToCenter * currentToCenter
                                        - currentToLast * currentToLast) / (lastToCenter * 2.0 * currentToCenter);
                                // Clamping at 1 keeps acos defined when rounding pushes the cosine
                                // just above 1; the result is an unsigned angle from 0 to 180
                                // degrees.
                                float angle = (float) (Math.acos(cosine > 1.0 ? 1.0 : cosine) / 3.141592653589793
                                        * 180.0);
                                // Offsets of the previous and current finger positions from the
                                // center; the test below combines their signs with the slopes
                                // prevDy/prevDx and currDy/currDx to decide whether the swept
                                // angle is negated.
                                float prevDx = StickerView.this.lastPoint.x - StickerView.this.centerPoint.x;
                                float currDx = StickerView.this.currentPoint.x - StickerView.this.centerPoint.x;
                                float prevDy = StickerView.this.lastPoint.y - StickerView.this.centerPoint.y;
                                float currDy = StickerView.this.currentPoint.y - StickerView.this.centerPoint.y;
                                // Determine the direction of the rotation
                                if (prevDx == 0.0F
                                        ? currDx > 0.0F && prevDy >= 0.0F && currDy >= 0.0F
                                        || currDx < 0.0F && prevDy < 0.0F && currDy < 0.0F
                                        : currDx == 0.0F
                                        ? prevDx < 0.0F && prevDy >= 0.0F && currDy >= 0.0F
                                        || prevDx > 0.0F && prevDy < 0.0F && currDy < 0.0F
                                        : prevDx != 0.0F && currDx != 0.0F && prevDy / prevDx < currDy / currDx
                                        ? prevDx < 0.0F && currDx > 0.0F && prevDy >= 0.0F && currDy >= 0.0F
                                        || currDx < 0.0F && prevDx > 0.0F && prevDy < 0.0F && currDy < 0.0F
                                        : (!(currDx < 0.0F) || !(prevDx > 0.0F) || !(prevDy >= 0.0F)
                                        || !(currDy >= 0.0F))
                                        && (!(currDx > 0.0F) || !(prevDx < 0.0F) || !(prevDy < 0.0F)
                                        || !(currDy < 0.0F))) {
                                    angle = -angle;
                                }
                                // Advancing lastPoint makes each move apply only the angle swept
                                // since the previous move.
                                StickerView.this.lastPoint.x = StickerView.this.currentPoint.x;
                                StickerView.this.lastPoint.y = StickerView.this.currentPoint.y;
                                // Width of the rotated corners' bounding box, used below to record
                                // the scale thresholds.
                                int rectLeft = StickerView.findExtreme(StickerView.this.topLeft.x,
                                        StickerView.this.topRight.x, StickerView.this.bottomRight.x,
                                        StickerView.this.bottomLeft.x, false);
                                int rectRight = StickerView.findExtreme(StickerView.this.topLeft.x,
                                        StickerView.this.topRight.x, StickerView.this.bottomRight.x,
                                        StickerView.this.bottomLeft.x, true);
                                StickerView.findExtreme(StickerView.this.topLeft.y, StickerView.this.topRight.y,
                                        StickerView.this.bottomRight.y, StickerView.this.bottomLeft.y, false);
                                StickerView.findExtreme(StickerView.this.topLeft.y, StickerView.this.topRight.y,
                                        StickerView.this.bottomRight.y, StickerView.this.bottomLeft.y, true);
                                int spanX = rectRight - rectLeft;
                                // Requires an exact pixel match, e.g. 120 px on a 1080 px screen,
                                // so the threshold is recorded only if some move lands on that
                                // width.
                                if (spanX == StickerView.this.screenWidth / 9 && StickerView.this.minScale == 0.0F) {
                                    StickerView.this.minScale = newScale;
                                }
                                if (spanX == StickerView.this.screenWidth && StickerView.this.maxScale == 0.0F) {
                                    StickerView.this.maxScale = newScale;
                                }
                                // For example, with a 1080 px screen and 60 px icons, the cap is
                                // taken from the first scale at which the width exceeds 960 px.
                                if (StickerView.this.scaleLimited
                                        && spanX > StickerView.this.screenWidth
                                        - (StickerView.this.leftTopIcon.getWidth() << 1)
                                        && StickerView.this.scaleCap == 0.0F) {
                                    StickerView.this.scaleCap = newScale;
                                }
                                // Clamps between minScale and 15; the cap and the baseScale
                                // subtraction are applied afterwards.
                                if (newScale <= StickerView.this.minScale) {
                                    newScale = StickerView.this.minScale;
                                } else if (newScale >= 15.0F) {
                                    newScale = 15.0F;
                                }
                                float appliedScale = (newScale > StickerView.this.scaleCap
                                        && StickerView.this.scaleCap != 0.0F ? StickerView.this.scaleCap : newScale)
                                        - StickerView.this.baseScale;
                                // For example, 90.4 degrees truncates to 90 and sends 33, 0.7
                                // truncates to 0 and sends 33, and 45 sends 34.
                                if ((int) (StickerView.this.rotation + angle) % 360 != 0
                                        && (int) ((StickerView.this.rotation + angle) % 360.0F) % 90 != 0) {
                                    StickerView.this.handler.sendEmptyMessage(34);
                                } else {
                                    StickerView.this.handler.sendEmptyMessage(33);
                                }
                                // Passing the unchanged centerPoint makes the sticker scale and
                                // rotate about its own center.
                                StickerView.this.setTransform(StickerView.this.sourceBitmap,
                                        StickerView.this.centerPoint, StickerView.this.rotation + angle, appliedScale);
                                StickerView.this.postInvalidate();
                                StickerView.this.handler.sendEmptyMessage(44);
                            }
                            // Drag moves the center by the finger delta in parent coordinates.
                            if (StickerView.this.touchMode == 1) {
                                StickerView.this.currentPoint.set(event.getX() + StickerView.this.left,
                                        event.getY() + StickerView.this.top);
                                Point center = StickerView.this.centerPoint;
                                center.x = (int) (center.x
                                        + (StickerView.this.currentPoint.x - StickerView.this.lastPoint.x));
                                Point centerForY = StickerView.this.centerPoint;
                                centerForY.y = (int) (centerForY.y
                                        + (StickerView.this.currentPoint.y - StickerView.this.lastPoint.y));
                                StickerView.this.lastPoint.x = StickerView.this.currentPoint.x;
                                StickerView.this.lastPoint.y = StickerView.this.currentPoint.y;
                                // Only the frame moves: the matrix and corners are view-local, so
                                // a translation needs no recomputation, only a new layout.
                                StickerView.this.setCPoint(StickerView.this.centerPoint);
                                StickerView.this.postInvalidate();
                                StickerView.this.handler.sendEmptyMessage(44);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // A secondary pointer going up ends the gesture: later moves with touchMode 0
                    // only send event 11.
                    StickerView.this.handler.sendEmptyMessage(34);
                    StickerView.this.touchMode = 0;
                    dragging = false;
                }
                return StickerView.this.consumesTouch;
            }
        });
    }

    /**
     * With touch disabled, the event is not dispatched, so the listener does not run and the
     * parent sees it as unhandled.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        return touchEnabled && super.dispatchTouchEvent(event);
    }

    @Override
    public final boolean performClick() {
        return super.performClick();
    }

    /**
     * The drawable must be a BitmapDrawable, or the cast throws. Its bitmap becomes the drawn
     * sticker, but the corners and matrix are not recomputed here.
     */
    @Override
    public final void setBackgroundDrawable(Drawable drawable) {
        sourceBitmap = ((BitmapDrawable) drawable).getBitmap();
        super.setBackgroundDrawable(drawable);
    }

    /**
     * Grows the sticker box by half an icon on each side. For example, a 200×100 box with 24 px
     * icon halves at origin (400, 300) gives a frame from (376, 276), 248 wide and 148 high.
     */
    private void updateLayout(int contentWidth, int contentHeight, int originX, int originY) {
        int newWidth = contentWidth + (iconHalfWidth << 1);
        int newHeight = contentHeight + (iconHalfHeight << 1);
        int newLeft = originX - iconHalfWidth;
        int newTop = originY - iconHalfHeight;
        width = newWidth;
        height = newHeight;
        left = newLeft;
        top = newTop;
        layout(left, top, left + width, top + height);
    }

    /**
     * The sticker places itself (updateLayout). A layout pass of its container, which runs when a
     * sticker is added or removed, keeps that place and size instead of moving it to the corner.
     */
    @Override
    public final void layout(int l, int t, int r, int b) {
        // Before the first updateLayout, width and height are 0, so the rectangle the parent asks
        // for is used.
        if (width > 0 && height > 0) {
            super.layout(left, top, left + width, top + height);
        } else {
            super.layout(l, t, r, b);
        }
    }

    /**
     * Stores the given Point itself, not a copy, and relays out around it without touching the
     * corners or matrix.
     */
    public final void setCPoint(Point point) {
        centerPoint = point;
        updateLayout(boundWidth, boundHeight, centerPoint.x - boundWidth / 2, centerPoint.y - boundHeight / 2);
    }

    /**
     * Distance from the event's view-local position to centerPoint; the touch code stores it only
     * in startScale.
     */
    private float distanceFromCenter(MotionEvent event) {
        float dx = event.getX() - centerPoint.x;
        float dy = event.getY() - centerPoint.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * computeCorners runs first because it sets offsetX/offsetY and boundWidth/boundHeight, which
     * the translation and updateLayout read. The matrix scales, optionally mirrors about the
     * scaled bitmap's center, rotates about that same center, then shifts into the icon-padded
     * frame.
     */
    public final void setTransform(Bitmap bitmap, Point center, float degrees, float newScale) {
        sourceBitmap = bitmap;
        centerPoint = center;
        rotation = degrees;
        scale = newScale;
        computeCorners((int) (sourceBitmap.getWidth() * scale), (int) (sourceBitmap.getHeight() * scale), degrees);
        xformMatrix = new Matrix();
        xformMatrix.postScale(newScale, newScale);
        if (mirrored) {
            xformMatrix.postScale(-1.0F, 1.0F, sourceBitmap.getWidth() * newScale / 2.0F,
                    sourceBitmap.getHeight() * newScale / 2.0F);
        }
        xformMatrix.postRotate(degrees % 360.0F, sourceBitmap.getWidth() * newScale / 2.0F,
                sourceBitmap.getHeight() * newScale / 2.0F);
        xformMatrix.postTranslate(offsetX + iconHalfWidth, offsetY + iconHalfHeight);
        updateLayout(boundWidth, boundHeight, centerPoint.x - boundWidth / 2, centerPoint.y - boundHeight / 2);
    }

    /**
     * Same as setTransform, but returns without changes when the current sourceBitmap field is
     * null; the argument itself is not checked.
     */
    public final void setTransformIfLoaded(Bitmap bitmap, Point center, float degrees, float newScale) {
        if (sourceBitmap == null) {
            return;
        }
        sourceBitmap = bitmap;
        centerPoint = center;
        rotation = degrees;
        scale = newScale;
        computeCorners((int) (sourceBitmap.getWidth() * scale), (int) (sourceBitmap.getHeight() * scale), degrees);
        xformMatrix = new Matrix();
        xformMatrix.postScale(newScale, newScale);
        if (mirrored) {
            xformMatrix.postScale(-1.0F, 1.0F, sourceBitmap.getWidth() * newScale / 2.0F,
                    sourceBitmap.getHeight() * newScale / 2.0F);
        }
        xformMatrix.postRotate(degrees % 360.0F, sourceBitmap.getWidth() * newScale / 2.0F,
                sourceBitmap.getHeight() * newScale / 2.0F);
        xformMatrix.postTranslate(offsetX + iconHalfWidth, offsetY + iconHalfHeight);
        updateLayout(boundWidth, boundHeight, centerPoint.x - boundWidth / 2, centerPoint.y - boundHeight / 2);
    }

    /**
     * Recomposites from fresh copies of originalBitmap and overlayBitmap on each call, so those
     * two stay unchanged. The result replaces sourceBitmap, and the matrix and frame are rebuilt
     * for the current scale, rotation and mirror state.
     */
    public final void setImageAlpBitmap(int alphaValue) {
        if (sourceBitmap == null) {
            return;
        }
        if (originalBitmap == null) {
            originalBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
        }
        if (overlayBitmap == null) {
            overlayBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(),
                    originalBitmap.getConfig());
        }
        if (overlayBitmap == null) {
            return;
        }
        if (originalBitmap == null) {
            return;
        }
        sourceBitmap = BitmapUtils.drawWithAlpha(originalBitmap.copy(originalBitmap.getConfig(), true),
                overlayBitmap.copy(overlayBitmap.getConfig(), true), alphaValue);
        computeCorners((int) (sourceBitmap.getWidth() * scale), (int) (sourceBitmap.getHeight() * scale), rotation);
        xformMatrix = new Matrix();
        xformMatrix.postScale(scale, scale);
        if (mirrored) {
            xformMatrix.postScale(-1.0F, 1.0F, sourceBitmap.getWidth() * scale / 2.0F,
                    sourceBitmap.getHeight() * scale / 2.0F);
        }
        xformMatrix.postRotate(rotation % 360.0F, sourceBitmap.getWidth() * scale / 2.0F,
                sourceBitmap.getHeight() * scale / 2.0F);
        xformMatrix.postTranslate(offsetX + iconHalfWidth, offsetY + iconHalfHeight);
        updateLayout(boundWidth, boundHeight, centerPoint.x - boundWidth / 2, centerPoint.y - boundHeight / 2);
    }

    /**
     * Applies the scale and toggles the mirrored state.
     */
    public final void applyScaleAndFlip(Bitmap bitmap, float newScale) {
        // The mirror is added when the sticker was not mirrored before, and the flag is then
        // toggled, so after the call the flag matches what the matrix draws.
        sourceBitmap = bitmap;
        scale = newScale;
        computeCorners((int) (sourceBitmap.getWidth() * scale), (int) (sourceBitmap.getHeight() * scale), rotation);
        xformMatrix = new Matrix();
        xformMatrix.postScale(newScale, newScale);
        if (!mirrored) {
            xformMatrix.postScale(-1.0F, 1.0F, sourceBitmap.getWidth() * newScale / 2.0F,
                    sourceBitmap.getHeight() * newScale / 2.0F);
            mirrored = true;
        } else {
            mirrored = false;
        }
        xformMatrix.postRotate(rotation % 360.0F, sourceBitmap.getWidth() * newScale / 2.0F,
                sourceBitmap.getHeight() * newScale / 2.0F);
        xformMatrix.postTranslate(offsetX + iconHalfWidth, offsetY + iconHalfHeight);
        updateLayout(boundWidth, boundHeight, centerPoint.x - boundWidth / 2, centerPoint.y - boundHeight / 2);
    }

    /**
     * Rotates a point around the pivot by the given degrees.
     */
    private static Point rotatePoint(Point pivot, Point point, float degrees) {
        // Mutates the point argument by subtracting the pivot, so callers pass fresh Points. When
        // the point equals the pivot, the pivot object itself is returned.
        point.x -= pivot.x;
        point.y -= pivot.y;
        Point rotated = new Point();
        double radius = Math.sqrt(point.x * point.x + point.y * point.y);
        if (point.x == 0 && point.y == 0) {
            return pivot;
        }
        // Converts the offset to a 0–2π angle by quadrant, then adds the degrees. With screen y
        // pointing down, positive degrees turn clockwise: (10, 0) around (0, 0) by 90 gives (0,
        // 10).
        double angle = toRadians(toDegrees(point.x >= 0 && point.y >= 0 ? Math.asin(point.y / radius)
                : point.x < 0 && point.y >= 0 ? Math.asin(Math.abs(point.x) / radius) + 1.5707963267948966
                : point.x < 0 && point.y < 0 ? Math.asin(Math.abs(point.y) / radius) + 3.141592653589793
                : point.x >= 0 && point.y < 0 ? Math.asin(point.x / radius) + 4.71238898038469 : 0.0) + degrees);
        // Results are rounded to whole pixels, so repeated calls can differ by a pixel from the
        // exact rotation.
        rotated.x = (int) Math.round(Math.cos(angle) * radius);
        rotated.y = (int) Math.round(radius * Math.sin(angle));
        rotated.x += pivot.x;
        rotated.y += pivot.y;
        return rotated;
    }

    /**
     * An exception in the first block returns before the bitmap is drawn, so that frame shows
     * nothing. The second block draws the sticker and, when controls are shown, centers an icon on
     * each corner of the bounding box rather than on the rotated corners.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            try {
                paint.setColor(context.getResources().getColor(R.color.h1));
                paint.setStrokeWidth(DensityUtil.dpToPx(context, 5.0F));
                borderPaint.setColor(context.getResources().getColor(android.R.color.transparent));
                borderPaint.setStrokeWidth(DensityUtil.dpToPx(context, 5.0F));
                if (showControls) {
                    minX = findExtreme(topLeft.x, topRight.x, bottomRight.x, bottomLeft.x, false);
                    maxX = findExtreme(topLeft.x, topRight.x, bottomRight.x, bottomLeft.x, true);
                    minY = findExtreme(topLeft.y, topRight.y, bottomRight.y, bottomLeft.y, false);
                    maxY = findExtreme(topLeft.y, topRight.y, bottomRight.y, bottomLeft.y, true);
                    boundsWidth = maxX - minX;
                    boundsHeight = maxY - minY;
                    canvas.drawLine(minX, minY, maxX, minY, borderPaint);
                    canvas.drawLine(maxX, minY, maxX, maxY, borderPaint);
                    canvas.drawLine(maxX, maxY, minX, maxY, borderPaint);
                    canvas.drawLine(minX, maxY, minX, minY, borderPaint);
                } else {
                    canvas.drawLine(0.0F, 0.0F, 0.0F, 0.0F, borderPaint);
                    canvas.drawLine(0.0F, 0.0F, 0.0F, 0.0F, borderPaint);
                    canvas.drawLine(0.0F, 0.0F, 0.0F, 0.0F, borderPaint);
                    canvas.drawLine(0.0F, 0.0F, 0.0F, 0.0F, borderPaint);
                }
            } catch (Exception e) {
                return;
            }
            try {
                canvas.drawBitmap(sourceBitmap, xformMatrix, paint);
                if (showControls) {
                    int rectLeft = findExtreme(topLeft.x, topRight.x, bottomRight.x, bottomLeft.x, false);
                    int rectRight = findExtreme(topLeft.x, topRight.x, bottomRight.x, bottomLeft.x, true);
                    int rectTop = findExtreme(topLeft.y, topRight.y, bottomRight.y, bottomLeft.y, false);
                    int rectBottom = findExtreme(topLeft.y, topRight.y, bottomRight.y, bottomLeft.y, true);
                    canvas.drawBitmap(leftTopIcon, rectLeft - iconHalfWidth, rectTop - iconHalfHeight, paint);
                    canvas.drawBitmap(rightTopIcon, rectRight - iconHalfWidth, rectTop - iconHalfHeight, paint);
                    canvas.drawBitmap(leftBottomIcon, rectLeft - iconHalfWidth, rectBottom - iconHalfHeight, paint);
                    canvas.drawBitmap(rightBottomIcon, rectRight - iconHalfWidth, rectBottom - iconHalfHeight, paint);
                } else {
                    // Hidden icons are drawn far outside the view, which leaves them off screen.
                    canvas.drawBitmap(leftTopIcon, -1000.0F, -1000.0F, paint);
                    canvas.drawBitmap(rightBottomIcon, -1000.0F, -1000.0F, paint);
                    canvas.drawBitmap(leftBottomIcon, -1000.0F, -1000.0F, paint);
                    canvas.drawBitmap(rightTopIcon, -1000.0F, -1000.0F, paint);
                }
                // Relayout on every frame keeps the frame centered on centerPoint even when the
                // point was changed without a setter.
                updateLayout(boundWidth, boundHeight, centerPoint.x - boundWidth / 2, centerPoint.y - boundHeight / 2);
                return;
            } catch (OutOfMemoryError e) {
                return;
            } catch (Exception e) {
            }
            return;
        } catch (Error e) {
            return;
        }
    }

    public final void setTouchEnable(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * Returns, in order: left plus half an icon width, top plus half an icon height, the frame's
     * right, and the frame's bottom, all in parent coordinates; the first two fall on the sticker
     * box's top-left corner.
     */
    public final List<Integer> getLeftAndTop() {
        List<Integer> list = new ArrayList<>();
        list.add(Integer.valueOf(getLeft() + leftTopIcon.getWidth() / 2));
        list.add(Integer.valueOf(getTop() + leftTopIcon.getHeight() / 2));
        list.add(Integer.valueOf(getRight()));
        list.add(Integer.valueOf(getBottom()));
        return list;
    }

    /**
     * Returns the largest of the four values if max is set, else the smallest.
     */
    public static int findExtreme(int first, int second, int third, int fourth, boolean max) {
        // Starts from the first value, so index 0 compares against itself without effect. For
        // example, (3, -2, 7, 0) gives -2 for the minimum and 7 for the maximum.
        int[] values = new int[4];
        int index = 0;
        values[0] = first;
        values[1] = second;
        values[2] = third;
        values[3] = fourth;
        int result = values[0];
        for (; index < 4; index++) {
            if (!max) {
                if (values[index] < result) {
                    result = values[index];
                }
            } else if (values[index] > result) {
                result = values[index];
            }
        }
        return result;
    }

    /**
     * Length of the top edge, which equals the scaled width at any rotation apart from pixel
     * rounding, e.g. a 200 px bitmap at scale 1.5 gives about 300.
     */
    public final float getReallyViewWith() {
        return distance(topLeft.x, topLeft.y, topRight.x, topRight.y);
    }

    public final float getReallyViewHight() {
        return distance(bottomLeft.x, bottomLeft.y, topLeft.x, topLeft.y);
    }

    /**
     * Rotates the four corners of the scaled bitmap about its center, then shifts them so their
     * bounding box starts at the icon margin. For example, 200×100 at 90 degrees spans x 50–150
     * and y −50–150, giving a 100×200 box and an offset of (−50, 50).
     */
    private void computeCorners(int scaledWidth, int scaledHeight, float degrees) {
        Point origin = new Point(0, 0);
        Point widthCorner = new Point(scaledWidth, 0);
        Point farCorner = new Point(scaledWidth, scaledHeight);
        Point heightCorner = new Point(0, scaledHeight);
        Point center = new Point(scaledWidth / 2, scaledHeight / 2);
        topLeft = rotatePoint(center, origin, degrees);
        topRight = rotatePoint(center, widthCorner, degrees);
        bottomRight = rotatePoint(center, farCorner, degrees);
        bottomLeft = rotatePoint(center, heightCorner, degrees);
        int largestX = topLeft.x;
        int smallestX = topLeft.x;
        if (topRight.x > largestX) {
            largestX = topRight.x;
        }
        if (bottomRight.x > largestX) {
            largestX = bottomRight.x;
        }
        if (bottomLeft.x > largestX) {
            largestX = bottomLeft.x;
        }
        if (topRight.x < smallestX) {
            smallestX = topRight.x;
        }
        if (bottomRight.x < smallestX) {
            smallestX = bottomRight.x;
        }
        int spanX = largestX - (bottomLeft.x < smallestX ? bottomLeft.x : smallestX);
        int largestY = topLeft.y;
        int smallestY = topLeft.y;
        if (topRight.y > largestY) {
            largestY = topRight.y;
        }
        if (bottomRight.y > largestY) {
            largestY = bottomRight.y;
        }
        if (bottomLeft.y > largestY) {
            largestY = bottomLeft.y;
        }
        if (topRight.y < smallestY) {
            smallestY = topRight.y;
        }
        if (bottomRight.y < smallestY) {
            smallestY = bottomRight.y;
        }
        int spanY = largestY - (bottomLeft.y < smallestY ? bottomLeft.y : smallestY);
        // The diagonals cross at the rotated center
        Point intersection = lineIntersection(bottomLeft, topRight, topLeft, bottomRight);
        // The offset moves the rotated center to the middle of the bounding box: with the example
        // above, (100, 50) moves to (50, 100).
        offsetX = spanX / 2 - intersection.x;
        offsetY = spanY / 2 - intersection.y;
        topLeft.x = topLeft.x + offsetX + iconHalfWidth;
        topRight.x = topRight.x + offsetX + iconHalfWidth;
        bottomRight.x = bottomRight.x + offsetX + iconHalfWidth;
        bottomLeft.x = bottomLeft.x + offsetX + iconHalfWidth;
        topLeft.y = topLeft.y + offsetY + iconHalfHeight;
        topRight.y = topRight.y + offsetY + iconHalfHeight;
        bottomRight.y = bottomRight.y + offsetY + iconHalfHeight;
        bottomLeft.y = bottomLeft.y + offsetY + iconHalfHeight;
        boundWidth = spanX;
        boundHeight = spanY;
        // These references point to the same Point objects as the live corners, so changes to
        // topLeft and the others show through them.
        cachedTopLeft = topLeft;
        cachedBottomRight = bottomRight;
        cachedTopRight = topRight;
        cachedBottomLeft = bottomLeft;
        minX = findExtreme(topLeft.x, topRight.x, bottomRight.x, bottomLeft.x, false);
        maxX = findExtreme(topLeft.x, topRight.x, bottomRight.x, bottomLeft.x, true);
        minY = findExtreme(topLeft.y, topRight.y, bottomRight.y, bottomLeft.y, false);
        maxY = findExtreme(topLeft.y, topRight.y, bottomRight.y, bottomLeft.y, true);
        boundsWidth = maxX - minX;
        boundsHeight = maxY - minY;
    }

    /**
     * Intersection of the line through firstStart and firstEnd with the line through secondStart and secondEnd.
     */
    private static Point lineIntersection(Point firstStart, Point firstEnd, Point secondStart, Point secondEnd) {
        // Solves the two lines in parametric form and casts to int. For a zero-size sticker all
        // four points coincide, numerator and denominator are 0, and the NaN cast makes the offset
        // from secondStart 0.
        Point result = new Point(0, 0);
        double numerator = (firstEnd.y - firstStart.y) * (firstStart.x - secondStart.x)
                - (firstEnd.x - firstStart.x) * (firstStart.y - secondStart.y);
        double denominator = (firstEnd.y - firstStart.y) * (secondEnd.x - secondStart.x)
                - (firstEnd.x - firstStart.x) * (secondEnd.y - secondStart.y);
        result.x = (int) (secondStart.x + (secondEnd.x - secondStart.x) * numerator / denominator);
        result.y = (int) (secondStart.y + (secondEnd.y - secondStart.y) * numerator / denominator);
        return result;
    }

    /**
     * Returns which control was touched: 1 top-left, 3 top-right, 4 bottom-left,
     * 2 bottom-right (or any point while a reset is pending), 0 none.
     */
    public final int hitTest(int x, int y) {
        // Controls are circles of radius iconHalfWidth around the bounding box corners. With a 24
        // px half width, a touch 10 px right and 10 px below the top-left corner (200 < 576)
        // returns 1. Bottom-right is tested first, then top-left, bottom-left and top-right.
        int rectLeft = findExtreme(topLeft.x, topRight.x, bottomRight.x, bottomLeft.x, false);
        int rectRight = findExtreme(topLeft.x, topRight.x, bottomRight.x, bottomLeft.x, true);
        int rectTop = findExtreme(topLeft.y, topRight.y, bottomRight.y, bottomLeft.y, false);
        int rectBottom = findExtreme(topLeft.y, topRight.y, bottomRight.y, bottomLeft.y, true);
        int dxLeft = x - rectLeft;
        int dxLeftSq = dxLeft * dxLeft;
        int dyTop = y - rectTop;
        int dyTopSq = dyTop * dyTop;
        int topLeftDistSq = dxLeftSq + dyTopSq;
        int dxRight = x - rectRight;
        int dxRightSq = dxRight * dxRight;
        int dyBottom = y - rectBottom;
        int dyBottomSq = dyBottom * dyBottom;
        int bottomLeftDistSq = dxLeftSq + dyBottomSq;
        int topRightDistSq = dxRightSq + dyTopSq;
        if (dxRightSq + dyBottomSq >= iconHalfWidth * iconHalfWidth && !resetPending) {
            if (topLeftDistSq < iconHalfWidth * iconHalfWidth) {
                return 1;
            }
            if (bottomLeftDistSq < iconHalfWidth * iconHalfWidth) {
                return 4;
            }
            if (topRightDistSq < iconHalfWidth * iconHalfWidth) {
                return 3;
            }
            return 0;
        }
        return 2;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Triggers the top-left action without a touch; event 5 reaches the callback only if controls
     * are shown.
     */
    public final void dispatchTopLeftAction() {
        handler.sendEmptyMessage(5);
        horizontalSwipe = false;
    }

    /**
     * Performs the same mirror flip as releasing the bottom-left control, but without the 12 and
     * 34 messages of a real finger up.
     */
    public final void performFlip() {
        currentPoint.set(bottomRight.x + left, bottomRight.y + top);
        if (sourceBitmap == null) {
            return;
        }
        lastPoint.x = currentPoint.x;
        lastPoint.y = currentPoint.y;
        // Each call toggles the mirror state, so three calls flip it once
        if (mirrored) {
            scale -= 0.02F;
            applyScaleAndFlip(sourceBitmap, scale);
            scale += 0.01F;
            applyScaleAndFlip(sourceBitmap, scale);
            scale += 0.01F;
            applyScaleAndFlip(sourceBitmap, scale);
        } else {
            scale += 0.02F;
            applyScaleAndFlip(sourceBitmap, scale);
            scale -= 0.01F;
            applyScaleAndFlip(sourceBitmap, scale);
            scale -= 0.01F;
            applyScaleAndFlip(sourceBitmap, scale);
        }
        handler.sendEmptyMessage(7);
        rotateMode = false;
    }

    /**
     * Triggers the top-right action without a touch; message 71 yields event 23 only while
     * controls are shown.
     */
    public final void dispatchTopRightAction() {
        handler.sendEmptyMessage(71);
        resizeMode = false;
    }

    public final int getDataId() {
        return dataId;
    }

    public final String getStickerId() {
        return stickerId;
    }

    public final void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

    public final String getStickerType() {
        return stickerType;
    }

    public final void setStickerType(String stickerType) {
        this.stickerType = stickerType;
    }

    public final void setIsEncrypt(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public final void setCallBack(StickerCallback callback) {
        this.callback = callback;
    }

    /**
     * Uses a fixed value of π, e.g. π/2 gives 90.
     */
    public static double toDegrees(double radians) {
        return radians * 180.0 / 3.141592653589793;
    }

    private static double toRadians(double degrees) {
        return degrees * 3.141592653589793 / 180.0;
    }

    /**
     * Events carry this view as message.obj for most codes, a BelribexPhoto for 4, and no obj for
     * 11, 12 and 55. Codes 1 and 3 also carry x/y floats in the message data.
     */
    public interface StickerCallback {
        void onStickerEvent(Message message, int event);
    }
}
