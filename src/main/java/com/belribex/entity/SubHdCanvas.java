/*
 * Describes one export layer as plain fields, with a Parcel pair and three static helpers that
 * read an ImageView's image matrix. The Parcel constructor reads exactly what writeToParcel
 * writes, field by field in one order; enums cross as their name string or null, and arrays carry
 * their own length. imageRectOf, imageAngleOf and imageMirrorOf together turn an image as shown on
 * screen into the rect, angle and mirror flag a layer stores, and imageRectOf calls imageMirrorOf
 * to pick its corner.
 */
package com.belribex.entity;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import java.util.List;

/**
 * One layer of an HdCanvas. The canvas rect places the layer in the export, and the image rect
 * places the image inside the padded canvas rect. An optional SVG shape masks or cuts the image.
 */
public class SubHdCanvas implements Parcelable {

    public enum SvgTileMode {
        REPEAT, FITXY
    }

    public enum GradientMode {
        LINEAR_GRADIENT, RADIAL_GRADIENT
    }

    public enum Orientation {
        LEFT_RIGHT, RIGHT_LEFT, TOP_BOTTOM, BOTTOM_TOP, TL_BR, TR_BL, BL_TR, BR_TL
    }

    private Rect canvasLTRB;
    private Rect canvasPaddings;
    private boolean fullHdCanvas;

    private RectF imageLTRB;
    private float imageAngle;
    private float imageAlpha;
    private PointF rotationPoint;
    private boolean mirror;
    private String imagePath;
    private int imageId;
    private boolean encryptFile;
    private byte[] imageByte;
    private int postProcess;
    private Shader.TileMode imageTileMode;

    private int[] imageBgColor;
    private GradientMode gradientMode;
    private Orientation orientation;
    private int imageMaskColor;
    private float[] shadowLayer;
    private float borderWidth;
    private int borderColor;
    private float[] roundCorners;

    private String svgString;
    private RectF svgLTRB;
    private float svgCanvasWidth;
    private float svgCanvasHeight;
    private SvgTileMode svgTileMode;
    private PorterDuff.Mode porterDuffMode;

    /**
     * No caller in this app fills it: text reaches the export as an image layer. It stays null and
     * is not written to the parcel.
     */
    private List<?> hdTextInfos;

    public SubHdCanvas() {
    }

