/*
 * Draws a freehand stroke and a trail of bitmap stickers onto a display bitmap, keeping a second
 * snapshot bitmap to redraw from. The touch handlers build a smoothed path from quadratic segments
 * and, during moves, drop a sticker from the frame source each time the finger gets far enough
 * from the last one. setSelected then paints the path and stickers, either straight over the
 * display or, when unselected, after restoring the display from the snapshot. onTouchDown must
 * come first in a gesture: it starts the path contour, empties the sticker list and marks the
 * snapshot for refreshing.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class DoodleView extends OptionItem
{
	private String label;

	private Context context;

	private boolean penEnabled = false;
	private boolean brushEnabled = false;


	private Bitmap snapshotBitmap;
	private Bitmap displayBitmap;
	private Canvas displayCanvas;
	private Canvas snapshotCanvas;

	private int strokeWidth;
	private int strokeColor;
	private int shadowRadius;
	private int shadowColor;
	/**
	 * Stays null when no pattern bitmap is passed, and the brush then uses strokeColor.
	 */
	private BitmapShader patternShader;
	private DashPathEffect pathEffect;

	private int penWidth;
	private int penColor;

	private Path path;
	private Matrix matrix;
	private Paint penPaint;
	private Paint brushPaint;
	private Paint stickerPaint;
	private Paint clearPaint;

	private float lastX;
	private float lastY;

	private boolean hasMoved = false;

	/**
	 * Point of the last sticker placement. Rotation is measured from here, so it follows the
	 * direction travelled since then.
	 */
	private StickerItem lastPoint;

	private StickerItem lastSticker;

	private float hitRadius;

	/**
	 * One scale shared by every sticker, taken from the most recently loaded bitmap. Redraws apply
	 * it to all stickers, and it is zero until the first sticker is placed.
	 */
	private float scale;

	private boolean rotateStickers = false;

	private FrameAnimator bitmapLoader;

	/**
	 * Set on touch-down, so the next unselected redraw saves the current display into the snapshot
	 * before the new stroke is drawn over it.
	 */
	private boolean cacheDirty = false;
	private boolean committed = false;

	private Bitmap pendingBitmap;

	private int stickerSize;

	private List<StickerItem> stickers;

	public DoodleView(Context context, Bitmap snapshotBitmap, Canvas snapshotCanvas, Bitmap displayBitmap, Canvas displayCanvas, int strokeWidth, int strokeColor, boolean brushEnabled,	Bitmap pattern, DashPathEffect pathEffect, int shadowRadius, int shadowColor, boolean penEnabled, int penWidth, int penColor, List<String> bitmapPaths, boolean rotateStickers, int stickerSize, float hitRadius, String title)
	{
		this.label = title;
		this.context = context;
		this.snapshotBitmap = snapshotBitmap;
		this.displayCanvas = displayCanvas;
		this.displayBitmap = displayBitmap;
		this.snapshotCanvas = snapshotCanvas;
		this.strokeWidth = strokeWidth;
		this.strokeColor = strokeColor;
		this.brushEnabled = brushEnabled;
		if (pattern != null)
			this.patternShader = new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		this.pathEffect = pathEffect;
		this.shadowRadius = shadowRadius;
		this.shadowColor = shadowColor;
		this.penEnabled = penEnabled;
		this.penWidth = penWidth;
		this.penColor = penColor;
		this.bitmapLoader = new FrameAnimator(context, bitmapPaths);
		this.rotateStickers = rotateStickers;
		this.stickerSize = stickerSize;
		this.hitRadius = hitRadius;
		this.stickers = new ArrayList<StickerItem>();
		this.lastSticker = new StickerItem();
		this.lastPoint = new StickerItem();

		// Runs last because the paints read the widths, colours and effects assigned above.
		initPaints();
	}

	private void initPaints()
	{
		initBrushPaint();
		initPenPaint();
		initStickerPaint();
		initClearPaint();

		this.path = new Path();
		this.matrix = new Matrix();
	}

	private void initClearPaint()
	{
		this.clearPaint = new Paint();
		this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	private void initBrushPaint()
	{
		this.brushPaint = new Paint();
		this.brushPaint.setAntiAlias(true);
		this.brushPaint.setDither(true);
		this.brushPaint.setStrokeJoin(Paint.Join.ROUND);
		this.brushPaint.setStrokeCap(Paint.Cap.ROUND);
		this.brushPaint.setStyle(Paint.Style.STROKE);
		this.brushPaint.setColor(this.strokeColor);
		this.brushPaint.setStrokeWidth(DensityUtil.dpToPx(this.context, this.strokeWidth));

		// Opaque white keeps the shader's pixels at full opacity, because the paint's alpha still
		// applies when a shader is set.
		if ((this.brushEnabled) && (this.patternShader != null))
		{
			this.brushPaint.setColor(Color.WHITE);
			this.brushPaint.setShader(this.patternShader);
		}

		if (this.pathEffect != null)
		{
			this.brushPaint.setPathEffect(this.pathEffect);
		}

		if (this.shadowRadius > 0)
		{
			// Zero offsets make the shadow a halo of shadowRadius dp around the stroke rather than
			// a drop shadow.
			this.brushPaint.setShadowLayer(DensityUtil.dpToPx(this.context, this.shadowRadius), 0.0F, 0.0F, this.shadowColor);
		}
	}

	private void initPenPaint()
	{
		this.penPaint = new Paint();
		this.penPaint.setAntiAlias(true);
		this.penPaint.setDither(true);
		this.penPaint.setStrokeJoin(Paint.Join.ROUND);
		this.penPaint.setStrokeCap(Paint.Cap.ROUND);
		this.penPaint.setStyle(Paint.Style.STROKE);
		this.penPaint.setColor(this.penColor);
		this.penPaint.setStrokeWidth(DensityUtil.dpToPx(this.context, this.penWidth));
	}

	private void initStickerPaint()
	{
		this.stickerPaint = new Paint();
		this.stickerPaint.setDither(true);
		this.stickerPaint.setColor(Color.WHITE);
		this.stickerPaint.setStyle(Paint.Style.STROKE);
		this.stickerPaint.setStrokeWidth(DensityUtil.dpToPx(this.context, 30.0F));
		this.stickerPaint.setStrokeJoin(Paint.Join.ROUND);
		this.stickerPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public final void setSelected(boolean selected)
	{
		// When selected, the path and stickers are drawn over whatever the display canvas already
		// holds, without clearing it first.
		if (selected)
		{
			if (this.path != null)
			{
				if (this.penEnabled)
					this.displayCanvas.drawPath(this.path, this.penPaint);
	
				if (this.brushEnabled)
					this.displayCanvas.drawPath(this.path, this.brushPaint);
			}

			if ((this.stickers != null) && (this.stickers.size() > 0))
			{
				for (int i = 0; i < this.stickers.size(); i++)
				{
					if (this.stickers.get(i).bitmap != null)
					{
						// Scaling about the bitmap centre and then translating by x plus the
						// negative half-size offset puts the centre on the touch point. For
						// example, a 100-wide bitmap at x=300 gets offsetX -50, and its centre
						// column 50 lands at 300.
						this.matrix.setScale(this.scale, this.scale, this.stickers.get(i).bitmap.getWidth() / 2, this.stickers.get(i).bitmap.getHeight() / 2);
						this.matrix.postTranslate(this.stickers.get(i).x + this.stickers.get(i).offsetX, this.stickers.get(i).y + this.stickers.get(i).offsetY);

						if (this.rotateStickers)
							this.matrix.postRotate(this.stickers.get(i).rotation, this.stickers.get(i).x, this.stickers.get(i).y);

						this.displayCanvas.drawBitmap(this.stickers.get(i).bitmap, this.matrix, this.stickerPaint);
					}
				}
			}

			return;
		}

		if (this.cacheDirty)
		{
			// CLEAR wipes the snapshot to transparent first, so transparent parts of the display
			// replace the old contents instead of blending over them.
			this.snapshotCanvas.drawPaint(this.clearPaint);
			this.snapshotCanvas.drawBitmap(this.displayBitmap, 0.0F, 0.0F, this.stickerPaint);
			this.cacheDirty = false;
		}

		// After a touch-up, the first unselected redraw sets committed, and later calls then leave
		// the display canvas alone.
		if (!this.committed)
		{
			// Rebuilding from the snapshot each time means a redraw shows only the saved image
			// plus the current path and stickers, with no leftovers from earlier frames.
			this.displayCanvas.drawPaint(this.clearPaint);
			this.displayCanvas.drawBitmap(this.snapshotBitmap, 0.0F, 0.0F, this.stickerPaint);

			if (this.path != null)
			{
				if (this.penEnabled)
					this.displayCanvas.drawPath(this.path, this.penPaint);

				if (this.brushEnabled)
					this.displayCanvas.drawPath(this.path, this.brushPaint);
			}

			if ((this.stickers != null) && (this.stickers.size() > 0))
			{
				for (int i = 0; i < this.stickers.size(); i++)
				{
					if (this.stickers.get(i).bitmap != null)
					{
						this.matrix.setScale(this.scale, this.scale, this.stickers.get(i).bitmap.getWidth() / 2, this.stickers.get(i).bitmap.getHeight() / 2);
						this.matrix.postTranslate(this.stickers.get(i).x + this.stickers.get(i).offsetX, this.stickers.get(i).y + this.stickers.get(i).offsetY);

						if (this.rotateStickers)
							this.matrix.postRotate(this.stickers.get(i).rotation, this.stickers.get(i).x, this.stickers.get(i).y);

						this.displayCanvas.drawBitmap(this.stickers.get(i).bitmap, this.matrix, this.stickerPaint);
					}

				}

			}

			// hasMoved is set only in onTouchUp, so the display keeps being rebuilt until a stroke
			// has ended.
			if (this.hasMoved)
				this.committed = true;
		}

	}

	public final void onTouchDown(View view, MotionEvent motionEvent)
	{
		float x = motionEvent.getX();
		float y = motionEvent.getY();
		this.lastPoint.x = x;
		this.lastPoint.y = y;
		this.lastX = x;
		this.lastY = y;
		// The path is not reset here, so each gesture adds a new contour and earlier strokes stay
		// in the path.
		this.path.moveTo(x, y);
		// Stickers from the previous gesture are dropped here. They survive only because the next
		// unselected redraw copies the display, which still shows them, into the snapshot.
		this.stickers.clear();
		this.cacheDirty = true;
		view.invalidate();
	}

	public final void onTouchMove(View view, MotionEvent motionEvent)
	{
		float x = motionEvent.getX();
		float y = motionEvent.getY();
		float dx = Math.abs(x - this.lastX);
		float dy = Math.abs(y - this.lastY);

		// Moves under 3 px on both axes leave lastX and lastY unchanged, so small jitters add up
		// until one axis reaches the threshold.
		if ((dx >= 3.0F) || (dy >= 3.0F))
		{
			float midX = (this.lastX + x) / 2.0F;
			float midY = (this.lastY + y) / 2.0F;
			// The curve uses the previous point as its control and ends at the midpoint. For
			// example, from (0,0) to (10,4) it curves to (5,2), which smooths the corners between
			// samples.
			this.path.quadTo(this.lastX, this.lastY, midX, midY);
			this.lastX = x;
			this.lastY = y;
		}

		view.invalidate();

		// The spacing is hitRadius in px plus twice the scaled half-width. With 20 px, scale 0.5
		// and half-width 40, the next sticker needs more than 60 px of distance from the last one.
		if (needsNextSticker(this.lastSticker.x, this.lastSticker.y, x, y, DensityUtil.dpToPx(this.context, this.hitRadius) + 2.0F * this.scale * this.bitmapLoader.getHalfWidth()))
		{
			this.pendingBitmap = this.bitmapLoader.nextFrame();

			if (this.pendingBitmap != null)
			{
				float bitmapHeight = this.pendingBitmap.getHeight();
				float bitmapWidth = this.pendingBitmap.getWidth();
				// The smaller ratio fits the bitmap inside a square of stickerSize. With 100 px
				// and a 200x50 bitmap, min(0.5, 2) gives 0.5.
				this.scale = Math.min(DensityUtil.dpToPx(this.context, this.stickerSize) / bitmapHeight, DensityUtil.dpToPx(this.context, this.stickerSize) / bitmapWidth);
				StickerItem sticker = new StickerItem(x, y, -this.pendingBitmap.getWidth() / 2, -this.pendingBitmap.getHeight() / 2);

				if (this.rotateStickers)
					sticker.rotation = AngleCalculator.calculateAngle(this.lastPoint.x, this.lastPoint.y, x, y);

				sticker.bitmap = this.pendingBitmap;
				this.stickers.add(sticker);
				this.lastSticker = sticker;
			}

			// Updated even when no frame was available, so the next sticker's angle measures
			// travel from this check, not from the last sticker.
			this.lastPoint.x = x;
			this.lastPoint.y = y;
			view.invalidate();
		}
	}

	public final void onTouchUp(View view, MotionEvent motionEvent)
	{
		this.hasMoved = true;
		float x = motionEvent.getX();
		float y = motionEvent.getY();
		float dx = Math.abs(x - this.lastX);
		float dy = Math.abs(y - this.lastY);
		if ((dx >= 3.0F) || (dy >= 3.0F))
		{
			float midX = (this.lastX + x) / 2.0F;
			float midY = (this.lastY + y) / 2.0F;
			this.path.quadTo(this.lastX, this.lastY, midX, midY);
			this.lastX = x;
			this.lastY = y;
		}

		view.invalidate();
	}

	@Override
	public final String getTitle()
	{
		return this.label;
	}

	private boolean needsNextSticker(float startX, float startY, float endX, float endY, float radius)
	{
		// A null pending bitmap, either before the first sticker or after the frame source
		// returned none, means the frame source is asked again on every move regardless of
		// distance.
		return (this.pendingBitmap == null) || (isDistanceGreater(startX, startY, endX, endY, radius));
	}

	private static boolean isDistanceGreater(float startX, float startY, float endX, float endY, float radius)
	{
		float distance = (endX - startX) * (endX - startX) + (endY - startY) * (endY - startY);

		// Compares the straight-line distance with the radius. Equal distances do not count as
		// greater.
		return Math.sqrt(Math.abs(distance)) > radius;
	}
}
