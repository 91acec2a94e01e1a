/*
 * Shows a bitmap whose on-screen placement is held in one Matrix that touch gestures and the
 * layout methods both modify and then push to the view with setImageMatrix. The touch listener
 * implements one-finger drag and two-finger pinch-scale plus rotate, always rebuilding from a
 * snapshot in savedMatrix taken when the gesture starts. scaleToFit, transformImage and
 * resetMatrix reset the matrix and place the image inside a canvas derived from the screen width
 * and the content height. setCropBitmap must run before scaleToFit or transformImage, because both
 * re-read the stored bitmap field.
 */
package com.belribex.lolicam.widget.cropper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belribex.lolicam.DensityUtil;

/**
 * 背景图片 类
 */

@SuppressLint("NewApi")
public class BgImageView extends ImageView {

    private Context context;
    public float scaleFactor = 1;

    private Bitmap bitmap;
    /**
     * Placeholder size used by getInitBitmapScale and fitCenter until setBitmap replaces it with
     * the real bitmap size.
     */
    private int defaultWidth = 1600;
    private int defaultHeight = 845;
    public int bitmapWidth = defaultWidth;
    public int bitmapHeight = defaultHeight;
    public float bitmapRatio = 1;

    public boolean isZoomed = false;

    //与截取类相关的变量
    Matrix currentMatrix  = new Matrix();
    /**
     * Copy of currentMatrix taken at the start of a gesture; every move event rebuilds
     * currentMatrix from it, so changes do not compound from event to event.
     */
    Matrix savedMatrix  = new Matrix();
    /**
     * Shared by the touch listener (drag origin) and by scaleAt and translateMatrix, which
     * overwrite it too.
     */
    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    float startDistance;
    float startAngle = 0;
    boolean rotateEnabled = true;
    private int screenWidth;
    private int screenHeight;
    /**
     * Vertical space available to the image: the screen height minus a fixed bottom band of
     * bottomOffsetDp, converted to pixels.
     */
    private int contentHeight;
    private int bottomOffsetDp = 195;
    private CropImageView cropView;
    private View frontView;
    private OnTouchCallback callBack = null;

    public BgImageView(Context context) {
        super(context);
        init(context);
    }