    /**
     * Each read takes the next value the writer put in, so one missing, extra or reordered read
     * shifts every later field into the wrong place.
     */
    protected SubHdCanvas(Parcel in) {
        canvasLTRB = in.readParcelable(Rect.class.getClassLoader());
        canvasPaddings = in.readParcelable(Rect.class.getClassLoader());
        // Booleans come from one byte each; any nonzero value is true, and writeToParcel only
        // writes 1 or 0.
        fullHdCanvas = in.readByte() != 0;
        imageLTRB = in.readParcelable(RectF.class.getClassLoader());
        imageAngle = in.readFloat();
        imageAlpha = in.readFloat();
        rotationPoint = in.readParcelable(PointF.class.getClassLoader());
        mirror = in.readByte() != 0;
        imagePath = in.readString();
        imageId = in.readInt();
        encryptFile = in.readByte() != 0;
        // createByteArray returns null where null was written, so a layer with no image bytes
        // keeps imageByte null.
        imageByte = in.createByteArray();
        postProcess = in.readInt();
        // Enums cross by name; a null name stays null, and valueOf throws IllegalArgumentException
        // for a name with no matching constant, so writer and reader must share the same enum
        // constants.
        String tileMode = in.readString();
        imageTileMode = tileMode == null ? null : Shader.TileMode.valueOf(tileMode);
        // createIntArray and createFloatArray return null for an array written as null, so unset
        // colour, shadow and corner arrays stay null.
        imageBgColor = in.createIntArray();
        String gradient = in.readString();
        gradientMode = gradient == null ? null : GradientMode.valueOf(gradient);
        String orient = in.readString();
        orientation = orient == null ? null : Orientation.valueOf(orient);
        imageMaskColor = in.readInt();
        shadowLayer = in.createFloatArray();
        borderWidth = in.readFloat();
        borderColor = in.readInt();
        roundCorners = in.createFloatArray();
        svgString = in.readString();
        svgLTRB = in.readParcelable(RectF.class.getClassLoader());
        svgCanvasWidth = in.readFloat();
        svgCanvasHeight = in.readFloat();
        String svgTile = in.readString();
        svgTileMode = svgTile == null ? null : SvgTileMode.valueOf(svgTile);
        String mode = in.readString();
        porterDuffMode = mode == null ? null : PorterDuff.Mode.valueOf(mode);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the constructor's read order; an unset enum is sent as a null string, which is
        // what the constructor's null checks before valueOf expect.
        dest.writeParcelable(canvasLTRB, flags);
        dest.writeParcelable(canvasPaddings, flags);
        dest.writeByte((byte) (fullHdCanvas ? 1 : 0));
        dest.writeParcelable(imageLTRB, flags);
        dest.writeFloat(imageAngle);
        dest.writeFloat(imageAlpha);
        dest.writeParcelable(rotationPoint, flags);
        dest.writeByte((byte) (mirror ? 1 : 0));
        dest.writeString(imagePath);
        dest.writeInt(imageId);
        dest.writeByte((byte) (encryptFile ? 1 : 0));
        dest.writeByteArray(imageByte);
        dest.writeInt(postProcess);
        dest.writeString(imageTileMode == null ? null : imageTileMode.name());
        dest.writeIntArray(imageBgColor);
        dest.writeString(gradientMode == null ? null : gradientMode.name());
        dest.writeString(orientation == null ? null : orientation.name());
        dest.writeInt(imageMaskColor);
        dest.writeFloatArray(shadowLayer);
        dest.writeFloat(borderWidth);
        dest.writeInt(borderColor);
        dest.writeFloatArray(roundCorners);
        dest.writeString(svgString);
        dest.writeParcelable(svgLTRB, flags);
        dest.writeFloat(svgCanvasWidth);
        dest.writeFloat(svgCanvasHeight);
        dest.writeString(svgTileMode == null ? null : svgTileMode.name());
        dest.writeString(porterDuffMode == null ? null : porterDuffMode.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubHdCanvas> CREATOR = new Creator<SubHdCanvas>() {
        @Override
        public SubHdCanvas createFromParcel(Parcel in) {
            return new SubHdCanvas(in);
        }

        @Override
        public SubHdCanvas[] newArray(int size) {
            return new SubHdCanvas[size];
        }
    };

    /**
     * The unrotated rect of the view's image in view coordinates: its top-left is where the image
     * matrix puts the drawable's origin (its top-right corner when the image is mirrored), and its
     * size is the drawable's size times the matrix scale. Turning it by imageAngleOf about that
     * corner, after mirroring it about its centre when imageMirrorOf says so, gives the image as
     * drawn, which matches how CanvasRenderer turns a layer without a rotation point. A view
     * without a drawable gives an empty rect.
     */
    public static RectF imageRectOf(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable == null) {
            return new RectF();
        }
        // getValues copies the 3x3 matrix row by row; MSCALE_X and MSKEW_Y hold the image's x axis
        // after the transform, MSKEW_X and MSCALE_Y its y axis.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // The length of the mapped x axis, which is the scale whatever the rotation or mirror:
        // turned 30 degrees at scale 2, MSCALE_X is about 1.732 and MSKEW_Y is 1, and hypot gives
        // 2. The height is multiplied by this same value, so the rect fits only a matrix with
        // equal x and y scale.
        float scale = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
        // When mirrored, the drawable's top-right point lands at the top-left on screen: for a 100
        // wide drawable under a left-right flip with MTRANS_X 100, the point (100, 0) maps to (0,
        // 0).
        float[] corner = {imageMirrorOf(view) ? drawable.getIntrinsicWidth() : 0, 0};
        view.getImageMatrix().mapPoints(corner);
        // Size is the drawable's intrinsic size times the scale: a 100 by 50 drawable at scale 2
        // gives a 200 by 100 rect from the mapped corner.
        return new RectF(corner[0], corner[1], corner[0] + drawable.getIntrinsicWidth() * scale,
                corner[1] + drawable.getIntrinsicHeight() * scale);
    }

    /**
     * The rotation of the view's image matrix in degrees, clockwise on screen, in (-180, 180]. A
     * mirrored matrix is read as left-right mirror first, then this turn (a top-bottom flip is a
     * mirror turned by 180).
     */
    public static float imageAngleOf(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // atan2 of the y axis column gives the angle: rotated by t at scale s, MSKEW_X is -s sin t
        // and MSCALE_Y is s cos t, so the result is t; at 90 degrees these are -s and 0, and
        // atan2(s, 0) gives 90. A left-right mirror flips only the x column, so reading the y
        // column leaves the angle as the turn applied after the mirror.
        return (float) Math.toDegrees(Math.atan2(-values[Matrix.MSKEW_X], values[Matrix.MSCALE_Y]));
    }

    /**
     * True when the view's image matrix mirrors the image (a negative determinant).
     */
    public static boolean imageMirrorOf(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // Compares the two products of the 2x2 determinant instead of subtracting them: a flip
        // with MSCALE_X -1 and MSCALE_Y 1 gives -1 < 0, true, while a 90 degree turn at scale 2
        // gives 0 < -4, false.
        return values[Matrix.MSCALE_X] * values[Matrix.MSCALE_Y] < values[Matrix.MSKEW_X] * values[Matrix.MSKEW_Y];
    }

    public Rect getCanvasLTRB() {
        return canvasLTRB;
    }

    /**
     * Stores the Rect itself, so reusing one Rect for several layers makes them share its bounds.
     */
    public void setCanvasLTRB(Rect canvasLTRB) {
        this.canvasLTRB = canvasLTRB;
    }

    public Rect getCanvasPaddings() {
        return canvasPaddings;
    }

    public void setCanvasPaddings(Rect canvasPaddings) {
        this.canvasPaddings = canvasPaddings;
    }

    public boolean isFullHdCanvas() {
        return fullHdCanvas;
    }

    public void setFullHdCanvas(boolean fullHdCanvas) {
        this.fullHdCanvas = fullHdCanvas;
    }

    public RectF getImageLTRB() {
        return imageLTRB;
    }

    /**
     * Stores the RectF itself, not a copy, so a later change to the caller's rect also moves this
     * layer until it is parceled.
     */
    public void setImageLTRB(RectF imageLTRB) {
        this.imageLTRB = imageLTRB;
    }

    public float getImageAngle() {
        return imageAngle;
    }

    public void setImageAngle(float imageAngle) {
        this.imageAngle = imageAngle;
    }

    public float getImageAlpha() {
        return imageAlpha;
    }

    public void setImageAlpha(float imageAlpha) {
        this.imageAlpha = imageAlpha;
    }

    public PointF getRotationPoint() {
        return rotationPoint;
    }

    public void setRotationPoint(PointF rotationPoint) {
        this.rotationPoint = rotationPoint;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public boolean isEncryptFile() {
        return encryptFile;
    }

    public void setEncryptFile(boolean encryptFile) {
        this.encryptFile = encryptFile;
    }

    /**
     * Returns the stored array itself; writes into it change this layer's image bytes.
     */
    public byte[] getImageByte() {
        return imageByte;
    }

    public int getPostProcess() {
        return postProcess;
    }

    public void setPostProcess(int postProcess) {
        this.postProcess = postProcess;
    }

    public Shader.TileMode getImageTileMode() {
        return imageTileMode;
    }

    public int[] getImageBgColor() {
        return imageBgColor;
    }

    public void setImageBgColor(int[] imageBgColor) {
        this.imageBgColor = imageBgColor;
    }

    public GradientMode getGradientMode() {
        return gradientMode;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public int getImageMaskColor() {
        return imageMaskColor;
    }

    public float[] getShadowLayer() {
        return shadowLayer;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public float[] getRoundCorners() {
        return roundCorners;
    }

    public String getSvgString() {
        return svgString;
    }

    public void setSvgString(String svgString) {
        this.svgString = svgString;
    }

    public RectF getSvgLTRB() {
        return svgLTRB;
    }

    public void setSvgLTRB(RectF svgLTRB) {
        this.svgLTRB = svgLTRB;
    }

    public float getSvgCanvasWidth() {
        return svgCanvasWidth;
    }

    public void setSvgCanvasWidth(float svgCanvasWidth) {
        this.svgCanvasWidth = svgCanvasWidth;
    }

    public float getSvgCanvasHeight() {
        return svgCanvasHeight;
    }

    public void setSvgCanvasHeight(float svgCanvasHeight) {
        this.svgCanvasHeight = svgCanvasHeight;
    }

    public SvgTileMode getSvgTileMode() {
        return svgTileMode;
    }

    public void setSvgTileMode(SvgTileMode svgTileMode) {
        this.svgTileMode = svgTileMode;
    }

    public PorterDuff.Mode getPorterDuffMode() {
        return porterDuffMode;
    }

    public void setPorterDuffMode(PorterDuff.Mode porterDuffMode) {
        this.porterDuffMode = porterDuffMode;
    }

    public List<?> getHdTextInfos() {
        return hdTextInfos;
    }
}
