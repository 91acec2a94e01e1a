/*
 * Composes one output picture from a list of sub-canvases and saves it as a JPEG. process() first
 * sizes an ARGB bitmap so that its longer side equals the HdCanvas maximum dimension, which also
 * fixes the layout-to-pixel scale that every later draw multiplies by. For each sub-canvas the
 * code decodes its image from a file, an asset, an encrypted resource or raw bytes. That image may
 * be cropped to the visible region and downsampled, and may be run through a GL filter pipeline.
 * It is then drawn onto the shared bitmap with rotation, mirroring, shadow, border, SVG mask,
 * gradients, rounded corners and text. Finally the bitmap is compressed to the output path, and
 * the listener is told only when that succeeds.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;
import com.belribex.entity.HdCanvas;
import com.belribex.entity.SubHdCanvas;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

public class CanvasRenderer {
    private final String tag = CanvasRenderer.class.getSimpleName();
    private final boolean isDebug = false;
    private HdCanvas hdCanvas;
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;
    private Context context;
    /**
     * Ratio from layout units to output pixels. It is set once by initBitmap, and every rectangle,
     * border width, shadow offset and tile size drawn later is multiplied by it.
     */
    private float scale = 1;
    /**
     * Called from saveBitmap only after the JPEG has been compressed into the output stream
     * without an exception.
     */
    public Callback listener;
    /**
     * Created lazily the first time an encrypted image is decoded or a LUT or blend image is
     * fetched, and reused after that.
     */
    private PackageKeyProvider resourceManager;

    /**
     * processBitmap stores the fetched or decrypted LUT and blend image bytes back into this
     * object.
     */
    private FilterData filterData;
    private AdjustmentData adjustmentData;

    /**
     * The configId given to the constructor; it is passed unchanged to ImageFilterProcessor for
     * post-processing.
     */
    private String extra;

    /**
     * Only stores its arguments; no decoding or drawing happens until process() is called.
     */
    public CanvasRenderer(Context context, HdCanvas hdCanvas, FilterData filterData, AdjustmentData adjustmentData,
                          String configId) {
        this.hdCanvas = hdCanvas;
        this.context = context;
        this.filterData = filterData;
        this.adjustmentData = adjustmentData;
        this.extra = configId;
    }

    /**
     * Runs synchronously on the calling thread, and processBitmap may block that thread while it
     * waits for the filter engine.
     */
    public final void process() {
        // Must run first, because drawSubCanvases and all drawing helpers read scale, bitmap and
        // paint, which are set here.
        initBitmap();
        drawSubCanvases();
        // The boolean result is discarded, so a failed write only shows up as the listener never
        // being called.
        saveBitmap(bitmap, hdCanvas.getOutputPath());
    }

    private void initBitmap() {
        // The longer side maps to maxDimension. Example: width 2000, height 1000, maxDimension
        // 1500 gives scale 0.75 and a 1500x750 bitmap. A square layout takes the height branch,
        // which gives the same value.
        scale = (hdCanvas.getWidth() > hdCanvas.getHeight()) ? (float) hdCanvas.getMaxDimension() / hdCanvas.getWidth() : (float) hdCanvas.getMaxDimension() / hdCanvas.getHeight();
        // The int casts truncate, so 1333 * 0.75 = 999.75 becomes a 999 pixel wide bitmap.
        bitmap = Bitmap.createBitmap((int) (hdCanvas.getWidth() * scale), (int) (hdCanvas.getHeight() * scale), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        paint = new Paint();
        // This paint is shared by every sub-canvas draw. drawImage changes its alpha, shader and
        // colour and restores them at the end.
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    /**
     * Sub-canvases are handled in list order, so each one paints over those drawn before it.
     */
    private void drawSubCanvases() {
        if (hdCanvas.getSubHdList() == null) {
            return;
        }
        // The list is read again on every pass, and each element is cast to SubHdCanvas.
        for (int i = 0; i < hdCanvas.getSubHdList().size(); i++) {
            SubHdCanvas subCanvas = (SubHdCanvas) hdCanvas.getSubHdList().get(i);
            Bitmap decoded = null;
            RectF imageLTRB = subCanvas.getImageLTRB();
            if (imageLTRB != null) {
                // Moves the image rectangle from sub-canvas coordinates into coordinates relative
                // to the padded content area. Right and bottom move by the left and top paddings,
                // so the rectangle shifts without shrinking. Example: left 30 with padding left 10
                // becomes 20.
                imageLTRB.left -= (float) subCanvas.getCanvasPaddings().left;
                imageLTRB.top -= (float) subCanvas.getCanvasPaddings().top;
                imageLTRB.right -= (float) subCanvas.getCanvasPaddings().left;
                imageLTRB.bottom -= (float) subCanvas.getCanvasPaddings().top;
                // The shifted rectangle is written back, and decodeCropped, getImageMetrics and
                // drawSubCanvas all read it through getImageLTRB.
                subCanvas.setImageLTRB(imageLTRB);
            }
            // A sub-canvas with neither a path nor bytes is not decoded, but it is still drawn, so
            // its background, mask colour and texts appear.
            if (!(subCanvas.getImagePath() == null && subCanvas.getImageByte() == null)) {
                // The precedence is (svg string and svg tile mode) or image tile mode. A tiled
                // picture repeats the whole image, so it is decoded uncropped at sample size 1.
                if (subCanvas.getSvgString() != null && subCanvas.getSvgTileMode() != null || subCanvas.getImageTileMode() != null) {
                    int in_sampleSize = 1;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = in_sampleSize;
                    decoded = decodeBitmap(subCanvas.getImagePath(), subCanvas.getImageId(), subCanvas.isEncryptFile(), subCanvas.getImageByte(), null, options);
                } else {
                    boolean isFile;
                    String path = subCanvas.getImagePath();
                    if (path != null) {
                        isFile = path.startsWith("file://") || path.startsWith("/");
                    } else {
                        isFile = false;
                    }
                    // A file-backed image whose file is missing or empty, or whose rectangle is
                    // null or no more than 1 unit on a side, skips the whole sub-canvas via
                    // continue. Nothing of it is drawn, including texts.
                    if (isFile && (!fileExists(subCanvas.getImagePath()) || !isLargeRect(imageLTRB))) {
                        continue;
                    }
                    // Assets, encrypted resources and byte arrays reach this point without the
                    // existence check.
                    decoded = decodeCropped(subCanvas);
                }
            }
            Bitmap destBitmap = decoded;
            // Post-processing runs only when getPostProcess is nonzero and a bitmap was decoded. A
            // null result from processBitmap falls back to the unfiltered decode.
            if (!(subCanvas.getPostProcess() == 0 || decoded == null)) {
                destBitmap = processBitmap(decoded);
                if (destBitmap == null) {
                    destBitmap = decoded;
                }
            }
            drawSubCanvas(subCanvas, destBitmap);
            // The drawn bitmap's pixels are already composited into the output, so it is recycled
            // at once. Any exception from recycle is swallowed.
            if (destBitmap != null) {
                try {
                    destBitmap.recycle();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Works out which part of the source image can show inside the sub-canvas, in layout units,
     * and converts that to source pixels. It swaps axes for EXIF-rotated files and decodes only
     * that region at the sample size from getSampleSize.
     */
    private Bitmap decodeCropped(SubHdCanvas subCanvas) {
        Bitmap destBitmap;
        Rect decodeRegion = null;
        String path = subCanvas.getImagePath();
        // The metric list positions are fixed: 0-1 image size, 2-3 content size, 4-5 image
        // rectangle size, 6 diagonal.
        List<Integer> list = getImageMetrics(subCanvas);
        int imageW = list.get(0);
        int imageH = list.get(1);
        int canvasW = list.get(2);
        int canvasH = list.get(3);
        int imageRectW = list.get(4);
        int imageRectH = list.get(5);
        int maxDistance = list.get(6);
        // Source pixels per layout unit. A 1000 px wide image laid out 500 units wide gives 2.
        float scaleX = ((float) imageW) / ((float) imageRectW);
        float scaleY = ((float) imageH) / ((float) imageRectH);
        // A negative ratio comes from a rectangle with right before left, and it is replaced by 1.
        if (scaleX < 0.0f) {
            scaleX = 1.0f;
        }
        if (scaleY < 0.0f) {
            scaleY = 1.0f;
        }
        float imageLeft = subCanvas.getImageLTRB().left;
        float imageTop = subCanvas.getImageLTRB().top;
        float canvasRight = canvasW;
        float canvasBottom = canvasH;
        // The visible part of the image starts at minus its offset. Example: imageLTRB (-50, -20,
        // 450, 380) on a 400x300 canvas gives x 50..450 and y 20..320; a 1000 px wide image laid
        // out 500 units wide gives scaleX 2, so the decode region's x range is 100..900.
        float regionLeft = (int) (-imageLeft);
        float regionTop = (int) (-imageTop);
        float regionRight = (int) ((-imageLeft) + canvasRight);
        float regionBottom = (int) ((-imageTop) + canvasBottom);
        // An image that starts inside the content area has a positive left or top. The region
        // start is then negative and is clamped to the image edge at 0. Example: left 30 gives
        // -30, then 0.
        if (regionLeft < 0.0f) {
            regionLeft = 0.0f;
        }
        if (regionTop < 0.0f) {
            regionTop = 0.0f;
        }
        // When the image ends inside the content area, the region end is pulled back by the gap.
        // Example: canvas 400, left 30, right 350: -30 + 400 = 370, minus 50 gives 320, which is
        // the full image width.
        if (subCanvas.getImageLTRB().right < canvasRight) {
            regionRight -= Math.abs(canvasRight - subCanvas.getImageLTRB().right);
        }
        if (subCanvas.getImageLTRB().bottom < canvasBottom) {
            regionBottom -= Math.abs(canvasBottom - subCanvas.getImageLTRB().bottom);
        }
        // A rotated or mirrored image can turn parts into view that lie outside the axis-aligned
        // overlap. So the region starts at the image edge and reaches to the image's far edge.
        // When the image extends more than maxDistance (the canvas diagonal) past the right edge,
        // the region stops maxDistance beyond the canvas.
        if (subCanvas.getImageAngle() != 0.0f || subCanvas.isMirror()) {
            if (subCanvas.getImageLTRB().left < 0.0f) {
                regionLeft = 0.0f;
            }
            if (subCanvas.getImageLTRB().right > canvasRight) {
                if (subCanvas.getImageLTRB().right - canvasRight > ((float) maxDistance)) {
                    if (subCanvas.getImageLTRB().left > canvasRight) {
                        regionRight = subCanvas.getImageLTRB().right - subCanvas.getImageLTRB().left;
                    } else {
                        regionRight = (canvasRight - subCanvas.getImageLTRB().left) + ((float) maxDistance);
                    }
                } else {
                    regionRight = subCanvas.getImageLTRB().right - subCanvas.getImageLTRB().left;
                }
            }
            if (subCanvas.getImageLTRB().top < 0.0f) {
                regionTop = 0.0f;
            }
            if (subCanvas.getImageLTRB().bottom > canvasBottom) {
                regionBottom = subCanvas.getImageLTRB().bottom - subCanvas.getImageLTRB().top;
            }
        }
        // The bounds stay in layout units up to here; multiplying by the per-axis ratios gives
        // stored-pixel coordinates.
        float regionLeftPx = regionLeft * scaleX;
        float regionTopPx = regionTop * scaleY;
        float regionRightPx = regionRight * scaleX;
        float regionBottomPx = regionBottom * scaleY;
        if (path != null) {
            // EXIF orientation is read only from a path, so an image given as bytes is never
            // axis-swapped here.
            int orientation = BitmapLoader.readExifOrientation(path);
            // rotated by 90 or 270 degrees: swap the axes of the decode region
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                // The region Rect arguments are in the order left, top, right, bottom of the
                // stored image, so regionTopPx (the y start) becomes left and regionLeftPx (the x
                // start) becomes top; adding 0.5 before the int cast rounds these non-negative
                // values to the nearest pixel.
                decodeRegion = new Rect((int) (regionTopPx + 0.5f), (int) (regionLeftPx + 0.5f), (int) (regionBottomPx + 0.5f), (int) (regionRightPx + 0.5f));
            }
        }
        // No swap was needed, or no path was given; the region keeps the x/y order and rounds to
        // the nearest pixel.
        if (decodeRegion == null) {
            decodeRegion = new Rect((int) (regionLeftPx + 0.5f), (int) (regionTopPx + 0.5f), (int) (regionRightPx + 0.5f), (int) (regionBottomPx + 0.5f));
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The same options carry the sample size into either the region decoder or the full-decode
        // fallback in decodeBitmap.
        options.inSampleSize = getSampleSize(subCanvas);
        destBitmap = decodeBitmap(subCanvas.getImagePath(), subCanvas.getImageId(), subCanvas.isEncryptFile(), subCanvas.getImageByte(), decodeRegion, options);
        return destBitmap;
    }

    /**
     * Compares the EXIF-adjusted source size with the content area in output pixels. Example:
     * source 4000x3000, content 400x300, scale 2 gives a target of 800x600 and sample size 4. Each
     * call repeats the bounds-only decode inside getImageMetrics.
     */
    private int getSampleSize(SubHdCanvas subCanvas) {
        List<Integer> list = getImageMetrics(subCanvas);
        return calcInSampleSize(((Integer) list.get(0)).intValue(), ((Integer) list.get(1)).intValue(), (int) (((float) ((Integer) list.get(2)).intValue()) * scale), (int) (((float) ((Integer) list.get(3)).intValue()) * scale));
    }

    /**
     * Works out, in output pixels, the rectangle the image is drawn into. It starts from the
     * content box, insets it by image offsets that fall inside, grows it for rotated or mirrored
     * images, then picks the rotation pivot and draws onto the output bitmap. The result is always
     * true.
     */
    private boolean drawSubCanvas(SubHdCanvas subCanvas, Bitmap bitmap) {
        int canvas_h;
        int image_w;
        int image_h;
        int thecanvas_w;
        int image_ltrb_w;
        int image_ltrb_h;
        int maxDistance;
        List<Integer> list = getImageMetrics(subCanvas);
        // A null list means the sub-canvas has no image source, so all measures become 0 and the
        // image-edge adjustments below compare against 0.
        if (list != null) {
            image_w = ((Integer) list.get(0)).intValue();
            image_h = ((Integer) list.get(1)).intValue();
            thecanvas_w = ((Integer) list.get(2)).intValue();
            canvas_h = ((Integer) list.get(3)).intValue();
            image_ltrb_w = ((Integer) list.get(4)).intValue();
            image_ltrb_h = ((Integer) list.get(5)).intValue();
            maxDistance = ((Integer) list.get(6)).intValue();
        } else {
            image_ltrb_w = 0;
            maxDistance = 0;
            image_w = 0;
            image_h = 0;
            canvas_h = 0;
            thecanvas_w = 0;
        }
        // Margins come from the whole HdCanvas. A sub-canvas marked as full-canvas ignores them.
        Rect margin = hdCanvas.getMargins();
        if (subCanvas.isFullHdCanvas()) {
            margin = new Rect(0, 0, 0, 0);
        }
        // Builds the content box in layout units: the sub-canvas box with its paddings applied and
        // all four margin values added.
        float srcleft = subCanvas.getCanvasLTRB().left + ((float) subCanvas.getCanvasPaddings().left) + ((float) margin.left);
        float srctop = subCanvas.getCanvasLTRB().top + ((float) subCanvas.getCanvasPaddings().top) + ((float) margin.top);
        float srcright = (subCanvas.getCanvasLTRB().right - ((float) subCanvas.getCanvasPaddings().right)) + ((float) margin.right);
        float srcbottom = (subCanvas.getCanvasLTRB().bottom - ((float) subCanvas.getCanvasPaddings().bottom)) + ((float) margin.bottom);
        // This box in output pixels is the fallback image rectangle when the sub-canvas has no
        // imageLTRB.
        Rect rect = new Rect((int) (srcleft * scale), (int) (srctop * scale), (int) (srcright * scale), (int) (srcbottom * scale));
        // Offsets that fall inside the content area move the destination edges in. Example: box x
        // 100..500, content width 400, image left 20 and right 380 give a destination of 120..480.
        if (subCanvas.getImageLTRB() != null && subCanvas.getImageLTRB().left > 0.0f) {
            srcleft += subCanvas.getImageLTRB().left;
        }
        if (subCanvas.getImageLTRB() != null && subCanvas.getImageLTRB().top > 0.0f) {
            srctop += subCanvas.getImageLTRB().top;
        }
        if (subCanvas.getImageLTRB() != null && subCanvas.getImageLTRB().right < ((float) thecanvas_w)) {
            srcright -= Math.abs(((float) thecanvas_w) - subCanvas.getImageLTRB().right);
        }
        if (subCanvas.getImageLTRB() != null && subCanvas.getImageLTRB().bottom < ((float) canvas_h)) {
            srcbottom -= Math.abs(((float) canvas_h) - subCanvas.getImageLTRB().bottom);
        }
        // For a rotated or mirrored image the destination grows by how far the image reaches past
        // the left, top and bottom edges. Its width is capped the same way as in decodeCropped, so
        // it keeps covering the same pixels the region decoder returned.
        if (subCanvas.getImageLTRB() != null && (subCanvas.getImageAngle() != 0.0f || subCanvas.isMirror())) {
            float r = Math.abs(srcright - srcleft);
            if (subCanvas.getImageLTRB().right > ((float) thecanvas_w)) {
                if (subCanvas.getImageLTRB().right - ((float) thecanvas_w) > ((float) maxDistance)) {
                    if (subCanvas.getImageLTRB().left > ((float) thecanvas_w)) {
                        r = subCanvas.getImageLTRB().right - subCanvas.getImageLTRB().left;
                    } else {
                        r = (((float) thecanvas_w) - subCanvas.getImageLTRB().left) + ((float) maxDistance);
                    }
                } else {
                    r = subCanvas.getImageLTRB().right - subCanvas.getImageLTRB().left;
                }
                // When the image also starts left of the canvas, its overflow is taken off the
                // width. srcleft is moved left by the same amount below, so the right edge lands
                // on the image's true right edge. Example: left -50, right 450, canvas 400: r =
                // 500 - 50 = 450, giving a destination of -50..450 from a base of 0.
                if (subCanvas.getImageLTRB().left < 0.0f) {
                    r += subCanvas.getImageLTRB().left;
                }
            }
            // Overflows past the left, top and bottom edges extend the destination outward, so the
            // region decoded in decodeCropped is not squeezed into the visible box.
            float dis_left = 0.0f;
            if (subCanvas.getImageLTRB().left < 0.0f) {
                dis_left = -subCanvas.getImageLTRB().left;
            }
            float dis_top = 0.0f;
            if (subCanvas.getImageLTRB().top < 0.0f) {
                dis_top = -subCanvas.getImageLTRB().top;
            }
            float dis_bottom = 0.0f;
            if (subCanvas.getImageLTRB().bottom > ((float) canvas_h)) {
                dis_bottom = subCanvas.getImageLTRB().bottom - ((float) canvas_h);
            }
            // The right edge is set from the original left before the left edge moves out by
            // dis_left.
            srcright = r + srcleft;
            srcleft -= dis_left;
            srctop -= dis_top;
            srcbottom += dis_bottom;
        }
        // The final destination is converted to output pixels, and the int casts truncate.
        Rect dstRect = new Rect((int) (srcleft * scale), (int) (srctop * scale), (int) (srcright * scale), (int) (srcbottom * scale));
        // Only the left and top of this rectangle are used, as the default rotation pivot. Its
        // right and bottom are imageLTRB values scaled without the box offset.
        Rect imgRect = subCanvas.getImageLTRB() == null ? rect : new Rect((int) ((((subCanvas.getCanvasLTRB().left + ((float) subCanvas.getCanvasPaddings().left)) + ((float) margin.left)) + subCanvas.getImageLTRB().left) * scale), (int) ((((subCanvas.getCanvasLTRB().top + ((float) subCanvas.getCanvasPaddings().top)) + ((float) margin.top)) + subCanvas.getImageLTRB().top) * scale), (int) (subCanvas.getImageLTRB().right * scale), (int) (subCanvas.getImageLTRB().bottom * scale));
        Log.e("Matrix", "imgFullRect: " + imgRect);
        PointF rotatePoint = new PointF((float) imgRect.left, (float) imgRect.top);
        // An explicit rotation point is given relative to the content box origin and is offset and
        // scaled the same way as the image.
        if (subCanvas.getRotationPoint() != null) {
            rotatePoint = new PointF(((((subCanvas.getCanvasLTRB().left + ((float) subCanvas.getCanvasPaddings().left)) + ((float) margin.left)) + subCanvas.getRotationPoint().x) * scale), ((((subCanvas.getCanvasLTRB().top + ((float) subCanvas.getCanvasPaddings().top)) + ((float) margin.top)) + subCanvas.getRotationPoint().y) * scale));
        }
        // A fresh Canvas over the output bitmap starts with an identity matrix. The rotate and
        // scale that drawImage applies without restoring therefore stay within this one
        // sub-canvas.
        Canvas tmpCanvas = new Canvas(this.bitmap);
        Paint tmpPaint = this.paint;
        drawImage(tmpCanvas, tmpPaint, bitmap, dstRect, rotatePoint, subCanvas);
        return true;
    }

    /**
     * Draws, in order: shadow, border, background colours, the image, the mask colour and texts,
     * then cuts the round corners. All of it is drawn under a rotation about the pivot and an
     * optional horizontal mirror.
     */
    private void drawImage(Canvas canvas, Paint paint, Bitmap bitmap, Rect rect, PointF rotatePoint, SubHdCanvas subCanvas) {
        canvas.rotate(subCanvas.getImageAngle(), rotatePoint.x, rotatePoint.y);
        if (subCanvas.isMirror()) {
            // Mirrors about the destination's centre. The centre uses integer division, so a
            // rectangle spanning 10..21 flips about 15.
            canvas.scale(-1.0f, 1.0f, (float) ((rect.left + rect.right) / 2), (float) ((rect.top + rect.bottom) / 2));
        }
        // Image alpha runs from 0 to 1 and maps to 0 to 255; 0.5 gives 127. The shader and colour
        // are saved here because fillGradient changes the shared paint.
        paint.setAlpha((int) (255.0f * subCanvas.getImageAlpha()));
        Shader mShader = paint.getShader();
        int nOldStyle = paint.getColor();
        float[] shadowLayer = subCanvas.getShadowLayer();
        // The shadow is drawn first, so the border and image cover the part directly under them.
        if (shadowLayer != null) {
            drawShadow(canvas, shadowLayer, rect, subCanvas.getBorderWidth(), subCanvas.getRoundCorners());
        }
        float border_width = subCanvas.getBorderWidth();
        // The border is a filled rectangle larger than the destination. The image drawn later
        // covers its middle, leaving a frame.
        if (border_width != 0.0f) {
            drawBorder(canvas, rect, subCanvas.getBorderColor(), border_width);
        }
        Path path = null;
        RectF svgBounds = subCanvas.getSvgLTRB();
        // Scales the RectF returned by getSvgLTRB in place into output pixels.
        if (svgBounds != null) {
            svgBounds.left *= this.scale;
            svgBounds.top *= this.scale;
            svgBounds.right *= this.scale;
            svgBounds.bottom *= this.scale;
        }
        String svg = subCanvas.getSvgString();
        float svgCanvasWidth = subCanvas.getSvgCanvasWidth();
        float svgCanvasHeight = subCanvas.getSvgCanvasHeight();
        PorterDuff.Mode porterDuffMode = subCanvas.getPorterDuffMode();
        // The SVG path is sized to the SVG bounds when they exist, and to the image destination
        // otherwise.
        if (svg != null) {
            if (svgBounds != null) {
                path = buildSvgPath(svg, svgCanvasWidth, svgCanvasHeight, new Rect((int) svgBounds.left, (int) svgBounds.top, (int) svgBounds.right, (int) svgBounds.bottom), porterDuffMode);
            } else {
                path = buildSvgPath(svg, svgCanvasWidth, svgCanvasHeight, rect, porterDuffMode);
            }
        }
        int[] colors = subCanvas.getImageBgColor();
        SubHdCanvas.GradientMode gradientMode = subCanvas.getGradientMode();
        SubHdCanvas.Orientation orientation = subCanvas.getOrientation();
        // A single colour gives a solid fill, and two or more give a gradient. When an SVG path
        // exists, the fill is shaped by fillGradientPath.
        if (!(colors == null || colors.length == 0)) {
            if (path != null) {
                fillGradientPath(canvas, porterDuffMode, colors, path, gradientMode, orientation);
            } else {
                fillGradient(canvas, paint, colors, rect, gradientMode, orientation);
            }
        }
        float[] roundCorners = subCanvas.getRoundCorners();
        RectF bounds = null;
        int layerId = 0;
        // The layer is bounded to the destination, so clipRoundRect can later erase the corners of
        // everything drawn into it: the image, mask and texts. The shadow, border and background
        // were drawn before the layer and are not cut.
        if (roundCorners != null) {
            bounds = new RectF();
            bounds.left = (float) rect.left;
            bounds.top = (float) rect.top;
            bounds.right = (float) rect.right;
            bounds.bottom = (float) rect.bottom;
            Paint tmpPaint = new Paint();
            tmpPaint.setXfermode(null);
            layerId = canvas.saveLayer(bounds, tmpPaint, Canvas.ALL_SAVE_FLAG);
        }
        // This decides how the image is placed. SVG tiling needs a path, SVG bounds and an SVG
        // tile mode. Image tiling repeats over the destination. A path with bounds but no tile
        // mode stretches the image and masks it by the shape. In every other case the image is
        // simply stretched, even when a path exists without bounds.
        if (bitmap != null) {
            SubHdCanvas.SvgTileMode svgTileMode = subCanvas.getSvgTileMode();
            Shader.TileMode tileMode = subCanvas.getImageTileMode();
            if (path != null && svgBounds != null && svgTileMode != null) {
                drawSvgTiledBitmap(canvas, porterDuffMode, svgTileMode, bitmap, path, svgBounds, svgBounds);
            } else if (tileMode != null) {
                drawTiledBitmap(canvas, bitmap, rect, (Path) null, paint);
            } else if (path != null && svgBounds != null) {
                drawSvgTiledBitmap(canvas, porterDuffMode, SubHdCanvas.SvgTileMode.FITXY, bitmap, path, new RectF((float) rect.left, (float) rect.top, (float) rect.right, (float) rect.bottom), svgBounds);
            } else {
                canvas.drawBitmap(bitmap, (Rect) null, rect, paint);
            }
        }
        // A mask colour of 0 means no tint. Any other value is painted as a solid overlay on top
        // of the image, shaped by the SVG path when one exists.
        int imageMaskColor = subCanvas.getImageMaskColor();
        if (imageMaskColor != 0) {
            if (path != null) {
                fillGradientPath(canvas, porterDuffMode, new int[]{imageMaskColor}, path, SubHdCanvas.GradientMode.LINEAR_GRADIENT, SubHdCanvas.Orientation.LEFT_RIGHT);
            } else {
                fillGradient(canvas, paint, new int[]{imageMaskColor}, rect, SubHdCanvas.GradientMode.LINEAR_GRADIENT, SubHdCanvas.Orientation.LEFT_RIGHT);
            }
        }
        // Texts are drawn after the mask, so they are not tinted, and inside the round-corner
        // layer, so they are clipped with it.
        drawTexts(canvas, paint, subCanvas);
        // The layer saved above is restored only inside clipRoundRect, so the two must stay
        // paired.
        if (roundCorners != null) {
            clipRoundRect(canvas, bounds, roundCorners, layerId);
        }
        // Restores the shared paint for the next sub-canvas. Alpha goes back to fully opaque
        // rather than to any earlier value.
        paint.setShader(mShader);
        paint.setColor(nOldStyle);
        paint.setAlpha(255);
    }

    /**
     * Text sizes scale by output width over the sub-canvas right edge; a 1500 px bitmap and a
     * right edge of 1000 give 1.5. The canvas still carries this sub-canvas's rotation and mirror.
     */
    private void drawTexts(Canvas subBmp, Paint paint, SubHdCanvas subCanvas) {
        if (subCanvas.getHdTextInfos() != null) {
            TextRenderer.drawTexts(this.context, subBmp, subCanvas.getHdTextInfos(), ((float) this.bitmap.getWidth()) / subCanvas.getCanvasLTRB().right);
        }
    }

    /**
     * Returns a power of two no larger than needed to keep both sides above the target.
     * Non-positive sizes give 1.
     */
    private static int calcInSampleSize(int srcWidth, int srcHight, int destWidth, int destHight) {
        int inSampleSize = 1;
        if (srcWidth <= 0 || srcHight <= 0 || destWidth <= 0 || destHight <= 0) {
            return 1;
        }
        // A source that is not larger on both axes is decoded at full size. Example: 1000x800 for
        // a 900x700 target gives 1.
        if (srcWidth > destWidth && srcHight > destHight) {
            int halfWidth = srcWidth / 2;
            int halfHeight = srcHight / 2;
            // The factor doubles while both halved sides divided by it still exceed the target.
            // Example: 4000x3000 for 800x600 goes from 1 to 2 to 4 and stops at 500x375.
            while (halfWidth / inSampleSize > destWidth && halfHeight / inSampleSize > destHight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Maps the SVG viewport onto the destination's width and height. The final flag is true for
     * every blend mode except DST_OUT.
     */
    private static Path buildSvgPath(String svgdata, float viewPortWidth, float viewPortHeight, Rect dstRect, PorterDuff.Mode pdm) {
        return SvgParser.buildPath(SvgParser.parse(svgdata), viewPortWidth, viewPortHeight, Math.abs(dstRect.right - dstRect.left), Math.abs(dstRect.bottom - dstRect.top), pdm != PorterDuff.Mode.DST_OUT);
    }

    /**
     * Sets a colour or shader on the shared paint; drawImage restores the paint afterwards.
     */
    private static void fillGradient(Canvas canvas, Paint paint, int[] colors, Rect dstRect, SubHdCanvas.GradientMode gradientMode, SubHdCanvas.Orientation orientation) {
        applyGradient(colors, gradientMode, orientation, new RectF(dstRect.left, dstRect.top, dstRect.right, dstRect.bottom), (Path) null, paint);
        canvas.drawRect(dstRect, paint);
    }

    /**
     * For DST_IN the colours fill the inside of the path. For any other mode a layer covering the
     * whole output is filled, and the path area is then erased, so the colours remain only outside
     * the shape.
     */
    private void fillGradientPath(Canvas canvas, PorterDuff.Mode pdm, int[] colors, Path path, SubHdCanvas.GradientMode gradientMode, SubHdCanvas.Orientation orientation) {
        Paint tmpPaint = new Paint(1);
        // Paint flag 1 is ANTI_ALIAS_FLAG. The gradient is stretched over the path's own bounds
        // because no rectangle is passed.
        if (pdm == PorterDuff.Mode.DST_IN) {
            applyGradient(colors, gradientMode, orientation, (RectF) null, path, tmpPaint);
            canvas.drawPath(path, tmpPaint);
            return;
        }
        // The layer spans the whole output bitmap, so the erase below can only affect what was
        // drawn inside this layer.
        RectF rect2 = new RectF(0.0f, 0.0f, (float) this.bitmap.getWidth(), (float) this.bitmap.getHeight());
        int layerId = canvas.saveLayer(rect2, new Paint(), Canvas.ALL_SAVE_FLAG);
        Shader mShader = tmpPaint.getShader();
        applyGradient(colors, gradientMode, orientation, (RectF) null, path, tmpPaint);
        canvas.drawRect(rect2, tmpPaint);
        // The shader is cleared before the erase, so the path is drawn with a flat colour and
        // DST_OUT removes the layer's pixels under it.
        tmpPaint.setShader(mShader);
        tmpPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawPath(path, tmpPaint);
        canvas.restoreToCount(layerId);
        tmpPaint.setXfermode(null);
    }

    /**
     * Callers always pass at least one colour. With exactly one, only the colour is set and any
     * shader already on the paint stays.
     */
    private static void applyGradient(int[] colors, SubHdCanvas.GradientMode mode, SubHdCanvas.Orientation orientation, RectF modeRect, Path path, Paint paint) {
        if (colors.length == 1) {
            paint.setColor(colors[0]);
            return;
        }
        paint.setShader(createGradientShader(colors, mode, orientation, modeRect, path));
    }

    /**
     * Gradient geometry comes from the given rectangle, or from the path's bounds when no
     * rectangle is given; with neither, the result is null. Linear gradients run edge to edge, or
     * corner to corner, in the named direction.
     */
    private static Shader createGradientShader(int[] colors, SubHdCanvas.GradientMode mode, SubHdCanvas.Orientation orientation, RectF rect, Path path) {
        RectF gradientRect = rect;
        RectF pathBounds = new RectF();
        // computeBounds is called with exact set to true, so curves are measured tightly rather
        // than by their control points.
        if (gradientRect == null) {
            if (path == null) {
                return null;
            }
            path.computeBounds(pathBounds, true);
            gradientRect = pathBounds;
        }
        if (mode == SubHdCanvas.GradientMode.LINEAR_GRADIENT) {
            if (orientation == SubHdCanvas.Orientation.LEFT_RIGHT) {
                return new LinearGradient(gradientRect.left, gradientRect.top, gradientRect.right, gradientRect.top, colors, (float[]) null, Shader.TileMode.CLAMP);
            }
            if (orientation == SubHdCanvas.Orientation.RIGHT_LEFT) {
                return new LinearGradient(gradientRect.right, gradientRect.top, gradientRect.left, gradientRect.top, colors, (float[]) null, Shader.TileMode.CLAMP);
            }
            if (orientation == SubHdCanvas.Orientation.TOP_BOTTOM) {
                return new LinearGradient(gradientRect.left, gradientRect.top, gradientRect.left, gradientRect.bottom, colors, (float[]) null, Shader.TileMode.CLAMP);
            }
            if (orientation == SubHdCanvas.Orientation.BOTTOM_TOP) {
                return new LinearGradient(gradientRect.left, gradientRect.bottom, gradientRect.left, gradientRect.top, colors, (float[]) null, Shader.TileMode.CLAMP);
            }
            if (orientation == SubHdCanvas.Orientation.TL_BR) {
                return new LinearGradient(gradientRect.left, gradientRect.top, gradientRect.right, gradientRect.bottom, colors, (float[]) null, Shader.TileMode.CLAMP);
            }
            if (orientation == SubHdCanvas.Orientation.TR_BL) {
                return new LinearGradient(gradientRect.right, gradientRect.top, gradientRect.left, gradientRect.bottom, colors, (float[]) null, Shader.TileMode.CLAMP);
            }
            if (orientation == SubHdCanvas.Orientation.BL_TR) {
                return new LinearGradient(gradientRect.left, gradientRect.bottom, gradientRect.right, gradientRect.top, colors, (float[]) null, Shader.TileMode.CLAMP);
            }
            if (orientation == SubHdCanvas.Orientation.BR_TL) {
                return new LinearGradient(gradientRect.right, gradientRect.bottom, gradientRect.left, gradientRect.top, colors, (float[]) null, Shader.TileMode.CLAMP);
            }
        } else if (mode == SubHdCanvas.GradientMode.RADIAL_GRADIENT) {
            // The radius is half of the longer side, so the circle reaches the longer edges.
            // Example: 200x100 gives centre (100,50) and radius 100.
            float centerX = (gradientRect.right + gradientRect.left) / 2.0f;
            float centerY = (gradientRect.bottom + gradientRect.top) / 2.0f;
            float radius = Math.abs((gradientRect.right - gradientRect.left) / 2.0f);
            float rt = Math.abs((gradientRect.bottom - gradientRect.top) / 2.0f);
            if (radius < rt) {
                radius = rt;
            }
            return new RadialGradient(centerX, centerY, radius, colors, (float[]) null, Shader.TileMode.CLAMP);
        }
        // An orientation or mode not matched above falls through to a bare Shader instance.
        return new Shader();
    }

    /**
     * Must receive the layer id saved in drawImage, because it restores that layer here.
     */
    private static void clipRoundRect(Canvas canvas, RectF bounds, float[] roundCorners, int layerId) {
        Path subPath = new Path();
        // With even-odd filling, a rectangle plus the same rounded rectangle fills only the four
        // corner pieces. DST_OUT erases exactly those pieces.
        subPath.setFillType(Path.FillType.EVEN_ODD);
        subPath.addRect(bounds, Path.Direction.CW);
        subPath.addRoundRect(bounds, roundCorners, Path.Direction.CW);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawPath(subPath, paint);
        canvas.restoreToCount(layerId);
    }

    /**
     * Draws the bitmap masked by the SVG path. With DST_IN the bitmap stays inside the shape. With
     * any other mode the path area is erased from it. REPEAT tiles the bitmap, and FITXY stretches
     * it to dstRect.
     */
    private void drawSvgTiledBitmap(Canvas canvas, PorterDuff.Mode pdm, SubHdCanvas.SvgTileMode tileMode, Bitmap bitmap, Path clipPath, RectF dstRect, RectF svgRect) {
        Paint tmpPaint = new Paint(1);
        // Adds flags 3, which are ANTI_ALIAS_FLAG and FILTER_BITMAP_FLAG, to every later draw on
        // this canvas. The setting persists because the canvas is not reset.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        // With DST_IN and a tile mode that is neither REPEAT nor FITXY, no bitmap is drawn.
        if (pdm == PorterDuff.Mode.DST_IN) {
            if (tileMode == SubHdCanvas.SvgTileMode.REPEAT) {
                drawTiledBitmap(canvas, bitmap, (Rect) null, clipPath, tmpPaint);
                return;
            }
            if (tileMode == SubHdCanvas.SvgTileMode.FITXY) {
                int layerID = canvas.saveLayer(svgRect, new Paint(), Canvas.ALL_SAVE_FLAG);
                canvas.drawBitmap(bitmap, (Rect) null, dstRect, tmpPaint);
                tmpPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                // Adding svgRect under even-odd filling turns the path into the area outside the
                // shape within the bounds, and the erase then keeps only the inside. This changes
                // the caller's path object.
                clipPath.setFillType(Path.FillType.EVEN_ODD);
                clipPath.addRect(svgRect, Path.Direction.CW);
                canvas.drawPath(clipPath, tmpPaint);
                canvas.restoreToCount(layerID);
                tmpPaint.setXfermode(null);
            }
        } else {
            // The layer confines the later erase to what was drawn here, instead of also erasing
            // the background and border below.
            int layerID2 = canvas.saveLayer(svgRect, new Paint(), Canvas.ALL_SAVE_FLAG);
            if (tileMode == SubHdCanvas.SvgTileMode.REPEAT) {
                drawTiledBitmap(canvas, bitmap, new Rect((int) svgRect.left, (int) svgRect.top, (int) svgRect.right, (int) svgRect.bottom), (Path) null, tmpPaint);
            } else if (tileMode == SubHdCanvas.SvgTileMode.FITXY) {
                canvas.drawBitmap(bitmap, (Rect) null, dstRect, tmpPaint);
            }
            // The path's own fill area is erased, so the result depends on the path built by
            // buildSvgPath for this mode.
            tmpPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawPath(clipPath, tmpPaint);
            canvas.restoreToCount(layerID2);
            tmpPaint.setXfermode(null);
        }
    }

    /**
     * The shadow takes its blur radius from index 0, offsets from 1 and 2, and a colour packed as
     * a float at 3. All distances are multiplied by scale.
     */
    private void drawShadow(Canvas canvas, float[] shadowLayer, Rect rect, float borderWidth, float[] roundCorners) {
        Paint tmpPaint = new Paint(1);
        float lift = shadowLayer[0] * this.scale;
        float offsetX = shadowLayer[1] * this.scale;
        float offsetY = shadowLayer[2] * this.scale;
        // The float is cast to an int to recover the colour value.
        int color = (int) shadowLayer[3];
        tmpPaint.setColor(0);
        tmpPaint.setShadowLayer(lift, offsetX, offsetY, color);
        Path shadowPath = new Path();
        shadowPath.setFillType(Path.FillType.EVEN_ODD);
        RectF shadowRect = new RectF((float) rect.left, (float) rect.top, (float) rect.right, (float) rect.bottom);
        // The shape grows by the scaled border width on each side, so the shadow falls beneath the
        // border rather than beneath the image alone.
        if (borderWidth != 0.0f) {
            RectF rectF = shadowRect;
            rectF.left -= this.scale * borderWidth;
            RectF rectF2 = shadowRect;
            rectF2.top -= this.scale * borderWidth;
            RectF rectF3 = shadowRect;
            rectF3.right += this.scale * borderWidth;
            RectF rectF4 = shadowRect;
            rectF4.bottom += this.scale * borderWidth;
        }
        // Without corner radii, eight zeros give a plain rectangle.
        if (roundCorners == null) {
            roundCorners = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
        }
        shadowPath.addRoundRect(shadowRect, roundCorners, Path.Direction.CW);
        canvas.drawPath(shadowPath, tmpPaint);
    }

    /**
     * Fills a rectangle that extends borderWidth * scale beyond each edge; a width of 2 at scale
     * 1.5 gives 3 px.
     */
    private void drawBorder(Canvas canvas, Rect rect, int borderColor, float borderWidth) {
        Paint p1 = new Paint(1);
        p1.setStyle(Paint.Style.FILL);
        p1.setColor(borderColor);
        float scaleWidth = borderWidth * this.scale;
        // The image is drawn over this rectangle later, so only the outer band remains visible as
        // a frame.
        canvas.drawRect(new RectF(((float) rect.left) - scaleWidth, ((float) rect.top) - scaleWidth, ((float) rect.right) + scaleWidth, ((float) rect.bottom) + scaleWidth), p1);
    }

    /**
     * At scale 1, a REPEAT BitmapShader tiles at source size. That shader stays on mPaint until
     * the caller resets it. At any other scale, tiles are drawn one by one, each sized by the
     * scale.
     */
    private void drawTiledBitmap(Canvas canvas, Bitmap bitmap, Rect rect, Path clippedPath, Paint mPaint) {
        // Exactly one of rect or clippedPath is expected to be non-null; with both null, nothing
        // is drawn.
        if (scale == 1.0f) {
            mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            if (rect != null) {
                canvas.drawRect(rect, mPaint);
            } else if (clippedPath != null) {
                canvas.drawPath(clippedPath, mPaint);
            }
        } else if (rect != null) {
            drawTiledBitmapClipped(canvas, bitmap, rect, (Path) null, mPaint);
        } else if (clippedPath != null) {
            drawTiledBitmapClipped(canvas, bitmap, (Rect) null, clippedPath, mPaint);
        }
    }

    /**
     * With only a path, the tiles cover the path's bounds inside a layer, and everything outside
     * the shape is then erased. With a rectangle, the tiles are just clipped to it.
     */
    private void drawTiledBitmapClipped(Canvas canvas, Bitmap bitmap, Rect bmpRect, Path clippedPath, Paint mPaint) {
        int layerId = 0;
        RectF maskBmpRect = null;
        if (bmpRect == null && clippedPath != null) {
            maskBmpRect = new RectF();
            clippedPath.computeBounds(maskBmpRect, true);
            bmpRect = new Rect();
            bmpRect.left = (int) maskBmpRect.left;
            bmpRect.top = (int) maskBmpRect.top;
            bmpRect.right = (int) maskBmpRect.right;
            bmpRect.bottom = (int) maskBmpRect.bottom;
            layerId = canvas.saveLayer(maskBmpRect, new Paint(), Canvas.ALL_SAVE_FLAG);
        }
        // bmpRect is non-null here: either it was passed in, or it was derived from the path's
        // bounds above.
        drawTiles(canvas, bitmap, bmpRect, mPaint);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        // maskBmpRect is set only when the path branch above ran, which is the only case that
        // reaches this block.
        if (clippedPath != null) {
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            clippedPath.setFillType(Path.FillType.EVEN_ODD);
            clippedPath.addRect(maskBmpRect, Path.Direction.CW);
            canvas.drawPath(clippedPath, mPaint);
            canvas.restoreToCount(layerId);
            mPaint.setXfermode(null);
        }
    }

    /**
     * Tiles are the bitmap's size times scale and start at the clip's top-left corner. The clip
     * hides any tile that runs past the edge.
     */
    private void drawTiles(Canvas canvas, Bitmap bitmap, Rect clipRect, Paint p) {
        int bmpW = (int) (((float) bitmap.getWidth()) * this.scale);
        int bmpH = (int) (((float) bitmap.getHeight()) * this.scale);
        int clipW = Math.abs(clipRect.right - clipRect.left);
        int clipH = Math.abs(clipRect.bottom - clipRect.top);
        // Tile counts are rounded up. Example: clip 250 wide with 100 px tiles gives 3.
        int maxWTimes = clipW / bmpW;
        if (clipW % bmpW != 0) {
            maxWTimes++;
        }
        int maxHTimes = clipH / bmpH;
        if (clipH % bmpH != 0) {
            maxHTimes++;
        }
        canvas.save();
        canvas.clipRect(clipRect);
        // The bounds are inclusive, so one extra row and column are drawn. Example: 3 columns give
        // x = 0, 100, 200 and 300, and the last is clipped away.
        for (int row = 0; row <= maxHTimes; row++) {
            for (int col = 0; col <= maxWTimes; col++) {
                Rect rectDst = new Rect();
                rectDst.left = clipRect.left + (col * bmpW);
                rectDst.top = clipRect.top + (row * bmpH);
                rectDst.right = rectDst.left + bmpW;
                rectDst.bottom = rectDst.top + bmpH;
                canvas.drawBitmap(bitmap, (Rect) null, rectDst, p);
            }
        }
        canvas.restore();
    }

    /**
     * Returns false when the file cannot be opened or compression throws. The stream is closed in
     * every case once it has been opened.
     */
    private boolean saveBitmap(Bitmap mBitmap, String mPath) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(mPath);
            try {
                // JPEG quality is 95 of 100; any transparency in the output bitmap is lost in this
                // format.
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream);
                // The listener runs before the stream is closed, on the thread that called
                // process.
                if (listener != null) {
                    listener.onComplete();
                }
                return true;
            } catch (Exception e3) {
                return false;
            } finally {
                try {
                    fileOutputStream.close();
                } catch (IOException e4) {
                }
            }
        } catch (Exception e2) {
            return false;
        }
    }

    /**
     * Euclidean distance from the origin. Example: (300, 400) gives 500.
     */
    private static float distance(float x, float y) {
        return (float) Math.sqrt((0.0f - x) * (0.0f - x) + (0.0f - y) * (0.0f - y));
    }

    /**
     * @return 图片宽，图片高，画布宽,画布高，ltrb宽，ltrb高，对角线长度
     */
    private List<Integer> getImageMetrics(SubHdCanvas subCanvas) {
        // Without a path or bytes, there is nothing to measure and callers get null.
        if (subCanvas.getImagePath() == null && subCanvas.getImageByte() == null) {
            return null;
        }
        List<Integer> metrics = new ArrayList<>();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding reads just the header, so only outWidth and outHeight are filled. A
        // file or encrypted source is still opened again for each call.
        options.inJustDecodeBounds = true;
        decodeBitmap(subCanvas.getImagePath(), subCanvas.getImageId(), subCanvas.isEncryptFile(), subCanvas.getImageByte(), (Rect) null, options);
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        int orientation = 0;
        if (subCanvas.getImagePath() != null) {
            orientation = BitmapLoader.readExifOrientation(subCanvas.getImagePath());
        }
        int or_w = srcWidth;
        int or_h = srcHeight;
        // A 90 or 270 degree EXIF rotation swaps width and height, so sizes match the picture as
        // displayed.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            srcWidth = or_h;
            srcHeight = or_w;
        }
        // Content width is the box width minus both horizontal paddings, and height likewise.
        int thecanvas_w = (subCanvas.getCanvasLTRB().right - subCanvas.getCanvasLTRB().left) - subCanvas.getCanvasPaddings().left;
        int canvas_w = thecanvas_w - subCanvas.getCanvasPaddings().right;
        int canvas_h = ((subCanvas.getCanvasLTRB().bottom - subCanvas.getCanvasLTRB().top) - subCanvas.getCanvasPaddings().top) - subCanvas.getCanvasPaddings().bottom;
        float image_ltrb_w = subCanvas.getImageLTRB().right - subCanvas.getImageLTRB().left;
        float image_ltrb_h = subCanvas.getImageLTRB().bottom - subCanvas.getImageLTRB().top;
        metrics.add(Integer.valueOf(srcWidth));
        metrics.add(Integer.valueOf(srcHeight));
        metrics.add(Integer.valueOf(canvas_w));
        metrics.add(Integer.valueOf(canvas_h));
        metrics.add(Integer.valueOf((int) image_ltrb_w));
        metrics.add(Integer.valueOf((int) image_ltrb_h));
        List<Float> distances = new ArrayList<>();
        distances.add(Float.valueOf(distance((float) canvas_w, 0.0f)));
        distances.add(Float.valueOf(distance(0.0f, (float) canvas_h)));
        distances.add(Float.valueOf(distance((float) canvas_w, (float) canvas_h)));
        // Of the width, the height and the diagonal, the diagonal is the largest. A 400x300
        // content area gives 500, truncated to an int.
        metrics.add(Integer.valueOf((int) Collections.max(distances).floatValue()));
        return metrics;
    }

    /**
     * Serves only the bounds-only measurement in decodeBitmap, and only for sources given by path.
     * Encrypted resources are resolved to bytes with type 2, files are decoded from disk, and any
     * other path is opened as an asset.
     */
    private Bitmap decodeImage(Context context, String path, int rawId, boolean isEncrypt, BitmapFactory.Options options) {

        // The resource manager is created on first use here as well as in decodeBitmap and
        // processBitmap. Whichever path runs first creates it.
        if (isEncrypt) {
            if (this.resourceManager == null) {
                this.resourceManager = new PackageKeyProvider(context);
            }
            try {
                byte[] data = this.resourceManager.resolveResource(this.context, path, 2, rawId).bytes;
                return BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } catch (IOException e) {
                return null;
            }
        }
        boolean isFile;
        if (path != null) {
            isFile = path.startsWith("file://") || path.startsWith("/");
        } else {
            isFile = false;
        }
        if (isFile) {
            return BitmapFactory.decodeFile(stripFileScheme(path), options);
        }
        // A non-file, non-encrypted path needs a Context to open assets; without one the result is
        // null.
        if (context == null) {
            return null;
        }
        try {
            InputStream is = context.getResources().getAssets().open(path);
            if (options == null) {
                options = new BitmapFactory.Options();
            }
            try {
                return BitmapFactory.decodeStream(is, (Rect) null, options);
            } finally {
                try {
                    is.close();
                } catch (IOException e2) {
                }
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static String stripFileScheme(String path) {
        return path.startsWith("file://") ? path.substring("file://".length()) : path;
    }

    /**
     * Returns null when the file or asset cannot be opened. A stream that is returned must be
     * closed by the caller; readAllBytes does that.
     */
    private static InputStream openStream(Context context, String path) {
        boolean isFile;
        if (path != null) {
            isFile = path.startsWith("file://") || path.startsWith("/");
        } else {
            isFile = false;
        }
        if (isFile) {
            try {
                return new FileInputStream(new File(stripFileScheme(path)));
            } catch (FileNotFoundException e) {
                return null;
            }
        }
        try {
            return context.getAssets().open(path);
        } catch (IOException e2) {
            return null;
        }
    }

    /**
     * The single decode entry point. A bounds-only request just measures, preferring the path over
     * the bytes. Otherwise the whole file is loaded into memory, the crop region is decoded when
     * the format allows it, and otherwise the full image is decoded and cropped. EXIF rotation is
     * applied last, so the crop rectangle is always in stored-pixel coordinates.
     */
    private Bitmap decodeBitmap(String path, int rawId, boolean isEncrypt, byte[] imageData, Rect cropRect, BitmapFactory.Options options) {
        byte[] data = imageData;
        // A bounds-only request with neither a path nor bytes continues below and ends with null.
        if (options.inJustDecodeBounds) {
            if (path != null) {
                return decodeImage(this.context, path, rawId, isEncrypt, options);
            } else if (imageData != null) {
                return BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
            }
        }
        // Encrypted data given as bytes rather than a path is used unchanged from imageData.
        if (isEncrypt) {
            if (path != null) {
                if (this.resourceManager == null) {
                    this.resourceManager = new PackageKeyProvider(this.context);
                }
                try {
                    data = this.resourceManager.resolveResource(this.context, path, 2, rawId).bytes;
                } catch (IOException e) {
                    data = null;
                }
            } else if (imageData == null) {
                data = null;
            }
        } else if (path != null) {
            // readAllBytes returns null on any read failure, and that ends the decode with null
            // below.
            data = readAllBytes(openStream(this.context, path));
        } else if (imageData == null) {
            data = null;
        }
        if (data == null) {
            return null;
        }

        Bitmap bitmap = null;
        // Region decoding reads only the pixels inside cropRect and applies options.inSampleSize
        // to them.
        if (cropRect != null && canRegionDecode(data)) {
            try {
                // The decoder is given the whole byte array, and recycling it in finally frees its
                // native memory even when decodeRegion throws.
                BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(data, 0, data.length, false);
                try {
                    bitmap = regionDecoder.decodeRegion(cropRect, options);
                } finally {
                    regionDecoder.recycle();
                }
            } catch (IOException e2) {
                bitmap = null;
            }
        }
        // Covers three cases: no crop was asked for, the PNG check refused region decoding, or
        // region decoding failed. The full image is decoded with the same sample size and then cut
        // down.
        if (bitmap == null) {
            bitmap = cropBitmap(options, BitmapFactory.decodeByteArray(data, 0, data.length, options), cropRect, path, rawId, isEncrypt, imageData);
        }
        // Only path-backed images are rotated to their EXIF orientation; byte sources are returned
        // as decoded.
        return (bitmap == null || path == null) ? bitmap : BitmapLoader.applyOrientation(bitmap, BitmapLoader.readExifOrientation(path));
    }

    /**
     * Cuts the fully decoded image down to rect, which is given in stored-pixel coordinates. The
     * stored size is measured with a second bounds-only decode.
     */
    private Bitmap cropBitmap(BitmapFactory.Options options, Bitmap bitmap, Rect rect, String path, int rawId, boolean isEncrypt, byte[] imageData) {
        Rect finalRect;
        // With no downsampling and no crop, the decoded bitmap is already the answer.
        if (options.inSampleSize == 1 && rect == null) {
            return bitmap;
        }
        BitmapFactory.Options justDecodeBoundsOptions = new BitmapFactory.Options();
        justDecodeBoundsOptions.inJustDecodeBounds = true;
        decodeBitmap(path, rawId, isEncrypt, imageData, null, justDecodeBoundsOptions);
        int bm_w = justDecodeBoundsOptions.outWidth;
        int bm_h = justDecodeBoundsOptions.outHeight;
        // A crop covering the whole stored image changes nothing at sample size 1.
        if (options.inSampleSize == 1 && rect.left <= 0 && rect.top <= 0 && rect.right >= bm_w && rect.bottom >= bm_h) {
            return bitmap;
        }
        // A downsampled bitmap is smaller than the stored image, so the crop is divided by that
        // ratio. Example: 4000 px stored, decoded 1000 px wide, gives ratio 4, and a left of 800
        // becomes 200.
        if (options.inSampleSize != 1) {
            float ratio = (float) bm_w / bitmap.getWidth();
            finalRect = new Rect((int) (((float) rect.left) / ratio), (int) (((float) rect.top) / ratio), (int) (((float) rect.right) / ratio), (int) (((float) rect.bottom) / ratio));
        } else {
            finalRect = rect;
        }
        int x = finalRect.left;
        int y = finalRect.top;
        int w = finalRect.right - finalRect.left;
        // Width and height are cut so the crop ends at the bitmap edge, e.g. x 900 with width 200
        // on a 1000 px bitmap becomes width 100.
        if (x + w > bitmap.getWidth()) {
            w = bitmap.getWidth() - x;
        }
        int h = finalRect.bottom - finalRect.top;
        if (y + h > bitmap.getHeight()) {
            h = bitmap.getHeight() - y;
        }
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    /**
     * Data that does not start with the PNG signature is always handed to the region decoder.
     */
    private static boolean canRegionDecode(byte[] data) {
        // PNG signature: pass the IHDR bit depth and color type on
        if ((data[0] & 255) == 137 && (data[1] & 255) == 80 && (data[2] & 255) == 78 && (data[3] & 255) == 71) {
            return checkSdkRegionSupport(data[24], data[25]);
        }
        return true;
    }

    /**
     * On API 21 and 22, a PNG with bit depth under 8 is sent to the full decode. On API 23 the
     * condition comes down to color type not equal to 3, so indexed-color PNGs go to the full
     * decode. Every other API level allows region decoding.
     */
    private static boolean checkSdkRegionSupport(int d0, int d1) {
        if (!(Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22)) {
            if (Build.VERSION.SDK_INT == 23) {
                return (d1 == 2 || d1 == 6) || d1 != 3;
            }
            return true;
        }
        if (d0 < 8) {
            return false;
        }
        return true;
    }

    /**
     * Reads in 8 KB chunks until end of stream and closes the stream itself. It returns null when
     * an Exception occurs, and an Error is rethrown after closing.
     */
    private static byte[] readAllBytes(InputStream in) {
        ByteArrayOutputStream mByteOut = new ByteArrayOutputStream();
        try {
            // A stream that is not already buffered is wrapped in a BufferedInputStream before
            // reading.
            if (!(in instanceof BufferedInputStream)) {
                in = new BufferedInputStream(in);
            }
            byte[] buffer = new byte[8192];
            while (true) {
                int count = in.read(buffer);
                if (count == -1) {
                    break;
                }
                mByteOut.write(buffer, 0, count);
            }
            byte[] byteArray = mByteOut.toByteArray();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            try {
                mByteOut.close();
                return byteArray;
            } catch (IOException e2) {
                return byteArray;
            }
        } catch (Exception e3) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e4) {
                }
            }
            try {
                mByteOut.close();
                return null;
            } catch (IOException e5) {
                return null;
            }
        } catch (Throwable th) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e6) {
                }
            }
            try {
                mByteOut.close();
            } catch (IOException e7) {
            }
            // Only a Throwable that is not an Exception reaches this point, and it is rethrown
            // unchanged after both streams are closed.
            throw th;
        }
    }

    private static boolean fileExists(String strFile) {
        if (!(strFile == null || strFile.equals(""))) {
            File f = new File(stripFileScheme(strFile));
            if (f.exists() && f.length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both sides must exceed 1 layout unit; a rectangle 0.5 wide returns false, and so does null.
     */
    private static boolean isLargeRect(RectF rect) {
        if (rect == null) {
            return false;
        }
        float scaleX = Math.abs(rect.right - rect.left);
        float scaleY = Math.abs(rect.bottom - rect.top);
        if (scaleX <= 1.0f || scaleY <= 1.0f) {
            return false;
        }
        return true;
    }

    /**
     * onComplete fires once per successful save, on the thread running process.
     */
    public interface Callback {
        void onComplete();
    }

    /**
     * 调节图片
     */
    private Bitmap processBitmap(Bitmap bitmap) {
        String lutImagePath;
        // Returns the filtered bitmap, or null when there is nothing to apply, EGL is missing or
        // rendering yields nothing. The call blocks while it starts the engine, waits for it,
        // fetches any LUT or blend image, waits again, renders and releases the engine.
        if (bitmap == null || (this.filterData == null && this.adjustmentData == null)) {
            return null;
        }
        // Without EGL the filter engine never becomes ready, so the picture is drawn unfiltered.
        if (!hasEgl()) {
            Log.e("ImageFilter", "processBitmap: no EGL, the filter and adjustments are not applied");
            return null;
        }
        // The callbacks share the lock and the one-element done array, since anonymous classes can
        // only capture effectively final variables. The flag lets a callback that fires before
        // wait() begins still end the wait.
        final byte[] lock = new byte[0];
        final int[] done = {0};
        ImageFilterProcessor imageProcessor = new ImageFilterProcessor(this.context, bitmap, this.extra);
        imageProcessor.setReadyListener(new ImageFilterProcessor.ReadyCallback() {

            @Override
            public final void onRendererReady() {
                // Calling notify before setting the flag does no harm: the waiting thread cannot
                // resume until this synchronized block exits.
                synchronized (lock) {
                    lock.notify();
                    done[0] = 1;
                }
            }
        });

        // The ready callback can arrive on another thread at any time after start. The loop below
        // checks the flag under the same lock.
        imageProcessor.engine.start();
        // block until the renderer reports it is ready
        synchronized (lock) {
            boolean interrupted = false;
            while (done[0] != 1) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        // Resets the flag, so the second wait blocks until the fetch finishes rather than
        // returning at once on the earlier ready signal.
        done[0] = 0;

        // The LUT path is preferred; when it is empty, the blend path is fetched instead. Null
        // means no fetch happens, so the second wait is skipped.
        if (filterData != null && !TextUtils.isEmpty(filterData.getLutImagePath())) {
            lutImagePath = filterData.getLutImagePath();
        } else {
            if (filterData != null && !TextUtils.isEmpty(filterData.getBlendImagePath())) {
                lutImagePath = filterData.getBlendImagePath();
            } else {
                lutImagePath = null;
            }
        }
        if (filterData != null && lutImagePath != null) {

            // The resource manager is created here only if no earlier encrypted decode has already
            // created it.
            if (this.resourceManager == null) {
                this.resourceManager = new PackageKeyProvider(this.context);
            }

            try {
                // Each delivered item is matched against the LUT and blend type and id, so a
                // single fetch can fill either or both images.
                this.resourceManager.fetchResource(this.context, lutImagePath, new DataCallbacks.Listener() {
                    @Override
                    public final boolean onProgress(DataCallbacks.ProgressInfo progress) {
                        return true;
                    }

                    @Override
                    public final boolean onItem(DataCallbacks.DataItem item) {
                        if (item != null) {

                            byte[] data = item.bytes;
                            if (data != null && item.type == filterData.getLutDataType() && item.id == filterData.getLutDataId()) {
                                filterData.setLutImage(data);
                            }
                            if (data != null && item.type == filterData.getBlendDataType() && item.id == filterData.getBlendDataId()) {
                                filterData.setBlendImage(data);
                            }
                        }
                        return false;
                    }

                    @Override
                    public final void onComplete() {
                        // Completion and error both set the flag, so the wait below always ends
                        // once the fetch reports back.
                        synchronized (lock) {
                            lock.notify();
                            done[0] = 1;
                        }
                    }

                    @Override
                    public final void onError(Exception e) {
                        Log.e("ImageFilter", "processBitmap onError: " + e);
                        synchronized (lock) {
                            lock.notify();
                            done[0] = 1;
                        }
                    }
                });
            } catch (IOException e) {
                Log.e("ImageFilter", "processBitmap IOException: " + e);
                // If fetchResource throws before any callback fires, the flag is set here so the
                // wait below does not block forever.
                synchronized (lock) {
                    lock.notify();
                    done[0] = 1;
                }
            }
        }

        // The filter images are in filterData before rendering starts, because this wait lasts
        // until onComplete, onError or the exception path sets the flag.
        if (filterData != null && lutImagePath != null) {
            synchronized (lock) {
                boolean interrupted = false;
                while (done[0] != 1) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }

            // fall back to reading the images directly when the fetch delivered nothing
            if (filterData.getLutImage() == null && filterData.getBlendImage() == null) {
                if (!TextUtils.isEmpty(filterData.getLutImagePath())) {
                    String lutPath = filterData.getLutImagePath();
                    // readFileBytes decrypts what it reads, so these fields become null when
                    // reading or decryption fails.
                    filterData.setLutImage(readFileBytes(lutPath));
                }
                if (!TextUtils.isEmpty(filterData.getBlendImagePath())) {
                    String blendPath = filterData.getBlendImagePath();
                    filterData.setBlendImage(readFileBytes(blendPath));
                }
            }
        }


        Bitmap result;
        // Renders the image with filterData, now carrying any LUT and blend bytes, and the
        // adjustments. A null result makes drawSubCanvases draw the unfiltered image.
        result = imageProcessor.renderImage(filterData, adjustmentData);
        // The engine is released after rendering; a new processor and engine are created for every
        // processed bitmap.
        imageProcessor.engine.release();

        return result;
    }

    /**
     * Checks that the default EGL display can be obtained. A LinkageError, raised when the EGL
     * classes cannot be loaded or linked, counts as no EGL.
     */
    private static boolean hasEgl() {
        try {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            return egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY) != EGL10.EGL_NO_DISPLAY;
        } catch (LinkageError e) {
            return false;
        }
    }

    /**
     * Any failure to open, read or decrypt returns null instead of throwing.
     */
    private byte[] readFileBytes(String path) {
        boolean isFile = path.startsWith("file://") || path.startsWith("/");
        try {
            InputStream is;
            if (isFile) {
                is = new FileInputStream(path);
            } else {
                is = context.getAssets().open(path);
            }
            return readDecrypted(is);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * readAllBytes closes the stream; null comes back when reading or decryption fails.
     */
    private static byte[] readDecrypted(InputStream in) {
        try {
            byte[] data = readAllBytes(in);
            byte[] decrypted = decryptAes(data);
            return decrypted;
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] decryptAes(byte[] data) {
        String aesKey = "AES_KEY_16_BYTES";
        try {
            // AES in ECB mode with PKCS5 padding and no IV. The key bytes come from
            // String.getBytes, which uses the platform default charset.
            byte[] result = CryptoUtils.decrypt("AES", "ECB", "PKCS5Padding", aesKey.getBytes(), null, data);
            return result;
        } catch (Exception e) {
            System.out.println("decrypt failed: " + e);
            return null;
        }
    }
}