    public BgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BgImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        initScreenSize();
    }

    private void initScreenSize(){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth =wm.getDefaultDisplay().getWidth();
        screenHeight =wm.getDefaultDisplay().getHeight();
        contentHeight = screenHeight - DensityUtil.dpToPx(context,bottomOffsetDp);
    }

    public void setFrontView(View frontView){
        this.frontView = frontView;
    }

    public void setCropIgv( CropImageView cropView){
        this.cropView  = cropView;
        // Each call installs a fresh listener, which replaces any previous one and starts with no
        // gesture mode.
        setupTouchListener();
    }

    /**
     * A null bitmap throws a NullPointerException at getWidth, before anything is assigned except
     * the field itself.
     */
    private void setBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        bitmapRatio = (float)bitmapWidth/bitmapHeight;
        setImageBitmap(bitmap);
    }

    /**
     * 根据模板比例缩放至合适大小(图片可能会有空边)
     * @param ratio 宽高比例
     */
    public final void scaleToFit(float ratio){
        currentMatrix.reset();

        // Re-applies the stored bitmap to refresh the size fields, so a bitmap must already have
        // been given through setCropBitmap.
        setBitmap(bitmap);

        int canvasWidth = screenWidth;
        int canvasHeight = contentHeight;
        //获取控件的宽高
        if( ratio >= 1 ){
            canvasHeight = (int)(canvasWidth/ratio);
        }else{
            canvasWidth = (int)(canvasHeight*ratio);
        }

        //设置控件到合适的尺寸
        float scaleFactor = 1;
        // A wide bitmap in a wide canvas is fitted to the canvas height, and otherwise to the
        // width. This can leave empty borders, e.g. a 1600x845 bitmap gets 720/845 ≈ 0.852 and is
        // only about 1363 px wide against 1080... so it overflows instead when its ratio exceeds
        // the canvas ratio.
        if( ratio >= 1 ){
            if( bitmapRatio > 1 ){
                scaleFactor = (float)canvasHeight/bitmapHeight;
            }else if( bitmapRatio == 1 ){
                scaleFactor = (float)canvasWidth/bitmapWidth;
            }else{
                scaleFactor = (float)canvasWidth/bitmapWidth;
            }
        }else{
            if( bitmapRatio >= 1 ){
                scaleFactor = (float)canvasHeight/bitmapHeight;
            }else{
                scaleFactor = (float)canvasWidth/bitmapWidth;
            }
        }

        // Because the matrix was just reset, scaling about the bitmap centre leaves that centre
        // fixed, and scaleAt then moves it to the middle of the content area.
        scaleAt(scaleFactor,bitmapWidth/2,bitmapHeight/2);
    }

    /**
     * 根据模板数据设置图片的截取数据
     * @param canvasRatio 宽高比
     * @param px,py 占控件宽高的百分比
     * @param scaleX,scaleY 右侧、底部边距占控件宽高的百分比
     * @param rotatedRadian 旋转角度
     */
    public final void transformImage( float canvasRatio , float px,float py, float scaleX, float scaleY, float rotatedRadian ){
        float canvasWidth = screenWidth;
        float canvasHeight = contentHeight;
        //获取控件的宽高
        if( canvasRatio >= 1 ){
            canvasHeight = (int)(canvasWidth/canvasRatio);
        }else{
            canvasWidth = (int)(canvasHeight*canvasRatio);
        }

        //cut参数实际类型为 px,py，转换为（width*px,height*px）
        float sx = canvasWidth*px;
        float sy = canvasHeight*py;
        //获取剪切区域的最大宽高
        float maxCutWidth = canvasWidth - sx - canvasWidth*scaleX;
        float maxCutHeight = canvasHeight - canvasHeight*scaleY - sy;
        //实际剪切框大小
        float cutWidth = maxCutWidth;
        float cutHeight = maxCutHeight;

        //重置矩阵
        if( currentMatrix != null){
            currentMatrix.reset();
        }

        setBitmap(bitmap);

        //初始缩放操作--获取为了适应剪切框的缩放
        float scaleFactor = 1;
        //根据剪切比例进行缩放
        if( canvasRatio >= 1 ){
            if( bitmapWidth <= bitmapHeight ){
                scaleFactor = (float)cutWidth/bitmapWidth;
            }else if(bitmapWidth > bitmapHeight){
                scaleFactor = (float)cutHeight/bitmapHeight;
            }
        }else{
            if( bitmapWidth >= bitmapHeight ){
                scaleFactor = (float)cutHeight/bitmapHeight;
            }else if( bitmapWidth < bitmapHeight ){
                scaleFactor = (float)cutWidth/bitmapWidth;
            }
        }

        //缩放功能
        int finalCutWidth = (int)(scaleFactor*bitmapWidth);
        int finalCutHeight = (int)(scaleFactor*bitmapHeight);
        // Centre of the crop box in canvas coordinates; in the example that is (500, 500).
        int finalOffsetX = (int)(sx+maxCutWidth/2.0f);
        int finalOffsetY = (int)(sy+maxCutHeight/2.0f);

        //缩放矩阵
        scaleMatrix(scaleFactor);
        //平移矩阵
        if( canvasRatio >= 1 ){
            finalOffsetY += (int)(contentHeight - (int)(screenWidth/canvasRatio))/2;
        }else{
            finalOffsetX += (int)(screenWidth - (int)(contentHeight*canvasRatio))/2;
        }

        // After the scale about the origin, the image centre sits at half its scaled size, e.g.
        // (568, 300), and this shift moves it onto the crop box centre.
        translateMatrix(finalCutWidth/2,finalCutHeight/2,finalOffsetX,finalOffsetY);

        // The value goes straight to Matrix.postRotate, which reads it as degrees, and it turns
        // the image about the crop box centre.
        if( rotatedRadian != 0){
            rotateAround((float)rotatedRadian,finalOffsetX,finalOffsetY);
        }
    }

    /**
     * 初始触摸控制器
     */
    private void setupTouchListener() {
        this.setOnTouchListener(new OnTouchListener() {
            // Gesture state: 0 means none, 1 means a one-finger drag and 2 means a two-finger
            // pinch or rotate.
            int mode = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    //第一根手指按下
                    case MotionEvent.ACTION_DOWN:
                        if( frontView != null){
                            frontView.setAlpha(1);
                        }

                        // Later move events translate relative to this snapshot and the first
                        // finger's position.
                        savedMatrix.set(currentMatrix);
                        //记录第一根手指位置
                        startPoint.set(event.getX(), event.getY());
                        //拖拽模式
                        mode = 1;
                        break;
                    //有非主要的手指按下
                    case MotionEvent.ACTION_POINTER_DOWN:
                        //计算双指中心点
                        startAngle = angleBetween(event);
                        startDistance = pointerDistance(event);
                        // A second finger that lands within 10 px of the first does not start a
                        // pinch, which avoids dividing by a near-zero start distance later.
                        if ( startDistance > 10f) {
                            savedMatrix.set(currentMatrix);
                            midPoint(midPoint, event);
                            mode = 2;
                        }
                    break;
                    case MotionEvent.ACTION_MOVE:
                        if( frontView != null){
                            frontView.setAlpha(1);
                        }

                        if( callBack != null){
                            callBack.onTouched();
                        }

                        if (mode == 2) {
                            float newDistance = pointerDistance(event);

                            if ( newDistance > 10f) {
                                currentMatrix.set(savedMatrix);
                                // The scale is relative to the gesture start; fingers moving from
                                // 200 px to 300 px apart give 1.5 about the midpoint recorded at
                                // the second touch.
                                float scale = newDistance / startDistance;
                                currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                            }

                            if( rotateEnabled && newDistance > 10f) {
                                float newAngle = angleBetween(event);
                                currentMatrix.postRotate(newAngle - startAngle, midPoint.x, midPoint.y);
                            }
                        } else if (mode == 1) {
                            currentMatrix.set(savedMatrix);
                            currentMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    // Lifting any finger ends the gesture, so the remaining finger does nothing
                    // until a new ACTION_DOWN.
                    case  MotionEvent.ACTION_POINTER_UP:
                        if( callBack != null){
                            callBack.onTouched();
                        }

                        mode = 0;
                        break;
                }
                // Runs for every event, and returning true consumes all touches, so listeners
                // underneath never see them.
                view.setImageMatrix(currentMatrix);
                return true;
            }
        });
    }

    //获取图片适应剪切框时应该缩放的倍数
    public float getInitBitmapScale(){
        float scaleValue = 1;
        //将图片放大到剪切框的大小
        if( bitmapWidth == bitmapHeight ){
            scaleValue = (float)screenWidth/bitmapWidth;
        }else{
            float nowRatio = (float)bitmapWidth/bitmapHeight;
            if( bitmapWidth > bitmapHeight ){
                //横向图片，为适应高度则只进行宽度缩放
                if( 3.0f/4 <= nowRatio && nowRatio <= 16.0f/9){
                    scaleValue = (float)screenWidth/bitmapWidth;
                }else{
                    scaleValue = (float)contentHeight/bitmapHeight;
                }
            }else{
                //纵向图片，为适应高度则只进行宽度缩放
                if( 3.0f/4 <= nowRatio && nowRatio <= 16.0f/9){
                    scaleValue = (float)contentHeight/bitmapHeight;
                }else{
                    scaleValue = (float)screenWidth/bitmapWidth;
                }
            }
        }
        return scaleValue;
    }

    //设置矩阵旋转开关
    public void setRotateEnable(boolean rotateEnabled){
        this.rotateEnabled = rotateEnabled;
    }

    /**
     * 设置裁切图片
     * @param mBitmap 要裁切的图片
     */
    public final void setCropBitmap( Bitmap mBitmap){
        // Applies currentMatrix as it stands without resetting it, so a later scaleToFit,
        // transformImage or resetMatrix sets the starting layout.
        setBitmap(mBitmap);

        setupTouchListener();
        setImageMatrix(currentMatrix);
    }



    //适应fitcenter居中
    private void fitCenter(){
        float scaleFactor = 1;
        // Example: 800x1000 on a 1080-wide screen with content height 1600 first gives 1.6, but
        // 1280 px exceeds 1080, so it drops to 1.35.
        if( bitmapWidth >= bitmapHeight){
            //当宽图片长于高图时，放大到全屏
            scaleFactor = (float)screenWidth /bitmapWidth;
        }else{
            //当高图片长于宽图时，放大到storageView高度
            scaleFactor = (float)contentHeight/bitmapHeight;
            //若放大后宽度超过全屏，则再次缩小
            if( bitmapWidth*scaleFactor > screenWidth ){
                scaleFactor = (float)screenWidth/bitmapWidth;
            }
        }
        scaleAt(scaleFactor,bitmapWidth/2,bitmapHeight/2);
    }

    //重置矩阵
    public final void resetMatrix(){
        currentMatrix.reset();
        fitCenter();
    }

    /**
     * The point (x, y) is scaled in place and then moved to the centre of the content area; this
     * only centres the image when (x, y) is where the bitmap centre currently maps, as after a
     * reset.
     */
    public final void scaleAt( float scaleAt,float x,float y ){
        savedMatrix.set(currentMatrix);
        //计算缩放后的中心点
        midPoint.set(x, y);
        currentMatrix.postScale(scaleAt, scaleAt, midPoint.x, midPoint.y);

        startPoint.set(x, y);
        currentMatrix.postTranslate(screenWidth/2 - startPoint.x, contentHeight/2 - startPoint.y);

        setImageMatrix(currentMatrix);
    }

    //缩放变换矩阵（现在是绕左上角缩放)
    private void scaleMatrix(float scaleAt){
        savedMatrix.set(currentMatrix);
        //计算缩放后的中心点
        midPoint.set(0, 0);
        currentMatrix.postScale(scaleAt, scaleAt, midPoint.x, midPoint.y);
        setImageMatrix(currentMatrix);
    }

    //平移变换
    private void translateMatrix(float x,float y,float targetX,float targetY){
        savedMatrix.set(currentMatrix);
        startPoint.set(x, y);
        // Moves the point (x, y) to (targetX, targetY); startPoint is overwritten as a side
        // effect.
        currentMatrix.postTranslate(targetX-x, targetY-y );
        setImageMatrix(currentMatrix);
    }

    //逆时针旋转90度
    public final void rotateLeft(){
        // The pivot is the centre of the content area rather than the image, so an image dragged
        // off-centre also moves when rotated.
        currentMatrix.postRotate(-90, screenWidth/2,contentHeight/2);
        setImageMatrix(currentMatrix);
    }

    //顺时针旋转angle角度
    public final void rotateBy(float angle){
        currentMatrix.postRotate(angle, screenWidth/2,contentHeight/2);
        setImageMatrix(currentMatrix);
    }

    /**
     * Mirrors the image left to right about its own centre on screen.
     */
    public final void flipHorizontal(){
        flipAroundCenter(-1, 1);
    }

    /**
     * Mirrors the image top to bottom about its own centre on screen.
     */
    public final void flipVertical(){
        flipAroundCenter(1, -1);
    }

    private void flipAroundCenter(float scaleX, float scaleY){
        float[] center = {bitmapWidth / 2.0f, bitmapHeight / 2.0f};
        // Maps the bitmap centre through the current transform, so the mirror pivot follows the
        // image even after drags, scales and rotations.
        currentMatrix.mapPoints(center);
        currentMatrix.postScale(scaleX, scaleY, center[0], center[1]);
        setImageMatrix(currentMatrix);
    }

    /**
     * 旋转(不带复位)
     * @param angle
     */
    private void rotateAround(float angle,float targetX,float targetY){
        currentMatrix.postRotate(angle, targetX,targetY);
        setImageMatrix(currentMatrix);
    }

    /**
     * Uses pointer indices 0 and 1, so the event must hold at least two pointers.
     */
    private static void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * 计算双指的角度
     * @param event
     * @return
     */
    private static float angleBetween(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        // atan2 gives the direction from pointer 1 to pointer 0, converted to degrees in the range
        // -180 to 180.
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * 计算双指距离
     * @param event
     * @return
     */
    private static float pointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Fires on every move event and on every finger lift of the image, so it can be called many
     * times per gesture.
     */
    public interface OnTouchCallback{
        void onTouched();
    }

    public void setCallBack(OnTouchCallback callBack){
        this.callBack = callBack;
    }

}
