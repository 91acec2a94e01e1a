/*
 * Runs the photo editing screen. It decodes the source photo off the UI thread and shows it in a
 * croppable background view, with letterbox bars for the chosen aspect ratio. It passes the photo
 * through a filter processor for LUT, blend and adjustment effects. On top it stacks template
 * stickers, downloaded or duplicated stickers, styled-text stickers and a child scrawl fragment.
 * Requests for templates and stickers arrive through a broadcast receiver that is registered in
 * onResume and unregistered in onPause. Selection state lives in selectedSticker, which the eight
 * handle and border views are laid out around, while the alpha panel edits editingSticker. On
 * save, buildHdCanvas or saveVideo first report usage, then either turn the background, photo, svg
 * mask, collected stickers and scrawl into an ordered layer list, or record the edit root as a
 * video.
 */
package com.belribex.lolicam;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cameras.dreamycam.R;
import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;
import com.belribex.entity.HdCanvas;
import com.belribex.entity.SubHdCanvas;
import com.belribex.lolicam.brush.entity.ScrawlFile;
import com.belribex.lolicam.entity.Adjustment;
import com.belribex.lolicam.entity.DeviceInfo;
import com.belribex.lolicam.entity.FilterInfo;
import com.belribex.lolicam.entity.ResStat;
import com.belribex.lolicam.entity.TuleEdtData;
import com.belribex.lolicam.entity.TuleEdtStickers;
import com.belribex.lolicam.entity.BelribexMuban;
import com.belribex.lolicam.entity.BelribexPhoto;
import com.belribex.lolicam.text.entity.StyleTextBean;
import com.belribex.lolicam.text.entity.TextBean;
import com.belribex.lolicam.widget.cropper.BgImageView;
import com.belribex.lolicam.widget.cropper.CropImageView;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StickerEditFragment extends BaseFragment {
	/**
	 * Cap compared with sumStickerSizes in addSticker. That sum adds the longer side of each
	 * sticker, so the cap is a total of side lengths in pixels, not an area. The static block sets
	 * it.
	 */
	private static int MAX_STICKER_PIXELS;
	/**
	 * Limit checked by canAddTextSticker against countTextStickers. Reaching it shows a toast and
	 * refuses the new text sticker.
	 */
	private static int MAX_TEXT_STICKERS = 5;

	static {
		MAX_STICKER_PIXELS = 10240;
	}

	/**
	 * Inset in pixels, set to 5dp in initEditSize. layoutStickerControls uses it to push border
	 * lines and handle buttons outward from a selected sticker's bounds.
	 */
	public int stickerPadding;
	/**
	 * Template stickers, added in index order by layoutTemplate and replaced with a new list by
	 * clearTemplate. collectStickers casts every entry to StickerView, so only StickerView
	 * instances can be put here without breaking export.
	 */
	public List<View> fixedViews;
	EditListener editListener;
	private String templateId;
	private String templateFolder;
	private String templateType;
	private String scrawlId;
	private String scrawlFolder;

	private RelativeLayout previewLayout;
	private ImageView letterboxTop;
	private ImageView letterboxBottom;
	private FrameLayout stickerControlFrame;
	private RelativeLayout stickerLayer;
	/**
	 * Sticker that the handles and borders are laid out around; null means no selection. The
	 * handle click listeners read this field when clicked, not when attached.
	 */
	private StickerView selectedSticker;
	private ImageView deleteButton;
	private ImageView mirrorButton;
	/**
	 * Ratio of the export's longest side to the longest side of the decoded preview bitmap,
	 * written by buildHdCanvas.
	 */
	float exportScale;
	private ImageView duplicateButton;
	private ImageView moveButton;
	private View borderTop;
	private View borderRight;
	private View borderBottom;
	private View borderLeft;
	private LinearLayout seekBarPanel;
	private TextView titleText;
	private ImageView confirmButton;
	private ImageView cancelButton;
	private SeekBar alphaSeekBar;
	/**
	 * Sticker whose alpha the seek-bar panel is changing. Its alpha field keeps the value it had
	 * when the panel opened until confirm or hideAlphaPanel writes stickerAlphaPercent into it.
	 */
	private StickerView editingSticker;
	private FilterData currentFilterData;
	private FilterInfo currentFilterInfo;
	/**
	 * The two adjustment slots are filled before or after the renderer is ready. onRendererReady
	 * replays them through applyPendingAdjustments, and applyFilterData rewrites the first slot on
	 * every filter change.
	 */
	private boolean hasFirstAdjustment;
	private Adjustment firstAdjustment;
	private int firstAdjustmentValue;
	private boolean hasSecondAdjustment;
	private Adjustment secondAdjustment;
	private int secondAdjustmentValue;
	BgImageView backgroundImage;
	private ImageFilterProcessor imageEditor;
	/**
	 * Longest-side limits for export, chosen by updateExportSize. buildHdCanvas swaps in
	 * reducedExportSize when the heap limit is 256 MB or less.
	 */
	private int maxExportSize;
	private int reducedExportSize;
	private boolean hdExportEnabled;
	private RelativeLayout cropContainer;
	private CropImageView cropView;
	private RelativeLayout stickerContainer;
	private FrameLayout textContainer;
	/**
	 * Aspect ratio that the current template was last laid out for. onRatioChanged skips a
	 * relayout when the new ratio equals it.
	 */
	private float lastCropRatio;
	/**
	 * Downsampled, rotation-corrected copy of the photo from loadSourceBitmap. It stays null until
	 * that background thread posts back to the UI thread.
	 */
	private Bitmap sourceBitmap;
	private TemplateReceiver userActionReceiver;
	private IntentFilter receiverFilter;
	/**
	 * Latest result from the filter processor. showOriginal swaps between it and sourceBitmap, and
	 * does nothing while it is null.
	 */
	private Bitmap filteredBitmap;
	private int editAreaHeight;
	private List<BelribexPhoto> photoList;
	private String imageStickerPath;
	private BelribexMuban currentTemplate;
	private SvgView svgSticker;
	private ViewVideoRecorder viewRecorder;
	String currentText;
	String textStyleId;
	int textPosX;
	int textPosY;
	float textScaleY;
	float textScaleX;
	SparseArray<TextBean> textBeans;
	SparseArray<StyleTextBean> textStyleBeans;
	TemplateCallback templateCallback;
	RelativeLayout editRootLayout;
	/**
	 * Wrapper views for animated stickers, matched to their StickerView by findRtimeSticker.
	 * addSticker creates the list and applyTemplate replaces it. downloadSticker refuses another
	 * animated file once it holds 3.
	 */
	public List<RtimeStickerView> rtimeStickers;
	ScrawlFragment scrawlFragment;
	private int toolbarHeight;
	private String sourcePhotoPath;
	private double editWidth;
	private double editHeight;
	private int stickerAlphaPercent;
	private AdjustmentData adjustmentData;
	private final int baseCanvasSize;
	private final int heapThresholdMb;
	private final int lowMemCanvasSize;
	private final int highMemCanvasSize;
	private final int defaultCanvasSize;
	/**
	 * Becomes true once a free or fixed crop ratio is chosen. While it is true, restoreBackground
	 * leaves the letterbox bars showing.
	 */
	public boolean cropEnabled;
	/**
	 * Width over height of the visible content rect. It drives the bar sizes, the export canvas,
	 * the video crop and text sticker placement. It is 0 until the photo loads or a ratio is
	 * picked.
	 */
	private float cropAspectRatio;
	private List<View> stickerViews;
	private int stickerIdCounter;
	/**
	 * Template stickers keyed by each sticker's index from the template data. layoutTemplate adds
	 * them to the container in ascending key order through sortIndexedViews.
	 */
	public Map<Integer, View> indexedViews;
	/**
	 * When true, a crop-ratio change lays the current template out again at the new ratio, and
	 * layoutTemplate uses lastCropRatio instead of the template's own scale.
	 */
	private boolean isTemplateScaled;
	/**
	 * False while stickers are frozen by setStickersTouchable. New stickers then start with touch
	 * disabled, and hideAlphaPanel does not notify templateCallback.
	 */
	private boolean stickersTouchable;
	/**
	 * Set after addStyleText places a text sticker and cleared when stickers are frozen. In mode
	 * 0, discardTextEdit removes the selected sticker only while this is true.
	 */
	private boolean hasTextSticker;
	/**
	 * 0 means a new text sticker is being edited, so discarding removes it. 1 means an existing
	 * one is being restyled, so discarding restores it from textStyleId, currentText, textPosX/Y
	 * and the two scales.
	 */
	int textEditMode;

	public StickerEditFragment() {
		toolbarHeight = 0;
		sourcePhotoPath = "";
		editWidth = 0;
		editHeight = 0;
		stickerAlphaPercent = 100;
		this.adjustmentData = new AdjustmentData();
		baseCanvasSize = 800;
		heapThresholdMb = 256;
		lowMemCanvasSize = 1200;
		highMemCanvasSize = 2000;
		defaultCanvasSize = 1000;
		cropEnabled = false;
		cropAspectRatio = 0.0F;
		stickerViews = new ArrayList<>();
		stickerIdCounter = 0;
		indexedViews = new LinkedHashMap<>();
		isTemplateScaled = false;
		stickersTouchable = true;
		hasTextSticker = false;
		textEditMode = 0;
	}

	/**
	 * The path travels in the arguments bundle under the key photoPath, and initData reads it
	 * back.
	 */
	public static StickerEditFragment newInstance(String sourcePhotoPath) {
		StickerEditFragment fragment = new StickerEditFragment();
		Bundle args = new Bundle();
		args.putString("photoPath", sourcePhotoPath);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Views are bound before initData, because initData reads the arguments and starts the photo
	 * load whose callback writes into those views.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(R.layout.be, container, false);
		initViews(rootView);
		initData();
		return rootView;
	}

	/**
	 * On API 33 and later the receiver is registered as not exported, so only this app and the
	 * system can deliver to it. The filter engine resumes together with it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.getActivity().registerReceiver(userActionReceiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.getActivity().registerReceiver(userActionReceiver, receiverFilter);
		}
		if (imageEditor != null) {
			imageEditor.engine.resume();
		}
	}

	/**
	 * Must stay paired with onResume, because unregisterReceiver throws if the receiver is not
	 * currently registered. The engine is paused before the receiver goes.
	 */
	@Override
	public void onPause() {
		if (imageEditor != null) {
			imageEditor.engine.pause();
		}
		this.getActivity().unregisterReceiver(userActionReceiver);
		super.onPause();
	}

	/**
	 * Releases the filter engine, then deletes the sticker temp directory. A failed delete is
	 * ignored.
	 */
	@Override
	public final void destroy() {
		if (imageEditor != null) {
			imageEditor.engine.release();
		}

		super.destroy();

		try {
			ApkDownloader.deleteDirectory(StickerUtils.tempDir);
		} catch (IOException e) {
		}
	}

	/**
	 * Has to be set before the photo finishes loading. The load callback broadcasts a template
	 * request only when both the id and the folder are non-empty.
	 */
	public final void setTemplateInfo(String id, String folder) {
		templateId = id;
		templateFolder = folder;
	}

	/**
	 * Same timing rule as setTemplateInfo. The load callback sends the scrawl request when the id
	 * is non-empty.
	 */
	public final void setScrawlInfo(String id, String folder) {
		scrawlId = id;
		scrawlFolder = folder;
	}

	/**
	 * The toolbar height (195dp) is computed first, because every preview size set below is the
	 * screen height minus it.
	 */
	private void initViews(View view) {
		toolbarHeight = DensityUtil.dpToPx(getActivity(), 195.0F);
		bindTopViews(view);
		bindPreviewViews(view);
		initStickerHandles(view);
		bindCropViews(view);
		bindListeners();
	}

	private void initData() {
		sourcePhotoPath = arguments.getString("photoPath");
		bindEditViews();
		initEditSize();
	}

	/**
	 * The preview takes the full screen width and the height left above the toolbar. The two bar
	 * views are kept for layoutLetterbox.
	 */
	private void bindPreviewViews(View view) {
		previewLayout = (RelativeLayout) view.findViewById(R.id.i6);
		ViewGroup.LayoutParams previewLayoutParams = previewLayout.getLayoutParams();
		previewLayoutParams.width = screenWidth;
		previewLayoutParams.height = getScreenHeight() - toolbarHeight;
		previewLayout.setLayoutParams(previewLayoutParams);
		letterboxTop = (ImageView) view.findViewById(R.id.ea);
		letterboxBottom = (ImageView) view.findViewById(R.id.eb);
	}

	private void setPreviewVisible(boolean visible) {
		if (visible) {
			previewLayout.setVisibility(View.VISIBLE);
		} else {
			previewLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sizes two bars that hide the area outside a content rect of the given ratio. If the ratio is
	 * wider than the preview, both bars are full width and (h - w/ratio)/2 high: a 1080x1440
	 * preview at 1.7777 gives (1440 - 607.5)/2 = 416. Otherwise both are full height and (w -
	 * h*ratio)/2 wide: 0.5625 gives (1080 - 810)/2 = 135. A ratio of exactly 1 that is not wider
	 * than the preview takes (h - w)/2 bars.
	 */
	private void layoutLetterbox(float aspectRatio) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// Storing the ratio keeps the export, video crop and text placement on the same content
		// rect as the bars.
		cropAspectRatio = aspectRatio;
		int width = screenWidth;
		int height = getScreenHeight() - toolbarHeight;
		RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) letterboxTop.getLayoutParams();
		RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) letterboxBottom.getLayoutParams();
		if (aspectRatio > (float) width / (float) height) {
			topParams.width = width;
			int topHeight = (int) (((float) height - (float) width / aspectRatio) / 2.0F);
			topParams.height = topHeight;
			bottomParams.width = width;
			bottomParams.height = topHeight;
		} else {
			if (aspectRatio == 1.0F) {
				topParams.width = width;
				int topHeight = (height - width) / 2;
				topParams.height = topHeight;
				bottomParams.width = width;
				bottomParams.height = topHeight;
			} else {
				int leftWidth = (int) (((float) width - (float) height * aspectRatio) / 2.0F);
				topParams.width = leftWidth;
				topParams.height = height;
				bottomParams.width = leftWidth;
				bottomParams.height = height;
			}
		}
		letterboxTop.setVisibility(View.VISIBLE);
		letterboxTop.setLayoutParams(topParams);
		letterboxBottom.setVisibility(View.VISIBLE);
		letterboxBottom.setLayoutParams(bottomParams);
		letterboxTop.setBackgroundColor(getResources().getColor(R.color.bw));
		letterboxBottom.setBackgroundColor(getResources().getColor(R.color.bw));
	}

	/**
	 * The four border lines and four handle buttons are built once here and reused.
	 * layoutStickerControls only detaches and reattaches them.
	 */
	private void initStickerHandles(View view) {
		stickerControlFrame = (FrameLayout) view.findViewById(R.id.d5);
		stickerLayer = (RelativeLayout) view.findViewById(R.id.sticker_layer);
		borderTop = new View(getActivity());
		borderTop.setBackgroundColor(getActivity().getResources().getColor(R.color.h1));
		borderRight = new View(getActivity());
		borderRight.setBackgroundColor(getActivity().getResources().getColor(R.color.h1));
		borderBottom = new View(getActivity());
		borderBottom.setBackgroundColor(getActivity().getResources().getColor(R.color.h1));
		borderLeft = new View(getActivity());
		borderLeft.setBackgroundColor(getActivity().getResources().getColor(R.color.h1));
		deleteButton = new ImageView(getActivity());
		deleteButton.setBackgroundResource(R.drawable.g9);
		mirrorButton = new ImageView(getActivity());
		mirrorButton.setBackgroundResource(R.drawable.fc);
		duplicateButton = new ImageView(getActivity());
		duplicateButton.setBackgroundResource(R.drawable.g8);
		moveButton = new ImageView(getActivity());
		moveButton.setBackgroundResource(R.drawable.ga);
		bindControlListeners(view);
	}

	/**
	 * The edit area equals the preview size. Binding the panel callbacks here works because
	 * initViews has already found the confirm, cancel and seek-bar views.
	 */
	private void initEditSize() {
		editWidth = screenWidth;
		editHeight = getScreenHeight() - toolbarHeight;
		int handleSize = DensityUtil.dpToPx(getActivity(), 5.0F);
		stickerPadding = handleSize;
		bindScrawlCallbacks();
	}

	/**
	 * Switches the four borders to a fixed highlight color. Sticker event 33 triggers it, and
	 * event 34 undoes it through resetBorders.
	 */
	public final void highlightBorders() {
		borderTop.setBackgroundColor(Color.parseColor("#ffae11"));
		borderRight.setBackgroundColor(Color.parseColor("#ffae11"));
		borderBottom.setBackgroundColor(Color.parseColor("#ffae11"));
		borderLeft.setBackgroundColor(Color.parseColor("#ffae11"));
	}


	public final void resetBorders() {
		borderTop.setBackgroundColor(getActivity().getResources().getColor(R.color.h1));
		borderRight.setBackgroundColor(getActivity().getResources().getColor(R.color.h1));
		borderBottom.setBackgroundColor(getActivity().getResources().getColor(R.color.h1));
		borderLeft.setBackgroundColor(getActivity().getResources().getColor(R.color.h1));
	}


	private void setControlFrameVisible(boolean visible) {
		if (visible) {
			stickerControlFrame.setVisibility(View.VISIBLE);
		} else {
			stickerControlFrame.setVisibility(View.GONE);
		}
	}

	/**
	 * Each view is null-checked, so this is harmless before initStickerHandles has run.
	 */
	private void showStickerControls() {
		try {
			if (deleteButton != null) {
				deleteButton.setVisibility(View.VISIBLE);
			}
			if (mirrorButton != null) {
				mirrorButton.setVisibility(View.VISIBLE);
			}
			if (duplicateButton != null) {
				duplicateButton.setVisibility(View.VISIBLE);
			}
			if (moveButton != null) {
				moveButton.setVisibility(View.VISIBLE);
			}
			if (borderTop != null) {
				borderTop.setVisibility(View.VISIBLE);
			}
			if (borderRight != null) {
				borderRight.setVisibility(View.VISIBLE);
			}
			if (borderBottom != null) {
				borderBottom.setVisibility(View.VISIBLE);
			}
			if (borderLeft != null) {
				borderLeft.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * clearSelection calls this, so every deselect hides all eight views.
	 */
	private void hideStickerControls() {
		try {
			if (deleteButton != null) {
				deleteButton.setVisibility(View.GONE);
			}
			if (mirrorButton != null) {
				mirrorButton.setVisibility(View.GONE);
			}
			if (duplicateButton != null) {
				duplicateButton.setVisibility(View.GONE);
			}
			if (moveButton != null) {
				moveButton.setVisibility(View.GONE);
			}
			if (borderTop != null) {
				borderTop.setVisibility(View.GONE);
			}
			if (borderRight != null) {
				borderRight.setVisibility(View.GONE);
			}
			if (borderBottom != null) {
				borderBottom.setVisibility(View.GONE);
			}
			if (borderLeft != null) {
				borderLeft.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * True only when all eight views are VISIBLE. addStyleText uses it to decide that a new style
	 * replaces the selected text sticker instead of adding another.
	 */
	private boolean areStickerControlsVisible() {
		return deleteButton.getVisibility() == View.VISIBLE
				&& mirrorButton.getVisibility() == View.VISIBLE
				&& duplicateButton.getVisibility() == View.VISIBLE
				&& moveButton.getVisibility() == View.VISIBLE
				&& borderTop.getVisibility() == View.VISIBLE
				&& borderRight.getVisibility() == View.VISIBLE
				&& borderBottom.getVisibility() == View.VISIBLE
				&& borderLeft.getVisibility() == View.VISIBLE;
	}

	/**
	 * A null argument only clears the field and leaves the handles attached; clearSelection is the
	 * path that hides them. Layout errors are swallowed.
	 */
	public final void setSelectedSticker(StickerView view) {
		selectedSticker = view;
		if (selectedSticker == null) {
			return;
		}
		try {
			layoutStickerControls(stickerLayer);
		} catch (Exception e) {
		}
	}

	/**
	 * Reattaches the eight control views around selectedSticker using margins in the container.
	 * The borders are 2dp thick and span boundWidth or boundHeight plus twice the inset. They are
	 * shifted by half a corner icon, because the sticker view's left and top include that icon
	 * margin. Handles are clamped to the edit area: within 2dp of the top or left they pin at 2dp
	 * minus the inset, and near the far edge they pull back by three icon sizes.
	 */
	private void layoutStickerControls(RelativeLayout container) {
		int editHeightPx = (int) editHeight;
		int editWidthPx = (int) editWidth;
		// Horizontal slack between the screen and the edit width; since initEditSize sets
		// editWidth to screenWidth, it is 0.
		int gap = (int) (screenWidth - editWidth);
		int inset = stickerPadding;
		// Detaching first makes repeated layouts safe, because addView throws if a child still has
		// a parent.
		container.removeView(borderTop);
		container.removeView(borderRight);
		container.removeView(borderBottom);
		container.removeView(borderLeft);
		container.removeView(deleteButton);
		container.removeView(mirrorButton);
		container.removeView(duplicateButton);
		container.removeView(moveButton);
		if (selectedSticker == null) {
			return;
		}
		showStickerControls();
		RelativeLayout.LayoutParams deleteLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
		RelativeLayout.LayoutParams mirrorLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
		RelativeLayout.LayoutParams duplicateLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
		RelativeLayout.LayoutParams moveLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
		if (selectedSticker != null) {
			int frameInset = inset * 2;
			RelativeLayout.LayoutParams topBorderParams = new RelativeLayout.LayoutParams(
					selectedSticker.boundWidth + frameInset,
					DensityUtil.dpToPx(getActivity(), 2.0F));
			RelativeLayout.LayoutParams rightBorderParams = new RelativeLayout.LayoutParams(
					DensityUtil.dpToPx(getActivity(), 2.0F),
					selectedSticker.boundHeight + frameInset);
			RelativeLayout.LayoutParams bottomBorderParams = new RelativeLayout.LayoutParams(
					selectedSticker.boundWidth + frameInset,
					DensityUtil.dpToPx(getActivity(), 2.0F));
			RelativeLayout.LayoutParams leftBorderParams = new RelativeLayout.LayoutParams(
					DensityUtil.dpToPx(getActivity(), 2.0F),
					selectedSticker.boundHeight + frameInset);
			// Example: a sticker top of 100, a 40px icon and a 14px inset put the top border at
			// 100 + 20 - 14 = 106.
			topBorderParams.topMargin = selectedSticker.getTop() + selectedSticker.leftTopIcon.getHeight() / 2 - inset;
			topBorderParams.leftMargin = selectedSticker.getLeft() + selectedSticker.leftTopIcon.getWidth() / 2 - inset;
			container.addView(borderTop, topBorderParams);
			rightBorderParams.topMargin = selectedSticker.getTop() + selectedSticker.rightTopIcon.getHeight() / 2 - inset;
			rightBorderParams.leftMargin = selectedSticker.getLeft() + selectedSticker.boundWidth + selectedSticker.rightTopIcon.getWidth() / 2 + inset;
			container.addView(borderRight, rightBorderParams);
			bottomBorderParams.topMargin = selectedSticker.getTop() + selectedSticker.boundHeight + selectedSticker.leftBottomIcon.getHeight() / 2 + inset;
			bottomBorderParams.leftMargin = selectedSticker.getLeft() + selectedSticker.leftBottomIcon.getWidth() / 2 - inset;
			container.addView(borderBottom, bottomBorderParams);
			leftBorderParams.topMargin = selectedSticker.getTop() + selectedSticker.rightBottomIcon.getHeight() / 2 - inset;
			leftBorderParams.leftMargin = selectedSticker.getLeft() + selectedSticker.rightBottomIcon.getWidth() / 2 - inset;
			container.addView(borderLeft, leftBorderParams);
			// Click listeners are reattached on every layout and read selectedSticker at click
			// time, so they always act on the current selection. This handle calls dispatchTopLeftAction and
			// drops the sticker from fixedViews.
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					if (StickerEditFragment.this.selectedSticker == null) {
						return;
					}
					StickerEditFragment.this.selectedSticker.dispatchTopLeftAction();
					if (StickerEditFragment.this.fixedViews.contains(StickerEditFragment.this.selectedSticker)) {
						StickerEditFragment.this.fixedViews.remove(StickerEditFragment.this.selectedSticker);
					}
				}
			});
			// Example for the delete handle with a 1200px edit height, 40px icons and a 14px
			// inset. A top of 1 pins the handle at 2dp - 14. A top of 1100 meets 40 + 1100 >= 1200
			// - 80, so the handle moves to 1200 - 120 - 14 = 1066. A top of 300 gives 286.
			int top = selectedSticker.getTop();
			int left = selectedSticker.getLeft();
			if (top <= DensityUtil.dpToPx(getActivity(), 2.0F)) {
				deleteLayoutParams.topMargin = DensityUtil.dpToPx(getActivity(), 2.0F) - inset;
			} else if (selectedSticker.leftBottomIcon.getHeight() + top >= editHeightPx - (selectedSticker.leftBottomIcon.getHeight() << 1)) {
				deleteLayoutParams.topMargin = editHeightPx - selectedSticker.leftBottomIcon.getHeight() * 3 - inset;
			} else {
				deleteLayoutParams.topMargin = top - inset;
			}
			if (left <= DensityUtil.dpToPx(getActivity(), 2.0F)) {
				deleteLayoutParams.leftMargin = DensityUtil.dpToPx(getActivity(), 2.0F) - inset;
			} else if (selectedSticker.leftBottomIcon.getWidth() + left >= editWidthPx - (selectedSticker.leftBottomIcon.getWidth() << 1)) {
				deleteLayoutParams.leftMargin = editWidthPx - selectedSticker.leftBottomIcon.getWidth() * 3 - inset;
			} else {
				deleteLayoutParams.leftMargin = left - inset;
			}
			container.addView(deleteButton, deleteLayoutParams);
			mirrorButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					if (StickerEditFragment.this.selectedSticker == null) {
						return;
					}
					// This handle calls performFlip on the selection.
					StickerEditFragment.this.selectedSticker.performFlip();
				}
			});
			// The mirror handle shares the delete handle's vertical rule. Horizontally it sits
			// past the sticker's right edge at left + boundWidth + inset, but is pinned one icon
			// in from screenWidth - gap when it would overflow. When the sticker's right edge lies
			// within three icons of the left side, it is held at two icon widths.
			if (top <= DensityUtil.dpToPx(getActivity(), 2.0F)) {
				mirrorLayoutParams.topMargin = DensityUtil.dpToPx(getActivity(), 2.0F) - inset;
			} else if (selectedSticker.rightTopIcon.getHeight() + top >= editHeightPx - (selectedSticker.rightTopIcon.getHeight() << 1)) {
				mirrorLayoutParams.topMargin = editHeightPx - selectedSticker.rightTopIcon.getHeight() * 3 - inset;
			} else {
				mirrorLayoutParams.topMargin = top - inset;
			}
			if (selectedSticker.boundWidth + left + selectedSticker.rightTopIcon.getWidth() >= screenWidth - gap) {
				mirrorLayoutParams.leftMargin = screenWidth - selectedSticker.rightTopIcon.getWidth() - gap + inset;
			} else if (selectedSticker.boundWidth + left + selectedSticker.rightTopIcon.getWidth() <= selectedSticker.rightTopIcon.getWidth() * 3) {
				mirrorLayoutParams.leftMargin = (selectedSticker.rightTopIcon.getWidth() << 1) + inset;
			} else {
				mirrorLayoutParams.leftMargin = selectedSticker.boundWidth + left + inset;
			}
			container.addView(mirrorButton, mirrorLayoutParams);
			duplicateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					if (StickerEditFragment.this.selectedSticker == null) {
						return;
					}
					// This handle calls dispatchTopRightAction on the selection.
					StickerEditFragment.this.selectedSticker.dispatchTopRightAction();
				}
			});
			// The duplicate handle sits below the sticker at top + boundHeight + inset. It is
			// pinned near the bottom edge when it would overflow, and held at two icon heights
			// when the sticker hugs the top. Horizontally it follows the delete handle's clamps.
			if (selectedSticker.boundHeight + top + selectedSticker.leftBottomIcon.getHeight() >= editHeightPx - DensityUtil.dpToPx(getActivity(), 2.0F)) {
				duplicateLayoutParams.topMargin = editHeightPx - selectedSticker.leftBottomIcon.getHeight() - DensityUtil.dpToPx(getActivity(), 2.0F) + inset;
			} else if (selectedSticker.boundHeight + top + selectedSticker.leftBottomIcon.getHeight() <= selectedSticker.leftBottomIcon.getHeight() * 3) {
				duplicateLayoutParams.topMargin = (selectedSticker.leftBottomIcon.getHeight() << 1) + inset;
			} else {
				duplicateLayoutParams.topMargin = selectedSticker.boundHeight + top + inset;
			}
			if (left <= DensityUtil.dpToPx(getActivity(), 2.0F)) {
				duplicateLayoutParams.leftMargin = DensityUtil.dpToPx(getActivity(), 2.0F) - inset;
			} else if (left >= editWidthPx - selectedSticker.leftBottomIcon.getWidth() * 3) {
				duplicateLayoutParams.leftMargin = editWidthPx - selectedSticker.leftBottomIcon.getWidth() * 3 - inset;
			} else {
				duplicateLayoutParams.leftMargin = left - inset;
			}
			container.addView(duplicateButton, duplicateLayoutParams);
			// The move handle is not clamped. It always sits just past the bottom-right corner.
			moveLayoutParams.topMargin = top + selectedSticker.boundHeight + inset;
			moveLayoutParams.leftMargin = left + selectedSticker.boundWidth + inset;
			container.addView(moveButton, moveLayoutParams);
			stickerControlFrame.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Binds the alpha panel's title, container, buttons and seek bar; their listeners are attached
	 * later in bindScrawlCallbacks.
	 */
	private void bindControlListeners(View view) {
		titleText = (TextView) view.findViewById(R.id.m7);
		seekBarPanel = (LinearLayout) view.findViewById(R.id.ae);
		// Consumes clicks so they don't fall through to the views below the panel.
		seekBarPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
			}
		});
		confirmButton = (ImageView) view.findViewById(R.id.c8);
		cancelButton = (ImageView) view.findViewById(R.id.c9);
		alphaSeekBar = (SeekBar) view.findViewById(R.id.af);
	}

	/**
	 * Confirm writes stickerAlphaPercent into the sticker's alpha field without calling
	 * applyEditingAlpha, because the seek-bar listener already applied each value to the view
	 * while it was dragged. It hides the panel directly rather than through hideAlphaPanel.
	 */
	private void bindScrawlCallbacks() {
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public final void onClick(View view) {
				if (StickerEditFragment.this.templateCallback != null) {
					StickerEditFragment.this.templateCallback.onAlphaPanelShown(false);
				}
				if (StickerEditFragment.this.editingSticker != null) {
					StickerEditFragment.this.editingSticker.alpha = StickerEditFragment.this.stickerAlphaPercent;
				}
				StickerEditFragment.this.editingSticker = null;
				if (isStyleText(StickerEditFragment.this.selectedSticker) && StickerEditFragment.this.editListener != null) {
					StickerEditFragment.this.editListener.onAlphaPanelVisibilityChanged(false);
				}
				StickerEditFragment.this.seekBarPanel.setVisibility(View.GONE);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				// Cancel puts back the alpha the sticker had when the panel opened.
				if (StickerEditFragment.this.editingSticker != null) {
					StickerEditFragment.this.stickerAlphaPercent = StickerEditFragment.this.editingSticker.alpha;
				}
				// hideAlphaPanel then writes that restored value back and reapplies it to the view
				// and to any animated wrapper.
				StickerEditFragment.this.hideAlphaPanel();
				if (isStyleText(StickerEditFragment.this.selectedSticker) && StickerEditFragment.this.editListener != null) {
					StickerEditFragment.this.editListener.onAlphaPanelVisibilityChanged(false);
				}
			}
		});
		alphaSeekBar.setOnSeekBarChangeListener(new AlphaSeekBarListener());
	}

	/**
	 * Opens the panel for one sticker and seeds the bar from its alpha. Progress is alpha minus
	 * 10, so an alpha of 60 shows as 50 and the listener adds the 10 back.
	 */
	public final void showAlphaPanel(StickerView sticker) {
		if (templateCallback != null) {
			templateCallback.onAlphaPanelShown(true);
		}
		if (isStyleText(selectedSticker) && editListener != null) {
			editListener.onAlphaPanelVisibilityChanged(true);
		}
		seekBarPanel.setVisibility(View.VISIBLE);
		editingSticker = sticker;
		stickerAlphaPercent = editingSticker.alpha;
		alphaSeekBar.setProgress(stickerAlphaPercent - 10);
	}

	/**
	 * Commits stickerAlphaPercent to editingSticker and applies it on screen before forgetting the
	 * sticker. While stickers are frozen, templateCallback is not told that the panel closed.
	 */
	@SuppressLint("NewApi")
	public final void hideAlphaPanel() {
		if (templateCallback != null && stickersTouchable) {
			templateCallback.onAlphaPanelShown(false);
		}
		seekBarPanel.setVisibility(View.GONE);
		if (editingSticker != null) {
			editingSticker.alpha = stickerAlphaPercent;
			applyEditingAlpha(stickerAlphaPercent);
		}
		editingSticker = null;
	}

	/**
	 * Sets the alpha on the sticker view and, for an animated sticker, on its wrapper as well. Any
	 * exception is swallowed.
	 */
	private void applyEditingAlpha(int alpha) {
		try {
			StickerView sticker = editingSticker;
			float value = alpha;
			sticker.setViewAlpha(value);
			RtimeStickerView rtimeSticker = findRtimeSticker(editingSticker);
			if (rtimeSticker != null) {
				rtimeSticker.setSimVAlph(value);
			}
		} catch (Exception e) {
		}
	}

	private void notifyFilter(String filter) {
		if (templateCallback != null) {
			templateCallback.onFilterChanged(filter);
		}
	}

	/**
	 * Does nothing until initImageEditor has run after the photo loads.
	 */
	public final void setFilterIntensity(float intensity) {
		if (imageEditor != null) {
			imageEditor.setIntensity(intensity);
			imageEditor.engine.requestRender();
		}
	}

	public final boolean isFilterReady() {
		return imageEditor != null;
	}

	/**
	 * Writes into the shared adjustmentData and pushes the whole object to the processor, so
	 * earlier adjustments stay in effect. Requires imageEditor to exist.
	 */
	public final AdjustmentData applyAdjustment(Adjustment adjustment, int value) {
		// The dreamycam build applies mode 9 with the opposite sign.
		Adjustment.applyIntensity(adjustment,
				adjustment.getMode() == 9 && "com.cameras.dreamycam".equals(getActivity().getPackageName()) ? -value : value, adjustmentData);
		imageEditor.applyAdjustment(adjustmentData);
		imageEditor.engine.requestRender();
		return adjustmentData;
	}

	/**
	 * Only records the slot. It is applied when the renderer reports ready and, for this slot, on
	 * every applyFilterData.
	 */
	public final void setFirstAdjustment(Adjustment adjustment, int value) {
		hasFirstAdjustment = true;
		storeFirstAdjustment(adjustment, value);
	}

	private void storeFirstAdjustment(Adjustment adjustment, int value) {
		firstAdjustment = adjustment;
		firstAdjustmentValue = value;
	}

	public final void setSecondAdjustment(Adjustment adjustment, int value) {
		hasSecondAdjustment = true;
		storeSecondAdjustment(adjustment, value);
	}

	private void storeSecondAdjustment(Adjustment adjustment, int value) {
		secondAdjustment = adjustment;
		secondAdjustmentValue = value;
	}

	/**
	 * Replays both recorded slots into adjustmentData, renders once, and returns the shared object
	 * so the listener sees the combined state.
	 */
	private AdjustmentData applyPendingAdjustments() {
		if (hasFirstAdjustment) {
			Adjustment.applyIntensity(firstAdjustment, firstAdjustmentValue, adjustmentData);
		}
		if (hasSecondAdjustment) {
			Adjustment.applyIntensity(secondAdjustment, secondAdjustmentValue, adjustmentData);
		}
		imageEditor.applyAdjustment(adjustmentData);
		imageEditor.engine.requestRender();
		return adjustmentData;
	}

	/**
	 * keepCurrent must hold at least three flags. [0], [1] and [2] keep the current dream,
	 * aberration and vignette values when the filter's own value is 0. Values are scaled by 100,
	 * so 0.35 becomes 35. A LUT or blend filter with no stored intensity takes the FilterInfo's
	 * intensity.
	 */
	public final void applyFilter(FilterInfo info, boolean... keepCurrent) {
		if (imageEditor == null) {
			return;
		}
		currentFilterInfo = info;
		currentFilterData = FilterDataLoader.loadFilterData(getActivity(), info.getFilterPath());
		if ((currentFilterData.getLutImage() != null || currentFilterData.getBlendImage() != null) && currentFilterData.getIntensity() == 0.0F) {
			currentFilterData.setIntensity(info.getIntensity());
		}
		if (info.getBlurIntensity() != 0.0F || !keepCurrent[0]) {
			adjustmentData.setDreamIntensity((int) (info.getBlurIntensity() * 100.0F));
		}
		// A nonzero aberration is always written. It is negated only when keepCurrent[1] is false
		// and the app runs under one specific package name.
		if (info.getAberration() == 0.0F) {
			if (!keepCurrent[1]) {
				adjustmentData.setAberrationIntensity((int) (info.getAberration() * 100.0F));
			}
		} else if (!keepCurrent[1] && LoliCamApplication.instance.getPackageName().equals("com.belribex.lolicam")) {
			adjustmentData.setAberrationIntensity((int) (info.getAberration() * -100.0F));
		} else {
			adjustmentData.setAberrationIntensity((int) (info.getAberration() * 100.0F));
		}
		if (info.getVignette() != 0.0F || !keepCurrent[2]) {
			adjustmentData.setVignetteIntensity((int) (info.getVignette() * 100.0F));
		}
		applyFilterData(currentFilterData, adjustmentData);
	}

	/**
	 * Drops the LUT, blend and intensity but still applies the given adjustments. Clearing
	 * filteredBitmap turns showOriginal into a no-op until a new result arrives.
	 */
	public final void clearFilter(AdjustmentData data) {
		applyFilterData(null, data);
		filteredBitmap = null;
		currentFilterData = null;
		currentFilterInfo = null;
	}

	/**
	 * The first adjustment slot is rewritten into the given data each time, so it overrides
	 * whatever the filter set for that mode.
	 */
	private void applyFilterData(FilterData data, AdjustmentData adjustment) {
		if (data != null) {
			imageEditor.setLutImage(data.getLutImage());
			imageEditor.setIntensity(data.getIntensity());
			imageEditor.setBlendImage(data.getBlendImage(), data.getBlendMode(), data.getBlendScaleType());
		} else {
			imageEditor.setLutImage((byte[]) null);
			imageEditor.setIntensity(0.0F);
			imageEditor.setBlendImage(null, null, null);
		}
		if (firstAdjustment != null) {
			Adjustment.applyIntensity(firstAdjustment, firstAdjustmentValue, adjustment);
		}
		imageEditor.applyAdjustment(adjustment);
		imageEditor.engine.requestRender();
	}

	/**
	 * Swaps only while a filtered result exists. With no filter, the background already shows the
	 * source.
	 */
	public final void showOriginal(boolean original) {
		if (original) {
			if (filteredBitmap != null) {
				setBackgroundBitmap(sourceBitmap);
				return;
			}
		} else if (filteredBitmap != null) {
			setBackgroundBitmap(filteredBitmap);
		}
	}

	/**
	 * Releases any previous engine before building a new processor on the given bitmap. Results
	 * are applied on the UI thread, and a null result falls back to the source bitmap.
	 */
	private void initImageEditor(Bitmap bitmap) {
		if (imageEditor != null) {
			imageEditor.engine.release();
		}
		String string = getActivity().getString(R.string.cd);
		imageEditor = new ImageFilterProcessor(getActivity(), bitmap, string);
		imageEditor.setResultListener(new ImageFilterProcessor.ResultCallback() {
			@Override
			public final void onImageReady(final Bitmap result) {
				StickerEditFragment.this.getActivity().runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						StickerEditFragment.this.filteredBitmap = result;
						StickerEditFragment.this.setBackgroundBitmap(result == null ? StickerEditFragment.this.sourceBitmap : result);
					}
				});
			}
		});
		// Adjustments set before the renderer existed are applied here and reported to the edit
		// listener, but only if at least one slot was set.
		imageEditor.setReadyListener(new ImageFilterProcessor.ReadyCallback() {
			@Override
			public final void onRendererReady() {
				if (StickerEditFragment.this.hasFirstAdjustment || StickerEditFragment.this.hasSecondAdjustment) {
					AdjustmentData data = StickerEditFragment.this.applyPendingAdjustments();
					if (StickerEditFragment.this.editListener != null) {
						StickerEditFragment.this.editListener.onAdjustmentApplied(data);
					}
				}
			}
		});
		imageEditor.engine.resume();
	}

	/**
	 * Asks ProStatusChecker whether HD export is allowed, using flags and strings from resources,
	 * and keeps the answer in hdExportEnabled.
	 */
	private void refreshHdSetting() {
		boolean enabled = ProStatusChecker.check(getActivity(), getActivity().getResources().getBoolean(R.bool.h),
				getActivity().getResources().getString(R.string.as), getActivity().getResources().getString(R.string.au));
		if (hdExportEnabled != enabled) {
			hdExportEnabled = enabled;
		}
	}

	/**
	 * HD on a high-end device allows 2000px with a 1200px fallback. Every other case uses 1000 for
	 * both limits.
	 */
	private void updateExportSize() {
		refreshHdSetting();
		if (hdExportEnabled) {
			DeviceInfo.init(getActivity());
			if (DeviceInfo.isHighEnd()) {
				maxExportSize = 2000;
				reducedExportSize = 1200;
				return;
			}
			maxExportSize = 1000;
			reducedExportSize = 1000;
			return;
		}
		maxExportSize = 1000;
		reducedExportSize = 1000;
	}

	/**
	 * Builds the export job. It first reports usage: the template id (ids containing L skip the
	 * network report), sticker ids, the filter, the template type, sticker types and brushes. It
	 * then clears the selection, sizes the output and adds layers in draw order: white background,
	 * optional image sticker, photo, optional svg mask, stickers, scrawl.
	 */
	public final HdCanvas buildHdCanvas() {
		if (templateId != null && !templateId.equals("")) {
			NoticeHelper.showMessageSafely(getActivity(), "edit_save_pic_template_used", templateId);
			if (NetworkUtils.isConnected(getContext()) && !templateId.contains("L")) {
				List<ResStat> stats = new ArrayList<>();
				ResStat stat = new ResStat();
				stat.setType("save");
				stat.setTid(templateId);
				stats.add(stat);
				AdStatistics.reportResStats(stats);
			}
		}
		// Stickers without an id are left out of the network report. A report is sent only if at
		// least one has an id.
		if (NetworkUtils.isConnected(getContext())) {
			List<ResStat> stats = new ArrayList<>();
			List<StickerView> stickers = collectStickers();
			for (int i = 0; i < stickers.size(); i++) {
				if (stickers.get(i).getStickerId() != null && !"".equals(stickers.get(i).getStickerId())) {
					ResStat stat = new ResStat();
					stat.setType("save");
					stat.setSid(stickers.get(i).getStickerId());
					stats.add(stat);
				}
			}
			if (stats.size() > 0) {
				AdStatistics.reportResStats(stats);
			}
		}
		if (currentFilterData != null) {
			NoticeHelper.showMessageSafely(getActivity(), "edit_save_pic_filter_used", currentFilterData.getName());
		}
		ResStatReporter usage = new ResStatReporter(getActivity());
		if (currentFilterInfo != null) {
			usage.addUseInfo("save", "localfilter", "" + currentFilterInfo.getId());
		}
		if (templateType != null && !templateType.isEmpty() && templateId != null && !templateId.isEmpty()) {
			usage.addUseInfo("save", templateType, templateId);
		}
		for (StickerView sticker : collectStickers()) {
			if (isStyleText(sticker)) {
				usage.addUseInfo("save", "onlinestyletext", sticker.getStickerId());
				continue;
			}
			String stickerType = sticker.getStickerType();
			if (stickerType != null && !stickerType.isEmpty()) {
				usage.addUseInfo("save", sticker.getStickerType(), sticker.getStickerId());
			}
		}
		List<String> brushes = scrawlFragment.getUsedBrushes();
		if (brushes != null) {
			for (String brush : brushes) {
				if (brush != null && !brush.isEmpty()) {
					NoticeHelper.showMessageSafely(getActivity(), "edit_save_pan_used", brush);
					usage.addUseInfo("save", "localbrush", brush);
				}
			}
		}
		usage.report();
		// Clearing the selection commits any open alpha edit and hides the handles before the
		// geometry is read.
		clearSelection();
		HdCanvas canvas = new HdCanvas();
		canvas.setMargins(new Rect(0, 0, 0, 0));
		updateExportSize();
		// A heap limit of 256 MB or less uses the reduced limit. For example, a high-end HD device
		// with that heap exports at 1200 instead of 2000.
		if (Runtime.getRuntime().maxMemory() / 1024L / 1024L <= 256L) {
			maxExportSize = reducedExportSize;
		}
		// sizes holds the file's width and height, and the longer one becomes maxSide. The preview
		// bitmap's longer side is the divisor for exportScale.
		List sizes = BitmapUtils.readImageSize(sourcePhotoPath);
		int maxSide = (Integer) (((Integer) sizes.get(0)).intValue() > ((Integer) sizes.get(1)).intValue()
				? sizes.get(0) : sizes.get(1));
		int bitmapSide;
		if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
			bitmapSide = sourceBitmap.getWidth();
		} else {
			bitmapSide = sourceBitmap.getHeight();
		}
		// Example: a 4000x3000 file previewed at 1000x750 with a 2000 limit gives maxSide 2000 and
		// exportScale 2. A 1500px file keeps 1500 with scale 1.5. A 600px file is raised to 800.
		if (maxSide < 800) {
			exportScale = 800.0F / bitmapSide;
			maxSide = 800;
		} else if (maxSide >= 800 && maxSide <= maxExportSize) {
			exportScale = (float) maxSide / bitmapSide;
		} else {
			maxSide = maxExportSize;
			exportScale = (float) maxSide / bitmapSide;
		}
		canvas.setMaxDimension(maxSide);
		int width = screenWidth;
		int height = getScreenHeight() - toolbarHeight;
		float ratio = cropAspectRatio;
		float widthF = width;
		float heightF = height;
		// The canvas is the content rect inside the preview. A 1080x1440 preview at ratio 1.7777
		// gives a height of 607. At 0.75 the size stays 1080x1440.
		if (ratio >= widthF / heightF) {
			height = (int) (widthF / cropAspectRatio);
		} else {
			width = (int) (heightF * cropAspectRatio);
		}
		// These offsets move view coordinates into canvas space, and every layer rect below
		// subtracts them. For the 607px case, offsetY is (1440 - 607)/2 = 416.
		float offsetX = (screenWidth - width) / 2;
		float offsetY = (getScreenHeight() - toolbarHeight - height) / 2;
		canvas.setWidth(width);
		canvas.setHeight(height);
		// The output file is named by the current time in milliseconds under the storage root.
		canvas.setOutputPath(StorageUtil.getStorageRoot(getActivity()) + "/" + System.currentTimeMillis() + ".jpg");
		List<SubHdCanvas> layers = new ArrayList<>();
		// A full-canvas white layer sits first, so transparent regions export as white.
		SubHdCanvas backgroundLayer = new SubHdCanvas();
		backgroundLayer.setCanvasLTRB(new Rect(0, 0, width, height));
		backgroundLayer.setCanvasPaddings(new Rect(0, 0, 0, 0));
		float right;
		float bottom;
		backgroundLayer.setImageLTRB(new RectF(0.0F, 0.0F, right = width, bottom = height));
		backgroundLayer.setImageAngle(0.0F);
		backgroundLayer.setImageAlpha(1.0F);
		backgroundLayer.setPostProcess(0);
		backgroundLayer.setImageBgColor(new int[]{Color.parseColor("#ffffff")});
		backgroundLayer.setFullHdCanvas(true);
		layers.add(backgroundLayer);
		// The template's image sticker, if any, covers the whole canvas beneath the photo.
		if (getImageStickerPath() != null) {
			SubHdCanvas imageLayer = new SubHdCanvas();
			imageLayer.setCanvasLTRB(new Rect(0, 0, width, height));
			imageLayer.setCanvasPaddings(new Rect(0, 0, 0, 0));
			imageLayer.setImageLTRB(new RectF(0.0F, 0.0F, right, bottom));
			imageLayer.setImageAngle(0.0F);
			imageLayer.setImageAlpha(1.0F);
			imageLayer.setImagePath(getImageStickerPath());
			imageLayer.setImageId(1);
			imageLayer.setEncryptFile(false);
			imageLayer.setPostProcess(1);
			layers.add(imageLayer);
		}
		// The photo layer takes the background image's on-screen rect, moved into canvas space and
		// grown by half a pixel on each side, plus its rotation and mirror state. It reads the
		// full file at sourcePhotoPath rather than the preview bitmap.
		SubHdCanvas photoLayer = new SubHdCanvas();
		photoLayer.setCanvasLTRB(new Rect(0, 0, width, height));
		photoLayer.setCanvasPaddings(new Rect(0, 0, 0, 0));
		RectF imageRect = SubHdCanvas.imageRectOf(backgroundImage);
		photoLayer.setImageLTRB(new RectF(imageRect.left - offsetX - 0.5F, imageRect.top - offsetY - 0.5F, imageRect.right - offsetX + 0.5F,
				imageRect.bottom - offsetY + 0.5F));
		photoLayer.setImageAngle(SubHdCanvas.imageAngleOf(backgroundImage));
		photoLayer.setMirror(SubHdCanvas.imageMirrorOf(backgroundImage));
		photoLayer.setImageAlpha(1.0F);
		photoLayer.setImagePath(sourcePhotoPath);
		photoLayer.setImageId(1);
		photoLayer.setEncryptFile(false);
		photoLayer.setPostProcess(1);
		layers.add(photoLayer);
		// An svg mask spans the whole canvas. DST_IN keeps what lies under the shape when
		// isDragSvg is set, and DST_OUT cuts it away otherwise. The fill is stored without a
		// leading #.
		if (getSvgSticker() != null) {
			SvgView svgView = getSvgSticker();
			TuleEdtData.SvgInfo tag = (TuleEdtData.SvgInfo) svgView.getTag();
			SubHdCanvas svgLayer = new SubHdCanvas();
			int svgWidth = svgView.getWidth();
			int svgHeight = svgView.getHeight();
			svgLayer.setSvgString(tag.getSvg());
			svgLayer.setSvgLTRB(new RectF(0.0F, 0.0F, right, bottom));
			svgLayer.setSvgCanvasWidth(tag.getWidth());
			svgLayer.setSvgCanvasHeight(tag.getHeight());
			// Any mode other than tile or stretch leaves the tile mode unset.
			if ("tile".equals(tag.getMode())) {
				svgLayer.setSvgTileMode(SubHdCanvas.SvgTileMode.REPEAT);
			} else if ("stretch".equals(tag.getMode())) {
				svgLayer.setSvgTileMode(SubHdCanvas.SvgTileMode.FITXY);
			}
			if (tag.isDragSvg()) {
				svgLayer.setPorterDuffMode(PorterDuff.Mode.DST_IN);
			} else {
				svgLayer.setPorterDuffMode(PorterDuff.Mode.DST_OUT);
			}
			svgLayer.setImageBgColor(new int[]{Color.parseColor("#" + tag.getFill())});
			svgLayer.setCanvasLTRB(new Rect(0, 0, svgWidth, svgHeight));
			svgLayer.setCanvasPaddings(new Rect(0, 0, 0, 0));
			svgLayer.setImageLTRB(new RectF(0.0F, 0.0F, svgWidth, svgHeight));
			svgLayer.setImageAlpha(1.0F);
			svgLayer.setImagePath(tag.getFile());
			photoLayer.setImageId(1);
			photoLayer.setEncryptFile(false);
			svgLayer.setPostProcess(0);
			layers.add(svgLayer);
		}
		// Each sticker's canvas rect is its rotated bounding box in canvas space. The image rect
		// centers the unrotated size inside it, and the rotation point is the box center. For
		// example, a 200x160 box with a real size of 150x100 gives an image rect from (25,30) to
		// (175,130), turned about (100,80).
		List<StickerView> stickers = collectStickers();
		for (int i = 0; i < stickers.size(); i++) {
			StickerView sticker = stickers.get(i);
			SubHdCanvas stickerLayerCanvas = new SubHdCanvas();
			int left = (int) (sticker.leftTopIcon.getWidth() / 2 + sticker.getLeft() - offsetX);
			int top = (int) (sticker.leftTopIcon.getHeight() / 2 + sticker.getTop() - offsetY);
			int layerRight = sticker.boundWidth + left;
			int layerBottom = sticker.boundHeight + top;
			stickerLayerCanvas.setCanvasLTRB(new Rect(left, top, layerRight, layerBottom));
			stickerLayerCanvas.setCanvasPaddings(new Rect(0, 0, 0, 0));
			float padX = (sticker.boundWidth - sticker.getReallyViewWith()) / 2.0F;
			float padY = (sticker.boundHeight - sticker.getReallyViewHight()) / 2.0F;
			stickerLayerCanvas.setImageLTRB(new RectF(padX, padY, sticker.getReallyViewWith() + padX, sticker.getReallyViewHight() + padY));
			stickerLayerCanvas.setRotationPoint(new PointF(sticker.boundWidth / 2, sticker.boundHeight / 2));
			stickerLayerCanvas.setImageAngle(sticker.rotation);
			stickerLayerCanvas.setImageAlpha(sticker.alpha / 100.0F);
			// Text stickers have no file, so their bitmap is written to a cache PNG. Other
			// stickers point at their own path, data id and encryption flag.
			if (sticker.stickerName.startsWith("text://")) {
				stickerLayerCanvas.setImagePath(saveTextBitmap(sticker.sourceBitmap));
				stickerLayerCanvas.setImageId(1);
				stickerLayerCanvas.setEncryptFile(false);
			} else {
				stickerLayerCanvas.setImagePath(sticker.stickerName);
				stickerLayerCanvas.setImageId(sticker.getDataId());
				stickerLayerCanvas.setEncryptFile(sticker.encrypted);
			}
			if (sticker.mirrored) {
				stickerLayerCanvas.setMirror(true);
			}
			stickerLayerCanvas.setPostProcess(0);
			new StringBuilder().append(stickerLayerCanvas.getCanvasLTRB().toString()).append("\n")
					.append(stickerLayerCanvas.getImageLTRB().toString()).append("\nangle:").append(sticker.rotation).append(",alpha:")
					.append(sticker.alpha / 100.0F).append(",realWid:").append(sticker.getReallyViewWith()).append(",realHig:")
					.append(sticker.getReallyViewHight()).append(",rotateW:").append(sticker.boundWidth).append(",rotateH:")
					.append(sticker.boundHeight).append(",stickerPadding:").append(stickerPadding).append("\nl:").append(sticker.getLeft())
					.append(",t:").append(sticker.getTop()).append(",rotationX").append(stickerLayerCanvas.getRotationPoint().x)
					.append(",rotationY:").append(stickerLayerCanvas.getRotationPoint().y).append(",point1:").append(sticker.topLeft.x)
					.append(",").append(sticker.topLeft.y).append(",point3:").append(sticker.bottomRight.x).append(",")
					.append(sticker.bottomRight.y);
			layers.add(stickerLayerCanvas);
		}
		// The scrawl is exported at the crop ratio and saved as a PNG that covers the full canvas
		// on top of everything.
		if (scrawlFragment != null) {
			Bitmap bitmap = scrawlFragment.exportBitmap(cropAspectRatio);
			if (bitmap != null) {
				SubHdCanvas scrawlLayer = new SubHdCanvas();
				scrawlLayer.setCanvasLTRB(new Rect(0, 0, width, height));
				scrawlLayer.setCanvasPaddings(new Rect(0, 0, 0, 0));
				scrawlLayer.setImageLTRB(new RectF(0.0F, 0.0F, right, bottom));
				scrawlLayer.setImageAngle(0.0F);
				scrawlLayer.setImageAlpha(1.0F);
				scrawlLayer.setImagePath(saveScrawlBitmap(bitmap));
				photoLayer.setImageId(1);
				photoLayer.setEncryptFile(false);
				scrawlLayer.setPostProcess(0);
				layers.add(scrawlLayer);
			}
		}
		canvas.setSubHdList(layers);
		return canvas;
	}

	/**
	 * The file is named by the bitmap's hash code, so saving the same bitmap object again
	 * overwrites the same file. Write errors are ignored and the path is returned anyway.
	 */
	private String saveTextBitmap(Bitmap bitmap) {
		String dir = StoragePaths.cacheDir + "/textTmp";
		new File(dir).mkdirs();
		String path = dir + "/" + bitmap.hashCode() + ".png";
		try (FileOutputStream stream = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		} catch (IOException e) {
		}
		MediaScanner.scanFile(getActivity(), path);
		return path;
	}

	/**
	 * Deletes the PNGs written by saveTextBitmap. Errors are ignored.
	 */
	public final void clearTextTemp() {
		try {
			ApkDownloader.deleteDirectory(StoragePaths.cacheDir + "/textTmp");
		} catch (Exception e) {
		}
	}

	/**
	 * Same scheme as saveTextBitmap, in a separate scrawl folder.
	 */
	private String saveScrawlBitmap(Bitmap bitmap) {
		String dir = StoragePaths.cacheDir + "/scraw";
		new File(dir).mkdirs();
		String path = dir + "/" + bitmap.hashCode() + ".png";
		try (FileOutputStream stream = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		} catch (IOException e) {
		}
		MediaScanner.scanFile(getActivity(), path);
		return path;
	}

	public final void clearScrawlTemp() {
		try {
			ApkDownloader.deleteDirectory(StoragePaths.cacheDir + "/scraw");
		} catch (Exception e) {
		}
	}

	/**
	 * Links the crop overlay and the background image both ways. The background is sized to the
	 * preview and starts disabled, so it ignores touches until setBackgroundEditable(true).
	 */
	private void bindCropViews(View view) {
		cropContainer = (RelativeLayout) view.findViewById(R.id.fk);
		cropView = (CropImageView) view.findViewById(R.id.c);
		backgroundImage = (BgImageView) view.findViewById(R.id.du);
		ViewGroup.LayoutParams layoutParams = backgroundImage.getLayoutParams();
		layoutParams.width = screenWidth;
		layoutParams.height = getScreenHeight() - toolbarHeight;
		backgroundImage.setLayoutParams(layoutParams);
		backgroundImage.setEnabled(false);
		backgroundImage.setCropIgv(cropView);
		cropView.setBgImageView(backgroundImage);
		cropView.setCallBack(new CropImageView.CropCallback() {
			@Override
			public final void onTouchStateChanged(boolean touching) {
				StickerEditFragment.this.onCropTouch(touching);
			}

			@Override
			public final void onAspectRatioChanged(float ratio) {
				if (StickerEditFragment.this.getActivity() != null && !StickerEditFragment.this.getActivity().isFinishing()) {
					StickerEditFragment.this.onCropRatioChanged(ratio);
				}
			}
		});
		backgroundImage.setCallBack(new BgImageView.OnTouchCallback() {
			@Override
			public final void onTouched() {
				StickerEditFragment.this.onCropTouch(false);
			}
		});
		setCropVisible(false);
	}

	/**
	 * While the crop is being touched, the handle frame and the sticker container are hidden. They
	 * return when touching ends or the background reports a touch.
	 */
	private void onCropTouch(boolean touching) {
		setControlFrameVisible(!touching);
		setStickerContainerVisible(!touching);
	}

	/**
	 * Moves the bars to the new ratio first, then lets a scaled template lay out again at that
	 * ratio.
	 */
	public final void onCropRatioChanged(float ratio) {
		layoutLetterbox(ratio);
		onRatioChanged(ratio);
	}

	/**
	 * Editing hides the preview layer and enables the background image, so gestures reach the
	 * photo instead of the stickers.
	 */
	public final void setBackgroundEditable(boolean editable) {
		if (editable) {
			setPreviewVisible(false);
			backgroundImage.setEnabled(true);
			return;
		}
		setPreviewVisible(true);
		backgroundImage.setEnabled(false);
	}

	public final void setCropVisible(boolean visible) {
		if (visible) {
			cropContainer.setVisibility(View.VISIBLE);
			return;
		}
		cropContainer.setVisibility(View.GONE);
	}

	public final void setBackgroundBitmap(Bitmap bitmap) {
		backgroundImage.setCropBitmap(bitmap);
	}

	/**
	 * Fits the photo and the bars to a template's ratio, unless the activity is gone.
	 */
	private void applyTemplateRatio(float ratio) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			backgroundImage.scaleToFit(ratio);
			layoutLetterbox(ratio);
		}
	}

	public final void disableBackgroundRotate() {
		backgroundImage.setRotateEnable(false);
	}

	public final void rotateBackground(float degrees) {
		backgroundImage.rotateBy(degrees);
	}

	/**
	 * Reads the current crop window into cropAspectRatio and unlocks the aspect. A failure falls
	 * back to a square ratio.
	 */
	public final void enableFreeCrop() {
		cropEnabled = true;
		cropView.setAlpha(1.0F);
		cropView.captureCropBounds();
		try {
			cropAspectRatio = (float) cropView.cropWidth / cropView.cropHeight;
		} catch (Exception e) {
			cropAspectRatio = 1.0F;
		}
		cropView.fixAspectRatio = false;
	}

	/**
	 * Types 1, 3, 4, 9 and 16 map to 1:1, 3:4, 4:3, 9:16 and 16:9. Any other type keeps the
	 * previous ratio but still lays out the bars and template again.
	 */
	public final void setCropRatio(int ratioType) {
		cropEnabled = true;
		switch (ratioType) {
			case 1:
				cropView.setAlpha(1.0F);
				cropAspectRatio = 1.0F;
				cropView.setFixedAspectRatio(true);
				cropView.setAspectRatio(50, 50);
				cropView.invalidate();
				break;
			case 3:
				cropView.setAlpha(1.0F);
				cropAspectRatio = 0.75F;
				cropView.setFixedAspectRatio(true);
				cropView.setAspectRatio(30, 40);
				cropView.invalidate();
				break;
			case 4:
				cropView.setAlpha(1.0F);
				cropAspectRatio = 1.3333F;
				cropView.setFixedAspectRatio(true);
				cropView.setAspectRatio(40, 30);
				cropView.invalidate();
				break;
			case 9:
				cropView.setAlpha(1.0F);
				cropAspectRatio = 0.5625F;
				cropView.setFixedAspectRatio(true);
				cropView.setAspectRatio(18, 32);
				cropView.invalidate();
				break;
			case 16:
				cropView.setAlpha(1.0F);
				cropAspectRatio = 1.7777F;
				cropView.setFixedAspectRatio(true);
				cropView.setAspectRatio(32, 18);
				cropView.invalidate();
				break;
			default:
				break;
		}
		layoutLetterbox(cropAspectRatio);
		onRatioChanged(cropAspectRatio);
	}

	/**
	 * Only the alpha panel title holds locale-dependent text here.
	 */
	@Override
	public final void onLocaleChanged(Locale locale) {
		super.onLocaleChanged(locale);
		titleText.setText(getActivity().getResources().getString(R.string.g5));
	}

	private void bindTopViews(View view) {
		editRootLayout = (RelativeLayout) view.findViewById(R.id.i5);
		textContainer = (FrameLayout) view.findViewById(R.id.d3);
		stickerContainer = (RelativeLayout) view.findViewById(R.id.ie);
	}

	/**
	 * Restores the photo's own ratio; a 1024x768 preview gives 1.333. Does nothing before the
	 * photo loads.
	 */
	private void resetAspectRatio() {
		if (sourceBitmap == null) {
			return;
		}
		cropAspectRatio = (float) sourceBitmap.getWidth() / sourceBitmap.getHeight();
		layoutLetterbox(cropAspectRatio);
	}

	public final void setBackgroundArea(float degrees, float scale, float left, float top, float right, float bottom) {
		if (backgroundImage != null) {
			backgroundImage.transformImage(scale, left, top, right, bottom, degrees);
		}
	}

	/**
	 * Lays the template out again only when it is scaled to the crop and the ratio actually
	 * changed.
	 */
	private void onRatioChanged(float ratio) {
		if (!isTemplateScaled) {
			return;
		}
		if (lastCropRatio == ratio) {
			return;
		}
		lastCropRatio = ratio;
		applyTemplate(currentTemplate, templateType);
	}

	/**
	 * Toggles the stickers, the container's clickability and the four handles together. Disabling
	 * also clears the selection, so no handles stay on a frozen sticker.
	 */
	public final void setStickersEnabled(boolean enabled) {
		int i = 0;
		if (enabled) {
			if (stickerViews != null && stickerViews.size() != 0) {
				for (; i < stickerViews.size(); i++) {
					stickerViews.get(i).setEnabled(true);
				}
			}
			stickerContainer.setClickable(true);
			deleteButton.setEnabled(true);
			mirrorButton.setEnabled(true);
			duplicateButton.setEnabled(true);
			moveButton.setEnabled(true);
			if (selectedSticker != null) {
				selectedSticker.setEnabled(true);
			}
		} else {
			if (stickerViews != null && stickerViews.size() != 0) {
				for (int j = 0; j < stickerViews.size(); j++) {
					stickerViews.get(j).setEnabled(false);
				}
			}
			stickerContainer.setClickable(false);
			deleteButton.setEnabled(false);
			mirrorButton.setEnabled(false);
			duplicateButton.setEnabled(false);
			moveButton.setEnabled(false);
			if (selectedSticker != null) {
				selectedSticker.setEnabled(false);
			}
		}
		if (!enabled) {
			clearSelection();
		}
	}

	/**
	 * A tap on empty container space closes a text sticker's open alpha panel first and returns.
	 * Otherwise it reports the deselection of a text sticker and clears the selection.
	 */
	private void bindEditViews() {
		stickerContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				if (isStyleText(StickerEditFragment.this.selectedSticker) && StickerEditFragment.this.seekBarPanel.getVisibility() == View.VISIBLE) {
					StickerEditFragment.this.editListener.onAlphaPanelVisibilityChanged(false);
					StickerEditFragment.this.hideAlphaPanel();
					return;
				}
				if (isStyleText(StickerEditFragment.this.selectedSticker) && StickerEditFragment.this.editListener != null) {
					StickerEditFragment.this.editListener.onTextStickerDeselected();
				}
				StickerEditFragment.this.clearSelection();
			}
		});
		// The load posts its result back to this same UI thread, so the receiver, filter and
		// fixedViews assigned below exist before the load callback runs.
		loadSourceBitmap(sourcePhotoPath);
		new File(StickerUtils.tempDir).mkdirs();
		userActionReceiver = new TemplateReceiver();
		receiverFilter = new IntentFilter("cutpaststicker.android.USER_ACTION");
		fixedViews = new ArrayList<>();
	}

	/**
	 * Decodes off the UI thread, sampled toward the size limit and corrected for rotation. Back on
	 * the UI thread it sets up the background, the crop view and the filter processor. Template
	 * and scrawl requests are broadcast only after those exist.
	 */
	private void loadSourceBitmap(final String path) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				long maxMemory = Runtime.getRuntime().maxMemory() / 1024L / 1024L;
				Log.e("Memory", "maxMemory: " + maxMemory);
				// A heap limit of 64 MB or less targets 512px; any larger heap targets 1024px.
				int maxSize = maxMemory <= 64L ? 512 : 1024;
				BitmapFactory.Options options = BitmapDecodeUtils.readBounds(path);
				options.inSampleSize = BitmapDecodeUtils.calculateInSampleSize(options, maxSize, true);
				options.inJustDecodeBounds = false;
				final Bitmap bitmap = BitmapLoader.decodeFileWithRotation(path, options);
				StickerEditFragment.this.getActivity().runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						if (StickerEditFragment.this.getActivity() != null && !StickerEditFragment.this.getActivity().isFinishing()) {
							StickerEditFragment.this.sourceBitmap = bitmap;
							StickerEditFragment.this.resetAspectRatio();
							StickerEditFragment.this.backgroundImage.setCropBitmap(StickerEditFragment.this.sourceBitmap);
							// The crop window spans the photo as the crop view fits it; the photo itself shows
							// in the background image below, which the crop tools move.
							StickerEditFragment.this.cropView.setImageBitmap(StickerEditFragment.this.sourceBitmap);
							StickerEditFragment.this.cropView.setImageAlpha(0);
							StickerEditFragment.this.backgroundImage.resetMatrix();
							StickerEditFragment.this.initImageEditor(StickerEditFragment.this.sourceBitmap);
							if (StickerEditFragment.this.templateId != null && StickerEditFragment.this.templateFolder != null
									&& !StickerEditFragment.this.templateId.isEmpty()
									&& !StickerEditFragment.this.templateFolder.isEmpty()) {
								StickerUtils.sendTemplateBroadcast(StickerEditFragment.this.getActivity(), StickerEditFragment.this.templateFolder,
										StickerEditFragment.this.templateId);
							}
							if (StickerEditFragment.this.scrawlId != null && !StickerEditFragment.this.scrawlId.isEmpty()) {
								StickerUtils.sendOnlineStickerBroadcast(StickerEditFragment.this.getActivity(), StickerEditFragment.this.scrawlId,
										StickerEditFragment.this.scrawlFolder);
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The alpha panel closes first, so the edited alpha is committed to the sticker before the
	 * selection is dropped.
	 */
	final void clearSelection() {
		hideAlphaPanel();
		selectedSticker = null;
		hideStickerControls();
	}

	/**
	 * Adds the longer side of each plain sticker. At full alpha and no rotation it uses the image
	 * size; otherwise it uses the on-screen box from getLeftAndTop (right minus left, bottom minus
	 * top). Stickers of 800x600 and 300x500 sum to 1300. Views that are not StickerView add
	 * nothing.
	 */
	private int sumStickerSizes() {
		List<View> views = stickerViews;
		int total = 0;
		if (views != null && !stickerViews.isEmpty()) {
			total = 0;
			for (int i = 0; i < stickerViews.size(); i++) {
				View view = stickerViews.get(i);
				if (view instanceof StickerView) {
					StickerView sticker = (StickerView) view;
					if (sticker.alpha == 100 && sticker.rotation == 0.0F) {
						List<Integer> size = BitmapUtils.getImageSize(getActivity(), sticker.stickerName, sticker.getDataId());
						if (size.get(0).intValue() >= size.get(1).intValue()) {
							total += size.get(0).intValue();
						} else {
							total += size.get(1).intValue();
						}
					} else {
						int stickerWidth = ((Integer) sticker.getLeftAndTop().get(2)).intValue()
								- ((Integer) sticker.getLeftAndTop().get(0)).intValue();
						int stickerHeight = ((Integer) sticker.getLeftAndTop().get(3)).intValue()
								- ((Integer) sticker.getLeftAndTop().get(1)).intValue();
						if (stickerWidth >= stickerHeight) {
							total += stickerWidth;
						} else {
							total += stickerHeight;
						}
					}
				}
			}
		}
		return total;
	}

	private int countTextStickers() {
		List<View> views = stickerViews;
		if (views != null && !stickerViews.isEmpty()) {
			int count = 0;
			for (int i = 0; i < stickerViews.size(); i++) {
				if (isStyleText(stickerViews.get(i))) {
					count++;
				}
			}
			return count;
		}
		return 0;
	}

	/**
	 * Animated types are refused once 3 animated stickers exist. A file already at the cache path
	 * built from the URL is used without a download; otherwise the download writes to that path.
	 * The loading UI is hidden on each outcome while the activity is attached.
	 */
	private void downloadSticker(final String stickerId, String url, String fileType, final String stickerType) {
		if (StickerUtils.isAnimatedType(fileType) && rtimeStickers != null && !rtimeStickers.isEmpty() && rtimeStickers.size() >= 3) {
			Toast.makeText(getActivity(), "T^T\u8d34\u7eb8\u8fc7\u591a\uff01\u8bf7\u5220\u51cf\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
			return;
		}
		if (editListener != null) {
			editListener.showLoading();
		}
		String path = StickerUtils.buildStickerPath(url, fileType);
		if (new File(path).exists()) {
			addStickerFromPath(stickerId, path, stickerType);
			notifyLoadingFinished();
			return;
		}
		// With no network available, a toast is shown and the download is skipped.
		if (!LoliCamApplication.checkAvailable()) {
			Toast.makeText(getActivity(), R.string.db, Toast.LENGTH_SHORT).show();
			notifyLoadingFinished();
			return;
		}
		Downloader.download(url, new HttpHelper.FileResponseHandler(path) {
			@Override
			public final void onResponse(int code, Object body) {
				handleResponse(code, (File) body);
			}

			private void handleResponse(int code, File file) {
				if (StickerEditFragment.this.getActivity() == null) {
					return;
				}
				// Any 2xx code adds the sticker if a file came back. Any other code shows the code
				// in a toast.
				if (code >= 200 && code < 300) {
					if (file != null) {
						StickerEditFragment.this.addStickerFromPath(stickerId, file.getPath(), stickerType);
					}
					StickerEditFragment.this.notifyLoadingFinished();
					return;
				}
				String string = StickerEditFragment.this.getActivity().getString(R.string.eu);
				Toast.makeText(StickerEditFragment.this.getActivity(), string + ": " + code, Toast.LENGTH_SHORT).show();
				StickerEditFragment.this.notifyLoadingFinished();
			}

			@Override
			public final void onError(IOException e) {
				if (StickerEditFragment.this.getActivity() == null) {
					return;
				}
				if (e instanceof SocketTimeoutException) {
					Toast.makeText(StickerEditFragment.this.getActivity(), R.string.d_, Toast.LENGTH_SHORT).show();
					StickerEditFragment.this.notifyLoadingFinished();
					return;
				}
				Toast.makeText(StickerEditFragment.this.getActivity(), R.string.db, Toast.LENGTH_SHORT).show();
				StickerEditFragment.this.notifyLoadingFinished();
			}
		});
	}

	private void notifyLoadingFinished() {
		if (editListener != null) {
			editListener.hideLoading();
		}
	}

	/**
	 * Local paths must name an existing, non-empty file; other schemes pass this check.
	 * prepareStickerImage returns the image path and the bitmap. GIFs keep their original path,
	 * and a path ending in .wf marks the sticker as encrypted.
	 */
	private void addStickerFromPath(String stickerId, String path, String stickerType) {
		if (path != null && !path.equals("")) {
			if ((path.startsWith("file://") || path.startsWith("/"))
					&& (!new File(path).exists() || new File(path).length() == 0L)) {
				return;
			}
			List<Object> result = StickerUtils.prepareStickerImage(getActivity(), path, 1, screenWidth);
			if (result == null) {
				return;
			}
			String imagePath = !path.endsWith(".gif") ? (String) result.get(0) : path;
			Bitmap bitmap = (Bitmap) result.get(1);
			addSticker(stickerId, imagePath, 1, imagePath.endsWith(".wf"), bitmap, stickerType);
		}
	}

	/**
	 * Non-GIF stickers are refused once the side-length total reaches MAX_STICKER_PIXELS; for
	 * example, twelve 850px stickers sum to 10200 and still pass. A null bitmap adds nothing.
	 */
	private void addSticker(String stickerId, String path, int dataId, boolean encrypted, Bitmap bitmap, String stickerType) {
		if (rtimeStickers == null) {
			rtimeStickers = new ArrayList<>();
		}
		if (!path.endsWith(".gif") && sumStickerSizes() >= MAX_STICKER_PIXELS) {
			Toast.makeText(getActivity(), "T^T\u8d34\u7eb8\u8fc7\u591a\uff01\u8bf7\u5220\u51cf\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
			return;
		}
		if (bitmap == null) {
			return;
		}
		final StickerView sticker = new StickerView(stickerId, path, dataId, encrypted, getActivity(), bitmap,
				DensityUtil.dpToPx(getActivity(), 50.0F), screenWidth);
		sticker.setStickerType(stickerType);
		sticker.setCallBack(new StickerHandler());
		// Animated files are shown through an RtimeStickerView wrapper. The wrapper, not the
		// StickerView, goes into the container and stickerViews, and 500 ms later it is synced to
		// the sticker's position.
		if (StickerUtils.isAnimatedFileName(path)) {
			sticker.transparent = true;
			RtimeStickerView rtimeSticker = new RtimeStickerView(getActivity(), sticker, path, "4");
			rtimeStickers.add(rtimeSticker);
			stickerContainer.addView(rtimeSticker);
			stickerViews.add(rtimeSticker);
			new Handler().postDelayed(new Runnable() {
				@Override
				public final void run() {
					if (StickerEditFragment.this.getActivity() != null && !StickerEditFragment.this.getActivity().isFinishing() && sticker != null) {
						StickerEditFragment.this.syncRtimeSticker(sticker);
					}
				}
			}, 500L);
			if (!stickersTouchable) {
				rtimeSticker.setTouchEnable(false);
			}
		} else {
			stickerContainer.addView(sticker);
			stickerViews.add(sticker);
			if (!stickersTouchable) {
				sticker.setTouchEnable(false);
			}
		}
		// When stickers are touchable, any open alpha panel is committed and closed after adding.
		if (stickersTouchable) {
			hideAlphaPanel();
		}
	}

	private String getImageStickerPath() {
		if (imageStickerPath != null) {
			return imageStickerPath;
		}
		return null;
	}

	private SvgView getSvgSticker() {
		if (svgSticker != null) {
			return svgSticker;
		}
		return null;
	}

	/**
	 * Fixed template stickers come first, then plain StickerView entries; animated wrappers are
	 * skipped. buildHdCanvas uses this order as the sticker layer order.
	 */
	private List<StickerView> collectStickers() {
		List<StickerView> stickers = new ArrayList<>();
		List<View> fixed = fixedViews;
		if (fixed != null && !fixedViews.isEmpty()) {
			for (int i = 0; i < fixedViews.size(); i++) {
				stickers.add((StickerView) fixedViews.get(i));
			}
		}
		if (stickerViews != null && !stickerViews.isEmpty()) {
			for (int i = 0; i < stickerViews.size(); i++) {
				View view = stickerViews.get(i);
				if (view instanceof StickerView) {
					stickers.add((StickerView) view);
				}
			}
		}
		return stickers;
	}

	private void setStickerContainerVisible(boolean visible) {
		if (stickerContainer == null) {
			return;
		}
		if (visible) {
			stickerContainer.setVisibility(View.VISIBLE);
			return;
		}
		stickerContainer.setVisibility(View.GONE);
	}

	/**
	 * Reuses a scrawl fragment the child manager already holds, so a recreated screen does not
	 * gain a second one. A new fragment is added hidden and the transaction runs at once, so
	 * scrawlFragment is attached before use. An IllegalStateException from executing is ignored.
	 */
	private void bindListeners() {
		String name = ScrawlFragment.class.getName();
		scrawlFragment = (ScrawlFragment) findChildFragment(name);
		if (scrawlFragment == null) {
			scrawlFragment = ScrawlFragment.newInstance();
			android.support.v4.app.FragmentManager manager = getChildFragmentManager();
			manager.beginTransaction().setCustomAnimations(0, 0).add(R.id.dg, scrawlFragment, name).hide(scrawlFragment).commit();
			try {
				manager.executePendingTransactions();
			} catch (IllegalStateException e) {
			}
		}
		bindScrawlListener();
	}

	public final void setEraseMode(boolean erase) {
		scrawlFragment.setEraseMode(erase);
	}

	public final void undoScrawl() {
		scrawlFragment.scrawlView.undo();
	}

	public final void redoScrawl() {
		scrawlFragment.scrawlView.redo();
	}

	public final void clearScrawl() {
		scrawlFragment.scrawlView.clear();
	}

	public final void restoreScrawl() {
		scrawlFragment.scrawlView.restore();
	}

	public final void setScrawlSize(int size) {
		scrawlFragment.setPaintSize(size);
	}

	public final void setScrawlFile(ScrawlFile file) {
		scrawlFragment.setScrawlFile(file);
	}

	/**
	 * Creates and binds the scrawl fragment if it is missing, without showing it; otherwise shows
	 * it with no animation.
	 */
	public final void showScrawlFragment() {
		if (scrawlFragment == null) {
			bindListeners();
			return;
		}
		showFragment(scrawlFragment, 0, 0);
	}

	/**
	 * Forwards the scrawl's undo and redo availability to templateCallback.
	 */
	private void bindScrawlListener() {
		if (scrawlFragment != null) {
			scrawlFragment.stateListener = new ScrawlFragment.OnStateChangeListener() {
				@Override
				public final void onUndoStateChanged(boolean enabled) {
					if (StickerEditFragment.this.templateCallback != null) {
						StickerEditFragment.this.templateCallback.onUndoEnabled(enabled);
					}
				}

				@Override
				public final void onRedoStateChanged(boolean enabled) {
					if (StickerEditFragment.this.templateCallback != null) {
						StickerEditFragment.this.templateCallback.onRedoEnabled(enabled);
					}
				}
			};
		}
	}

	/**
	 * Template zips are cached by URL, and a cached file is applied at once. Toasts here use the
	 * application context, and the activity is cast to CutpasteActivity for its loading UI.
	 */
	private void downloadTemplate(String url, final boolean front) {
		String path = StickerUtils.buildZipPath(url);
		if (new File(path).exists()) {
			applyTemplateFile(path, front);
			return;
		}
		if (!LoliCamApplication.checkAvailable()) {
			Toast.makeText(LoliCamApplication.instance, R.string.db, Toast.LENGTH_SHORT).show();
			return;
		}
		if (getActivity() != null) {
			((CutpasteActivity) getActivity()).showLoading();
		}
		Downloader.download(url, new HttpHelper.FileResponseHandler(path) {
			@Override
			public final void onResponse(int code, Object body) {
				handleResponse(code, (File) body);
			}

			private void handleResponse(int code, File file) {
				// Responses are dropped once the application instance is null. Otherwise loading
				// is hidden before the result is handled.
				if (LoliCamApplication.instance == null) {
					return;
				}
				if (StickerEditFragment.this.getActivity() != null) {
					((CutpasteActivity) StickerEditFragment.this.getActivity()).hideLoading();
				}
				if (code >= 200 && code < 300) {
					if (file != null) {
						StickerEditFragment.this.applyTemplateFile(file.getPath(), front);
					}
					return;
				}
				String string = LoliCamApplication.instance.getString(R.string.eu);
				Toast.makeText(LoliCamApplication.instance, string + ": " + code, Toast.LENGTH_SHORT).show();
			}

			@Override
			public final void onError(IOException e) {
				if (LoliCamApplication.instance == null) {
					return;
				}
				if (StickerEditFragment.this.getActivity() != null) {
					((CutpasteActivity) StickerEditFragment.this.getActivity()).hideLoading();
				}
				if (e instanceof SocketTimeoutException) {
					Toast.makeText(LoliCamApplication.instance, R.string.d_, Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(LoliCamApplication.instance, R.string.db, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * realtime selects the template type that is reported on save, and also toggles the template
	 * list's adapter.
	 */
	public final void applyTemplateFile(String path, boolean realtime) {
		if (path != null && !path.equals("") && new File(path).exists()) {
			BelribexMuban muban = new BelribexMuban();
			muban.setFilePath(path);
			TemplateFragment listFragment = (TemplateFragment) findChildFragment(TemplateFragment.class.getName());
			if (listFragment != null) {
				listFragment.setAdapterEnabled(realtime);
			}
			applyTemplate(muban, realtime ? "rtimetemplate" : "onlinetemplate");
		}
	}

	/**
	 * Replaces every sticker with the template's. It clears template views and plain stickers,
	 * keeps the previous template id when the new one has none, then lays out the new one. If the
	 * data fails to load, only the type and current template are updated.
	 */
	public final void applyTemplate(BelribexMuban muban, String type) {
		templateType = type;
		currentTemplate = muban;
		TuleEdtData data = TuleResourceLoader.loadTuleData(getActivity(), muban.getFilePath());
		if (data == null) {
			return;
		}
		stickersTouchable = true;
		clearSelection();
		String previousId = templateId;
		rtimeStickers = new ArrayList<>();
		clearTemplate();
		templateId = muban.getId();
		if (TextUtils.isEmpty(templateId)) {
			templateId = previousId;
		}
		if (stickerViews != null && !stickerViews.isEmpty()) {
			for (int i = 0; i < stickerViews.size(); i++) {
				stickerContainer.removeView(stickerViews.get(i));
			}
		}
		stickerViews = new ArrayList<>();
		layoutTemplate(muban, data);
		OnlineTemplateFragment detailFragment = (OnlineTemplateFragment) findChildFragment(OnlineTemplateFragment.class.getName());
		if (detailFragment != null) {
			detailFragment.refreshList();
		}
	}

	/**
	 * Template positions are fractions of a content area. A wide template uses the screen width by
	 * width/scale; a tall one uses height*scale by the edit height, centered. With a 1080x1440
	 * edit area, scale 0.75 gives 1080x1440 with no offsets, and scale 1.5 gives 1080x720 with
	 * offsetY 360.
	 */
	private void layoutTemplate(BelribexMuban muban, TuleEdtData data) {
		String filePath = muban.getFilePath();
		editAreaHeight = getScreenHeight() - toolbarHeight;
		float scale;
		// A scale that fails to parse keeps 1. A scaled template reuses lastCropRatio instead.
		if (!isTemplateScaled) {
			scale = 1.0F;
			try {
				scale = Float.valueOf(data.getScale());
			} catch (Exception e) {
			}
		} else {
			scale = lastCropRatio;
		}
		lastCropRatio = scale;
		applyTemplateRatio(scale);
		// The background area is reported only when all four edges parse to nonzero values. Each
		// failed parse leaves 0.
		if (templateCallback != null && data.getBgArea() != null) {
			float degrees = 0.0F;
			try {
				degrees = Float.valueOf(data.getBgArea().getDegrees());
			} catch (Exception e) {
			}
			float areaLeft = 0.0F;
			try {
				areaLeft = Float.valueOf(data.getBgArea().getLeft());
			} catch (Exception e) {
			}
			float areaTop = 0.0F;
			try {
				areaTop = Float.valueOf(data.getBgArea().getTop());
			} catch (Exception e) {
			}
			float areaRight = 0.0F;
			try {
				areaRight = Float.valueOf(data.getBgArea().getRight());
			} catch (Exception e) {
			}
			float areaBottom = 0.0F;
			try {
				areaBottom = Float.valueOf(data.getBgArea().getBottom());
			} catch (Exception e) {
			}
			if (areaLeft != 0.0F && areaTop != 0.0F && areaRight != 0.0F && areaBottom != 0.0F) {
				templateCallback.onBackgroundArea(degrees, scale, areaLeft, areaTop, areaRight, areaBottom);
			}
		}
		if (templateCallback != null) {
			templateCallback.onFilterChanged(data.getFilter());
		}
		float offsetY;
		float offsetX;
		if (scale >= 1.0F) {
			float contentHeight = screenWidth / scale;
			offsetY = (editAreaHeight - contentHeight) / 2.0F;
			offsetX = 0.0F;
		} else {
			float contentWidth = editAreaHeight * scale;
			offsetX = (screenWidth - contentWidth) / 2.0F;
			offsetY = 0.0F;
		}
		float areaWidth;
		float areaHeight;
		if (scale >= 1.0F) {
			areaWidth = screenWidth;
			areaHeight = screenWidth / scale;
		} else {
			areaWidth = editAreaHeight * scale;
			areaHeight = editAreaHeight;
		}
		// Templates that drop the background use a square area one design unit wide, where the
		// unit is the screen width divided by andscreen, or by screen when andscreen is empty.
		if (data.getIdDelBackground() != null && data.getIdDelBackground().equals("1")) {
			float unitWidth = screenWidth / Float.valueOf(data.getScreen());
			areaWidth = data.getAndscreen() != null && !data.getAndscreen().equals("")
					? screenWidth / Float.valueOf(data.getAndscreen()).floatValue() : unitWidth;
			areaHeight = areaWidth;
		}
		// andscreen, when present, overrides screen as the design width. The ratio below converts
		// template pixels to screen pixels, for example 1080/640 = 1.6875.
		int screen = Integer.valueOf(data.getScreen());
		int designWidth = data.getAndscreen() != null && !data.getAndscreen().equals("")
				? Integer.valueOf(data.getAndscreen()).intValue() : screen;
		float fullWidth = screenWidth;
		float contentWidth = scale < 1.0F ? editAreaHeight * scale : fullWidth;
		if (data.getStickers() != null && !data.getStickers().isEmpty()) {
			for (int i = 0; i < data.getStickers().size(); i++) {
				TuleEdtStickers stickers = (TuleEdtStickers) data.getStickers().get(i);
				if (photoList == null) {
					photoList = new ArrayList<>();
				}
				new BitmapFactory.Options().inJustDecodeBounds = true;
				boolean enable = stickers.isEnable();
				// Each sticker's bytes are read from the template file by data id. Entries with no
				// bytes are skipped.
				byte[] bytes = TuleResourceLoader.loadBytes(getActivity(), filePath, Integer.parseInt(stickers.getData_id()));
				if (bytes != null) {
					// frame and bounds are "{x, y, w, h}" strings, stripped and split into parts.
					// Fewer than four bounds values end the layout.
					String[] frame = stickers.getFrame().replace(" ", "").replace("{", "").replace("}", "").split(",");
					String[] bounds = stickers.getBounds().replace(" ", "").replace("{", "").replace("}", "").split(",");
					if (bounds.length < 4) {
						return;
					}
					float templateScale = Float.valueOf(data.getScale());
					boolean rescaled;
					float stickerOffsetY;
					// This runs when the template is scaled to a crop whose ratio differs from its
					// own, and the frame covers the whole template area. A wider crop stretches
					// the frame and bounds widths by the new height-based size while keeping their
					// aspect. A narrower crop shifts the sticker down by half the freed height.
					if (isTemplateScaled && templateScale != lastCropRatio) {
						float screenSize = Float.valueOf(data.getScreen());
						float templateHeight;
						float templateWidth;
						if (templateScale >= 1.0F) {
							templateHeight = screenSize / templateScale;
							templateWidth = screenSize;
						} else {
							templateWidth = screenSize * templateScale;
							templateHeight = screenSize;
						}
						if (lastCropRatio >= 1.0F) {
							screenSize /= lastCropRatio;
						}
						if (Float.parseFloat(frame[2]) >= templateWidth && Float.parseFloat(frame[3]) >= templateHeight) {
							if (lastCropRatio > templateScale) {
								float frameWidth = Float.valueOf(frame[2]) * screenSize / templateHeight;
								frame[3] = "" + Float.valueOf(frame[3]) * frameWidth / Float.valueOf(frame[2]);
								frame[2] = String.valueOf(frameWidth);
								float boundsWidth = screenSize * Float.valueOf(bounds[2]) / templateHeight;
								bounds[3] = "" + Float.valueOf(bounds[3]) * boundsWidth / Float.valueOf(bounds[2]);
								bounds[2] = String.valueOf(boundsWidth);
								rescaled = true;
							} else {
								rescaled = false;
							}
							if (lastCropRatio < templateScale) {
								stickerOffsetY = (editAreaHeight - editAreaHeight * lastCropRatio) / 2.0F;
							} else {
								stickerOffsetY = offsetY;
							}
						} else {
							stickerOffsetY = offsetY;
							rescaled = false;
						}
					} else {
						stickerOffsetY = offsetY;
						rescaled = false;
					}
					float frameX = Float.parseFloat(frame[0]);
					float frameY = Float.parseFloat(frame[1]);
					Float stickerWidth = Float.parseFloat(frame[2]);
					Float stickerHeight = Float.parseFloat(frame[3]);
					// Bounds with a zero width mean the frame's size is used as the sticker size.
					if (!bounds[2].equals("0")) {
						stickerWidth = Float.parseFloat(bounds[2]);
						stickerHeight = Float.parseFloat(bounds[3]);
					}
					Float ratioF = contentWidth / designWidth;
					double ratio = (double) contentWidth / designWidth;
					Bitmap bitmap = decodeStickerBitmap(bytes, stickerWidth, stickerHeight);
					if (bitmap == null) {
						return;
					}
					bitmap.setHasAlpha(true);
					// A template alpha of 0.8 becomes 80; a missing alpha gives 100.
					int alpha = stickers.getAlpha() != null && !stickers.getAlpha().equals("")
							? (int) (100.0F * Float.valueOf(stickers.getAlpha()).floatValue()) : 100;
					// The bitmap is shrunk to width/step before scaling by ratio, and step is
					// handed to the view as both scale values. For example, width 350 gives step
					// 3, a unit of 116.7 and a 196px bitmap at ratio 1.6875.
					int step = computeSampleStep(stickerWidth.floatValue(), stickerHeight.floatValue());
					Bitmap scaledBitmap;
					// With andscreen set, the decoded bitmap is kept; otherwise it is recycled
					// once a scaled copy exists.
					if (data.getAndscreen() != null && !data.getAndscreen().equals("")) {
						float unitWidth = stickerWidth / step;
						scaledBitmap = scaleBitmap(bitmap, unitWidth, ratio);
					} else {
						float unitWidth = stickerWidth / step;
						scaledBitmap = scaleAndRecycle(bitmap, unitWidth, ratio);
					}
					StickerView stickerView;
					if (scaledBitmap != null) {
						// The center is the frame's x fraction times the area width plus the
						// offset, plus half the frame width in screen pixels. For example, x 0.1
						// of 1080 gives 108, and a width of 200 at ratio 1.6875 adds 168.75, so
						// centerX is 276.
						double left = frameX * areaWidth + offsetX;
						int centerX = (int) (Float.parseFloat(frame[2]) * ratio / 2.0 + left);
						// A rescaled frame still centers by its original width from the unmodified
						// frame string.
						if (rescaled) {
							centerX = (int) (left + Float.parseFloat(stickers.getFrame().replace(" ", "").replace("{", "")
									.replace("}", "").split(",")[2]) * ratio / 2.0);
						}
						int centerY = (int) (frameY * areaHeight + stickerOffsetY + Float.parseFloat(frame[3]) * ratio / 2.0);
						int dataId = Integer.valueOf(stickers.getData_id());
						int viewId = stickerIdCounter;
						// The template stores angles in radians; the view takes degrees.
						float angle = (float) StickerView.toDegrees(Double.valueOf(stickers.getAngle()).doubleValue());
						float stepScale = step;
						stickerView = new StickerView(filePath, dataId, getActivity(), scaledBitmap, viewId, centerX, centerY, angle, stepScale, stepScale, alpha, enable);
						stickerView.setViewAlpha(alpha);
					} else {
						stickerView = null;
					}
					if (stickerView != null) {
						stickerView.setCallBack(new StickerHandler());
						// Stickers sharing an index replace each other in the map, and only the
						// last one is added to the container.
						indexedViews.put(Integer.valueOf(stickers.getIndex()), stickerView);
						BelribexPhoto photo = new BelribexPhoto();
						photo.setPhotoId("-1");
						photo.setPhotoName("fromTemplate");
						photo.setPhotoPath(stickers.getFile());
						photo.setStickerView(stickerView);
						photoList.add(photo);
						// Only the most recently added template sticker shows its controls.
						if (photoList != null && photoList.size() > 0) {
							for (int j = 0; j < photoList.size(); j++) {
								if (j == photoList.size() - 1) {
									photoList.get(j).getStickerView().showControls = true;
									photoList.get(j).getStickerView().postInvalidate();
								} else {
									photoList.get(j).getStickerView().showControls = false;
									photoList.get(j).getStickerView().postInvalidate();
								}
							}
						}
					}
				}
			}
		}
		// Template stickers enter the container and fixedViews in ascending index order.
		for (Map.Entry<Integer, View> entry : sortIndexedViews().entrySet()) {
			View value = entry.getValue();
			stickerContainer.addView(value);
			fixedViews.add(value);
		}
	}

	/**
	 * Returns a new ordered map without changing indexedViews. Keys are copied out, sorted
	 * ascending, and each is looked up again; keys 3, 1, 2 come back as 1, 2, 3.
	 */
	private Map<Integer, View> sortIndexedViews() {
		Integer[] keys = new Integer[indexedViews.size()];
		int index = 0;
		for (Map.Entry<Integer, View> entry : indexedViews.entrySet()) {
			int key = entry.getKey().intValue();
			keys[index] = key;
			index++;
		}
		// Ascending sort using XOR swaps.
		for (int i = 0; i < keys.length; i++) {
			for (int j = 0; j < i; j++) {
				if (keys[i].intValue() < keys[j].intValue()) {
					keys[i] = keys[i].intValue() ^ keys[j].intValue();
					keys[j] = keys[j].intValue() ^ keys[i].intValue();
					keys[i] = keys[i].intValue() ^ keys[j].intValue();
				}
			}
		}
		Map<Integer, View> sorted = new LinkedHashMap<>();
		for (int i = 0; i < keys.length; i++) {
			for (Map.Entry<Integer, View> entry : indexedViews.entrySet()) {
				int key = entry.getKey().intValue();
				View value = entry.getValue();
				if (keys[i].intValue() == key) {
					sorted.put(key, value);
				}
			}
		}
		return sorted;
	}

	/**
	 * Decodes template sticker bytes as ARGB_8888 at full size. Each OutOfMemoryError retries with
	 * a sample size of 3, 5, 7 and then 9, and null is returned if the last attempt fails.
	 */
	private Bitmap decodeStickerBitmap(byte[] data, Float width, Float height) {
		BitmapFactory.Options options;
		try {
			options = new BitmapFactory.Options();
		} catch (Exception e) {
			return null;
		}
		options.inJustDecodeBounds = true;
		int outWidth = options.outWidth;
		int outHeight = options.outHeight;
		options.inJustDecodeBounds = false;
		if (outWidth > screenWidth) {
			options.inSampleSize = 2;
		} else if (outWidth > screenWidth / 5 << 2) {
			options.inSampleSize = 2;
		}
		if (outHeight > screenWidth) {
			options.inSampleSize = 2;
		} else if (outHeight > screenWidth / 5 << 2) {
			options.inSampleSize = 2;
		}
		if (width >= screenWidth / 5 << 2 || height >= screenWidth / 5 << 2) {
			options.inSampleSize = 2;
		}
		options.inSampleSize = 1;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (OutOfMemoryError e1) {
			try {
				options.inSampleSize = 3;
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			} catch (OutOfMemoryError e2) {
				try {
					options.inSampleSize = 5;
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				} catch (OutOfMemoryError e3) {
					try {
						options.inSampleSize = 7;
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
					} catch (OutOfMemoryError e4) {
						try {
							options.inSampleSize = 9;
							bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
						} catch (OutOfMemoryError e5) {
							bitmap = null;
						}
					}
				}
			}
		}
		return bitmap;
	}

	/**
	 * Scales uniformly, so the width becomes targetWidth*ratio and the height factor works out to
	 * the same value. Returns the input unchanged when the factor is exactly 1, and null if
	 * scaling fails. The input is not recycled.
	 */
	private static Bitmap scaleBitmap(Bitmap bitmap, float targetWidth, double ratio) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float widthF = width;
		float scaleX = (float) (targetWidth * ratio) / widthF;
		float heightF = height;
		float scaleY = (float) (heightF / widthF * targetWidth * ratio) / heightF;
		new Matrix().postScale(scaleX, scaleY, 0.0F, 0.0F);
		if (scaleX == 1.0F && scaleY == 1.0F) {
			return bitmap;
		}
		int newWidth = (int) (widthF * scaleX);
		int newHeight = (int) (heightF * scaleY);
		Bitmap scaled = null;
		try {
			scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		} catch (Exception | OutOfMemoryError e) {
		}
		return scaled;
	}

	/**
	 * Same scaling as scaleBitmap, but the input is recycled once a scaled copy exists, and the
	 * input is returned if scaling fails.
	 */
	private static Bitmap scaleAndRecycle(Bitmap bitmap, float targetWidth, double ratio) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float widthF = width;
		float scaleX = (float) (targetWidth * ratio) / widthF;
		float heightF = height;
		float scaleY = (float) (heightF / widthF * targetWidth * ratio) / heightF;
		new Matrix().postScale(scaleX, scaleY);
		if (scaleX == 1.0F && scaleY == 1.0F) {
			return bitmap;
		}
		int newWidth = (int) (widthF * scaleX);
		int newHeight = (int) (heightF * scaleY);
		Bitmap scaled = null;
		try {
			scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		} catch (OutOfMemoryError | Exception e) {
		}
		if (scaled != null) {
			try {
				bitmap.recycle();
				bitmap = null;
			} catch (Exception e) {
			}
		}
		if (scaled == null) {
			return bitmap;
		}
		return scaled;
	}

	/**
	 * Drops the template, restores the photo's framing and reports filter "0" to the callback.
	 */
	public final void resetTemplate() {
		clearTemplate();
		restoreBackground();
		notifyFilter("0");
	}

	/**
	 * The bars are hidden only when no crop ratio has been chosen. The ratio then returns to the
	 * photo's own, and the background transform is reset.
	 */
	private void restoreBackground() {
		if (!cropEnabled) {
			letterboxTop.setVisibility(View.GONE);
			letterboxBottom.setVisibility(View.GONE);
		}
		resetAspectRatio();
		if (backgroundImage != null) {
			backgroundImage.resetMatrix();
		}
	}

	/**
	 * Removes template views, the svg and the text container, and resets the template id to empty.
	 * Plain stickers in stickerViews stay. The photo, fixed and indexed collections start fresh.
	 */
	private void clearTemplate() {
		stickerContainer.removeView(svgSticker);
		imageStickerPath = null;
		svgSticker = null;
		templateId = "";
		if (photoList != null && !photoList.isEmpty()) {
			for (int i = 0; i < photoList.size(); i++) {
				stickerContainer.removeView(photoList.get(i).getStickerView());
			}
		}
		if (textContainer != null) {
			textContainer.removeAllViews();
		}
		photoList = new ArrayList<>();
		fixedViews = new ArrayList<>();
		indexedViews = new android.support.v4.util.ArrayMap<>();
		photoList = new ArrayList<>();
	}

	/**
	 * Copies position, rotation, real size, alpha and pivot from the wrapped sticker into its
	 * animated wrapper. The position is the view's top/left plus half a corner icon, and syncWith
	 * takes y before x.
	 */
	private void syncRtimeSticker(StickerView sticker) {
		if (sticker != null) {
			RtimeStickerView rtimeSticker = findRtimeSticker(sticker);
			if (rtimeSticker != null) {
				StickerView source = rtimeSticker.sticker;
				if (source.leftTopIcon != null && source.leftTopIcon != null) {
					float centerY = new Float(source.getTop() + source.leftTopIcon.getHeight() / 2);
					float centerX = new Float(source.getLeft() + source.leftTopIcon.getWidth() / 2);
					float angle = source.rotation;
					float reallyViewWith = source.getReallyViewWith();
					float reallyViewHight = source.getReallyViewHight();
					float alpha = source.alpha;
					float pivotX = source.centerPoint.x;
					float pivotY = source.centerPoint.y;
					rtimeSticker.syncWith(Float.valueOf(centerY), Float.valueOf(centerX), Float.valueOf(angle),
							Float.valueOf(reallyViewWith), Float.valueOf(reallyViewHight), Float.valueOf(alpha),
							Float.valueOf(pivotX), Float.valueOf(pivotY));
				}
			}
		}
	}

	public final boolean hasRtimeStickers() {
		return rtimeStickers != null && !rtimeStickers.isEmpty();
	}

	/**
	 * Only stickers flagged transparent are searched, which requires rtimeStickers to exist. If
	 * several wrappers hold the same sticker, the last one wins.
	 */
	private RtimeStickerView findRtimeSticker(StickerView sticker) {
		boolean isRealtime = sticker.transparent;
		RtimeStickerView found = null;
		if (isRealtime) {
			for (int i = 0; i < rtimeStickers.size(); i++) {
				if (rtimeStickers.get(i).sticker.equals(sticker)) {
					found = rtimeStickers.get(i);
				}
			}
		}
		return found;
	}

	/**
	 * Removes the wrapper from fixedViews and rtimeStickers. The caller removes it from the
	 * container.
	 */
	private void removeRtimeSticker(StickerView sticker) {
		RtimeStickerView rtimeSticker = findRtimeSticker(sticker);
		if (rtimeSticker != null) {
			if (fixedViews.contains(rtimeSticker)) {
				fixedViews.remove(rtimeSticker);
			}
			rtimeStickers.remove(rtimeSticker);
		}
	}

	/**
	 * Reports the same usage as buildHdCanvas, plus each animated sticker. It then records
	 * editRootLayout, cropped to the content rect, into an mp4. rtimeStickers must be non-null
	 * here, because it is iterated without a check.
	 */
	public final void saveVideo(final String frameDir) {
		if (templateId != null && !templateId.equals("")) {
			NoticeHelper.showMessageSafely(getActivity(), "edit_save_pic_template_used", templateId);
			if (NetworkUtils.isConnected(getContext()) && !templateId.contains("L")) {
				List<ResStat> stats = new ArrayList<>();
				ResStat stat = new ResStat();
				stat.setType("save");
				stat.setTid(templateId);
				stats.add(stat);
				AdStatistics.reportResStats(stats);
			}
		}
		if (NetworkUtils.isConnected(getContext())) {
			List<ResStat> stats = new ArrayList<>();
			List<StickerView> stickers = collectStickers();
			for (int i = 0; i < stickers.size(); i++) {
				if (stickers.get(i).getStickerId() != null && !"".equals(stickers.get(i).getStickerId())) {
					ResStat stat = new ResStat();
					stat.setType("save");
					stat.setSid(stickers.get(i).getStickerId());
					stats.add(stat);
				}
			}
			if (stats.size() > 0) {
				AdStatistics.reportResStats(stats);
			}
		}
		if (currentFilterData != null) {
			NoticeHelper.showMessageSafely(getActivity(), "edit_save_pic_filter_used", currentFilterData.getName());
		}
		ResStatReporter usage = new ResStatReporter(getActivity());
		if (currentFilterInfo != null) {
			usage.addUseInfo("save", "localfilter", "" + currentFilterInfo.getId());
		}
		if (templateType != null && !templateType.isEmpty() && templateId != null && !templateId.isEmpty()) {
			usage.addUseInfo("save", templateType, templateId);
		}
		for (StickerView sticker : collectStickers()) {
			if (isStyleText(sticker)) {
				usage.addUseInfo("save", "onlinestyletext", sticker.getStickerId());
				continue;
			}
			String stickerType = sticker.getStickerType();
			if (stickerType != null && !stickerType.isEmpty()) {
				usage.addUseInfo("save", sticker.getStickerType(), sticker.getStickerId());
			}
		}
		for (RtimeStickerView rtimeSticker : rtimeStickers) {
			if (rtimeSticker.sticker != null) {
				usage.addUseInfo("save", "rtimesticker", rtimeSticker.sticker.getStickerId());
			}
		}
		usage.report();
		Rect rect = computeContentRect();
		// The file is named by System.nanoTime under the storage root.
		final File output = new File(StorageUtil.getStorageRoot(getActivity()) + "/" + System.nanoTime() + ".mp4");
		viewRecorder = new ViewVideoRecorder();
		viewRecorder.listener = new ViewVideoRecorder.RecordListener() {
			@Override
			public final void onFrameRendered(int index, Bitmap bitmap) {
				// Only the first 24 frames are kept as small raw thumbnails.
				if (index < 24) {
					// Thumbnails are 240px wide with the aspect kept. A 1080x1440 frame becomes
					// 240x320 and is saved as 0_240_320.raw for index 0.
					Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, 240,
							bitmap.getHeight() * 240 / bitmap.getWidth(), true);
					String path = frameDir + "/" + index + "_" + thumbnail.getWidth() + "_" + thumbnail.getHeight() + ".raw";
					ViewVideoRecorder.saveBitmap(path, thumbnail);
				}
			}

			// The recorder may finish off the UI thread, so the callback is posted to it.
			@Override
			public final void onRecordingFinished() {
				StickerEditFragment.this.getActivity().runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						if (StickerEditFragment.this.templateCallback != null) {
							StickerEditFragment.this.templateCallback.onVideoSaved(output.getPath());
						}
					}
				});
			}
		};
		viewRecorder.record(editRootLayout, rect, output);
	}

	/**
	 * Same letterbox math as layoutLetterbox, but against the root layout's measured size. For
	 * 1080x1440 at 1.7777 it returns top 416 and height 607.
	 */
	private Rect computeContentRect() {
		int width = editRootLayout.getWidth();
		int height = editRootLayout.getHeight();
		float ratio = cropAspectRatio;
		float widthF = width;
		float heightF = height;
		int top;
		int contentHeight;
		int contentWidth;
		int left;
		if (ratio >= widthF / heightF) {
			contentHeight = (int) (widthF / cropAspectRatio);
			top = (height - contentHeight) / 2 + 0;
			contentWidth = width;
			left = 0;
		} else {
			contentWidth = (int) (heightF * cropAspectRatio);
			left = (width - contentWidth) / 2 + 0;
			contentHeight = height;
			top = 0;
		}
		return new Rect(left, top, contentWidth + left, contentHeight + top);
	}

	/**
	 * Shows a toast and returns false once MAX_TEXT_STICKERS text stickers exist.
	 */
	public final boolean canAddTextSticker() {
		if (countTextStickers() >= MAX_TEXT_STICKERS) {
			Toast.makeText(getActivity(), "T^T\u6587\u5b57\u8d34\u7eb8\u8fc7\u591a\uff01\u8bf7\u5220\u51cf\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
	}

	/**
	 * Loads a text style's background image, JSON and font from its folder, and builds a TextStyle
	 * and StickerTextDrawable from them. It renders the text into a bitmap about half the screen
	 * wide and adds it where the style's image rect sits on its design background. Empty JSON or
	 * any exception adds nothing.
	 */
	public final void addStyleText(StyleTextBean bean) {
		if (bean == null) {
			return;
		}
		if (textStyleBeans == null) {
			textStyleBeans = new SparseArray<>();
		}
		// Both beans are cached by numeric style id. discardTextEdit and cancelTextEdit look them
		// up again later.
		textStyleBeans.put(Integer.parseInt(bean.getTextStyleId()), bean);
		if (textBeans == null) {
			textBeans = new SparseArray<>();
		}
		String dir = StickerUtils.ensureTextDir(bean.getTextStyleId());
		String imageName = StickerUtils.textFileName(bean.getTextStyleId(), bean.getImage());
		String jsonName = StickerUtils.textFileName(bean.getTextStyleId(), bean.getJsonUrl());
		String fontName = StickerUtils.textFileName(bean.getTextStyleId(), bean.getFontUrl());
		Bitmap bitmap = BitmapFactory.decodeFile(dir.concat("/").concat(imageName));
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setTargetDensity(getActivity().getResources().getDisplayMetrics().densityDpi);
		String json = ApkDownloader.readTextFile(getActivity(), dir.concat("/").concat(jsonName));
		if (TextUtils.isEmpty(json)) {
			return;
		}
		try {
			TextBean textBean = new Gson().fromJson(json, TextBean.class);
			textBeans.put(Integer.parseInt(bean.getTextStyleId()), textBean);
			TextStyle style = new TextStyle(getActivity());
			style.typeface = Typeface.createFromFile(dir.concat("/").concat(fontName));
			String shadowOffsetX = textBean.getWord().getShadowOffsetX();
			if (!TextUtils.isEmpty(shadowOffsetX)) {
				style.shadowDx = Float.parseFloat(shadowOffsetX);
			}
			String shadowOffsetY = textBean.getWord().getShadowOffsetY();
			if (!TextUtils.isEmpty(shadowOffsetY)) {
				style.shadowDy = Float.parseFloat(shadowOffsetY);
			}
			style.setShadowRadius(textBean.getWord().getShadowRadius());
			style.setShadowColor(parseColor(textBean.getWord().getShadowColor(), 0));
			String shadowOpacity = textBean.getWord().getShadowOpacity();
			if (!TextUtils.isEmpty(shadowOpacity)) {
				style.setAlpha((int) (Float.parseFloat(shadowOpacity) * 100.0F));
			}
			List<TextBean.ShadowsBean> shadows = textBean.getWord().getShadows();
			List<TextStyle.ShadowLayer> shadowList = new ArrayList<>();
			if (shadows != null) {
				for (int i = 0; i < shadows.size(); i++) {
					TextBean.ShadowsBean shadowBean = shadows.get(i);
					if (shadowBean != null) {
						TextStyle.ShadowLayer shadow = new TextStyle.ShadowLayer();
						shadow.color = parseColor(shadowBean.getShadowColor(), 0);
						String itemOffsetX = shadowBean.getShadowOffsetX();
						if (!TextUtils.isEmpty(itemOffsetX)) {
							shadow.offsetX = Float.parseFloat(itemOffsetX);
						}
						String itemOffsetY = shadowBean.getShadowOffsetY();
						if (!TextUtils.isEmpty(itemOffsetY)) {
							shadow.offsetY = Float.parseFloat(itemOffsetY);
						}
						String itemOpacity = shadowBean.getShadowOpacity();
						if (!TextUtils.isEmpty(itemOpacity)) {
							// Shadow opacity replaces the color's alpha, so 0.5 gives 127.
							shadow.color = Color.argb((int) (Float.parseFloat(itemOpacity) * 255.0F), Color.red(shadow.color), Color.green(shadow.color), Color.blue(shadow.color));
						}
						String shadowRadius = shadowBean.getShadowRadius();
						if (!TextUtils.isEmpty(shadowRadius)) {
							shadow.setRadius(Float.parseFloat(shadowRadius));
						}
						shadowList.add(shadow);
					}
				}
				style.shadows = shadowList;
			}
			String strokeWidth = textBean.getWord().getStrokeWidth();
			if (!TextUtils.isEmpty(strokeWidth)) {
				style.strokeWidth = Float.parseFloat(strokeWidth);
			}
			// Alignment codes 0, 1 and 2 map to normal, center and opposite; any other code keeps
			// TextStyle's default.
			switch (textBean.getWord().getTextAlignment()) {
				case "0":
					style.alignment = Layout.Alignment.ALIGN_NORMAL;
					break;
				case "1":
					style.alignment = Layout.Alignment.ALIGN_CENTER;
					break;
				case "2":
					style.alignment = Layout.Alignment.ALIGN_OPPOSITE;
					break;
				default:
					break;
			}
			// Defaults: opaque black stroke and white text when the color is missing or invalid.
			style.strokeColor = parseColor(textBean.getWord().getStrokeColor(), -16777216);
			style.color = parseColor(textBean.getWord().getTextColor(), -1);
			style.setLetterSpacing(textBean.getWord().getWordSpace());
			style.shadowAngle = textBean.getWord().getLineSpace();
			style.outlineLevel = textBean.getWord().getLineMaxTextCount();
			style.defaultShadowSize = textBean.getWord().getFontSize();
			style.spacing = textBean.getWord().getMaxFontSize();
			style.defaultStrokeSize = textBean.getWord().getMinFontSize();
			// A gradient is set only when at least two colors are given.
			int[] gradientColors = new int[textBean.getWord().getGradientColors().size()];
			for (int i = 0; i < textBean.getWord().getGradientColors().size(); i++) {
				gradientColors[i] = parseColor((String) textBean.getWord().getGradientColors().get(i), -1);
			}
			if (gradientColors.length >= 2) {
				style.gradientColors = gradientColors;
			}
			style.gradientType = textBean.getWord().getGradientValue();
			String wordAngle = textBean.getWord().getAngle();
			if (!TextUtils.isEmpty(wordAngle)) {
				style.lineSpacingMultiplier = Float.parseFloat(wordAngle);
			}
			String angle = textBean.getAngle();
			if (!TextUtils.isEmpty(angle)) {
				style.strokeSize = Float.parseFloat(angle);
			}
			// textRect's left and top are made relative to imgRect, and its right and bottom are
			// used as width and height.
			int textLeft = (int) (textBean.getTextRect().left - textBean.getImgRect().left);
			int textRight = (int) (textLeft + textBean.getTextRect().right);
			int textTop = (int) (textBean.getTextRect().top - textBean.getImgRect().top);
			int textBottom = (int) (textTop + textBean.getTextRect().bottom);
			StickerTextDrawable drawer = new StickerTextDrawable(getActivity(), drawable).setWidth((int) textBean.getImgRect().right).setHeight((int) textBean.getImgRect().bottom)
					.setDrawable(drawable, new Rect(textLeft, textTop, textRight, textBottom));
			drawer.offsetX = textBean.getWord().getCharacters();
			drawer.offsetY = textBean.getWord().getCases();
			int imageWidth = (int) textBean.getImgRect().right;
			int imageHeight = (int) textBean.getImgRect().bottom;
			int screen = screenWidth;
			float imageRatio = (float) imageWidth / imageHeight;
			int bitmapWidth;
			int bitmapHeight;
			// The longer side of imgRect maps to half the screen width. A 600x300 rect on a 1080
			// screen gives 540x270, and 300x600 gives 270x540.
			if (imageWidth >= imageHeight) {
				bitmapWidth = screen / 2;
				bitmapHeight = (int) (bitmapWidth / imageRatio);
			} else {
				bitmapHeight = screen / 2;
				bitmapWidth = (int) (bitmapHeight * imageRatio);
			}
			float drawScale = (float) bitmapWidth / drawer.getWidth();
			drawer.setStyle(style);
			drawer.scale2 = drawScale;
			String text;
			// With handles showing, the selected sticker is restyled. Its text is kept unless it
			// still equals its old style's default text, in which case the new default is used,
			// and the old view is removed without notifying the listener.
			if (areStickerControlsVisible()) {
				TextBean selectedBean = textBeans.get(Integer.parseInt(selectedSticker.getStickerId()));
				text = stripTextScheme(selectedSticker.stickerName);
				if (text.equals(selectedBean.getWord().getText())) {
					text = textBean.getWord().getText();
				}
				removeStickerView(selectedSticker, false);
			} else {
				text = textBean.getWord().getText();
			}
			// The characters setting is applied first, then the cases setting.
			drawer.text = TextCaseUtil.convertCase(textBean.getWord().getCases(), TextCaseUtil.convertCase(textBean.getWord().getCharacters(), text, false), true);
			drawer.layoutText();
			Bitmap textBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
			drawer.draw(new Canvas(textBitmap));
			editAreaHeight = getScreenHeight() - toolbarHeight;
			int areaWidth = screenWidth;
			int areaHeight = editAreaHeight;
			float areaWidthF = areaWidth;
			float areaHeightF = areaHeight;
			int contentHeight;
			int contentWidth;
			// Finds the same content rect as the letterbox bars, so text lands inside the visible
			// area.
			if (cropAspectRatio >= areaWidthF / areaHeightF) {
				contentHeight = (int) (areaWidthF / cropAspectRatio);
				contentWidth = areaWidth;
			} else {
				contentWidth = (int) (areaHeightF * cropAspectRatio);
				contentHeight = areaHeight;
			}
			int contentLeft = (int) ((areaWidth - contentWidth) / 2.0F);
			int contentTop = (int) ((areaHeight - contentHeight) / 2.0F);
			// The design background size is "{w,h}"; anything shorter yields 0 for both.
			String backgroundImageSize = textBean.getBackgroundImageSize();
			String[] sizeParts;
			int backgroundWidth;
			int backgroundHeight;
			if (!TextUtils.isEmpty(backgroundImageSize)
					&& (sizeParts = backgroundImageSize.replace("{", "").replace("}", "").split(",")).length >= 2) {
				backgroundWidth = Integer.parseInt(sizeParts[0]);
				backgroundHeight = Integer.parseInt(sizeParts[1]);
			} else {
				backgroundWidth = 0;
				backgroundHeight = 0;
			}
			float backgroundWidthF = backgroundWidth;
			float backgroundHeightF = backgroundHeight;
			float backgroundRatio = backgroundWidthF / backgroundHeightF;
			int locationXType = textBean.getWord().getLocationXType();
			int locationYType = textBean.getWord().getLocationYType();
			int shiftX;
			int shiftY;
			// If the crop is wider than the design background, the background fits the content
			// height, and locationXType places the spare width: 1 centers it and 2 puts it all on
			// the left. Otherwise the background fits the width and locationYType places the spare
			// height.
			if (cropAspectRatio >= backgroundRatio) {
				switch (locationXType) {
					case 1:
						shiftX = (int) ((contentWidth - contentHeight * backgroundRatio) / 2.0F);
						break;
					case 2:
						shiftX = (int) (contentWidth - contentHeight * backgroundRatio);
						break;
					default:
						shiftX = 0;
						break;
				}
				shiftY = 0;
			} else {
				switch (locationYType) {
					case 1:
						shiftY = (int) ((contentHeight - contentWidth / backgroundRatio) / 2.0F);
						break;
					case 2:
						shiftY = (int) (contentHeight - contentWidth / backgroundRatio);
						break;
					default:
						shiftY = 0;
						break;
				}
				shiftX = 0;
			}
			float left = textBean.getImgRect().left;
			float top = textBean.getImgRect().top;
			float right = textBean.getImgRect().right;
			float bottom = textBean.getImgRect().bottom;
			int centerX;
			int centerY;
			// Example: a 750x1334 background in 1080x1440 content at ratio 0.75 fits the height,
			// with a factor of 1440/1334 = 1.08. Centered x gives shiftX 135, so an imgRect at
			// left 100 with width 200 has its center at 135 + 200*1.08 = 351.
			if (cropAspectRatio >= backgroundRatio) {
				float side = contentHeight;
				centerX = (int) (contentLeft + shiftX + (left + right / 2.0F) * side * backgroundRatio / backgroundWidthF);
				centerY = (int) (contentTop + shiftY + (top + bottom / 2.0F) * side / backgroundHeightF);
			} else {
				float side = contentWidth;
				centerX = (int) (contentLeft + shiftX + (left + right / 2.0F) * side / backgroundWidthF);
				centerY = (int) (contentTop + shiftY + (top + bottom / 2.0F) * side / backgroundRatio / backgroundHeightF);
			}
			// Scales the sticker so its height matches the image rect's on-screen height, or its
			// width for tall content. For example, 1080x1440 content, a rect 200 wide, a
			// background 750 wide and a 540px bitmap give 0.533.
			float stickerScale = contentWidth >= contentHeight ? contentHeight * bottom / backgroundHeightF / textBitmap.getHeight()
					: contentWidth * right / backgroundWidthF / textBitmap.getWidth();
			addTextSticker(drawer, bean.getTextStyleId(), "text://" + text, textBitmap, centerX, centerY, stickerScale);
			hasTextSticker = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Text stickers get their own event handler tied to the drawer, and are selected at once so
	 * the handles appear. In mode 0 the starting text becomes currentText for cancel.
	 */
	private void addTextSticker(StickerTextDrawable drawer, String styleId, String path, Bitmap bitmap, int x, int y, float scale) {
		StickerView sticker = new StickerView(styleId, path, getActivity(), bitmap, x, y, scale);
		sticker.setCallBack(new TextStickerEventHandler(this, drawer));
		stickerContainer.addView(sticker);
		stickerViews.add(sticker);
		sticker.showControls = true;
		if (textEditMode == 0) {
			currentText = stripTextScheme(sticker.stickerName);
		}
		hideAlphaPanel();
		setSelectedSticker(sticker);
	}

	/**
	 * Clears the selection first. With notify set, removing a text sticker tells the listener that
	 * editing closed. If the view is listed more than once, the last occurrence is removed.
	 */
	void removeStickerView(Object view, boolean notify) {
		clearSelection();
		if (stickerViews != null && !stickerViews.isEmpty()) {
			int index = -1;
			for (int i = 0; i < stickerViews.size(); i++) {
				if (stickerViews.get(i).equals(view)) {
					index = i;
				}
			}
			if (index != -1) {
				if (notify && editListener != null && isStyleText(view)) {
					editListener.onTextEditClosed();
				}
				stickerContainer.removeView(stickerViews.get(index));
				stickerViews.remove(index);
			}
		}
	}

	/**
	 * Builds the same style as addStyleText but only returns the rendered bitmap of the given
	 * text. It caches nothing, places nothing, and returns null for missing JSON or any error.
	 */
	Bitmap renderStyleText(StyleTextBean bean, String text) {
		if (bean == null) {
			return null;
		}
		String dir = StickerUtils.ensureTextDir(bean.getTextStyleId());
		String imageName = StickerUtils.textFileName(bean.getTextStyleId(), bean.getImage());
		String jsonName = StickerUtils.textFileName(bean.getTextStyleId(), bean.getJsonUrl());
		String fontName = StickerUtils.textFileName(bean.getTextStyleId(), bean.getFontUrl());
		Bitmap bitmap = BitmapFactory.decodeFile(dir.concat("/").concat(imageName));
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setTargetDensity(getActivity().getResources().getDisplayMetrics().densityDpi);
		String json = ApkDownloader.readTextFile(getActivity(), dir.concat("/").concat(jsonName));
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			TextBean textBean = new Gson().fromJson(json, TextBean.class);
			TextStyle style = new TextStyle(getActivity());
			style.typeface = Typeface.createFromFile(dir.concat("/").concat(fontName));
			String shadowOffsetX = textBean.getWord().getShadowOffsetX();
			if (!TextUtils.isEmpty(shadowOffsetX)) {
				style.shadowDx = Float.parseFloat(shadowOffsetX);
			}
			String shadowOffsetY = textBean.getWord().getShadowOffsetY();
			if (!TextUtils.isEmpty(shadowOffsetY)) {
				style.shadowDy = Float.parseFloat(shadowOffsetY);
			}
			style.setShadowRadius(textBean.getWord().getShadowRadius());
			String strokeWidth = textBean.getWord().getStrokeWidth();
			if (!TextUtils.isEmpty(strokeWidth)) {
				style.strokeWidth = Float.parseFloat(strokeWidth);
			}
			switch (textBean.getWord().getTextAlignment()) {
				case "0":
					style.alignment = Layout.Alignment.ALIGN_NORMAL;
					break;
				case "1":
					style.alignment = Layout.Alignment.ALIGN_CENTER;
					break;
				case "2":
					style.alignment = Layout.Alignment.ALIGN_OPPOSITE;
					break;
				default:
					break;
			}
			List<TextBean.ShadowsBean> shadows = textBean.getWord().getShadows();
			List<TextStyle.ShadowLayer> shadowList = new ArrayList<>();
			if (shadows != null) {
				for (int i = 0; i < shadows.size(); i++) {
					TextBean.ShadowsBean shadowBean = shadows.get(i);
					if (shadowBean != null) {
						TextStyle.ShadowLayer shadow = new TextStyle.ShadowLayer();
						shadow.color = parseColor(shadowBean.getShadowColor(), 0);
						String itemOffsetX = shadowBean.getShadowOffsetX();
						if (!TextUtils.isEmpty(itemOffsetX)) {
							shadow.offsetX = Float.parseFloat(itemOffsetX);
						}
						String itemOffsetY = shadowBean.getShadowOffsetY();
						if (!TextUtils.isEmpty(itemOffsetY)) {
							shadow.offsetY = Float.parseFloat(itemOffsetY);
						}
						String itemOpacity = shadowBean.getShadowOpacity();
						if (!TextUtils.isEmpty(itemOpacity)) {
							shadow.color = Color.argb((int) (Float.parseFloat(itemOpacity) * 255.0F), Color.red(shadow.color), Color.green(shadow.color), Color.blue(shadow.color));
						}
						String shadowRadius = shadowBean.getShadowRadius();
						if (!TextUtils.isEmpty(shadowRadius)) {
							shadow.setRadius(Float.parseFloat(shadowRadius));
						}
						shadowList.add(shadow);
					}
				}
				style.shadows = shadowList;
			}
			style.strokeColor = parseColor(textBean.getWord().getStrokeColor(), -16777216);
			style.color = parseColor(textBean.getWord().getTextColor(), -1);
			style.setShadowColor(parseColor(textBean.getWord().getShadowColor(), 0));
			String shadowOpacity = textBean.getWord().getShadowOpacity();
			if (!TextUtils.isEmpty(shadowOpacity)) {
				style.setAlpha((int) (100.0F * Float.parseFloat(shadowOpacity)));
			}
			style.setLetterSpacing(textBean.getWord().getWordSpace());
			style.shadowAngle = textBean.getWord().getLineSpace();
			style.outlineLevel = textBean.getWord().getLineMaxTextCount();
			style.defaultShadowSize = textBean.getWord().getFontSize();
			style.spacing = textBean.getWord().getMaxFontSize();
			style.defaultStrokeSize = textBean.getWord().getMinFontSize();
			int[] gradientColors = new int[textBean.getWord().getGradientColors().size()];
			for (int i = 0; i < textBean.getWord().getGradientColors().size(); i++) {
				gradientColors[i] = parseColor((String) textBean.getWord().getGradientColors().get(i), -1);
			}
			if (gradientColors.length >= 2) {
				style.gradientColors = gradientColors;
			}
			style.gradientType = textBean.getWord().getGradientValue();
			String wordAngle = textBean.getWord().getAngle();
			if (!TextUtils.isEmpty(wordAngle)) {
				style.lineSpacingMultiplier = Float.parseFloat(wordAngle);
			}
			String angle = textBean.getAngle();
			if (!TextUtils.isEmpty(angle)) {
				style.strokeSize = Float.parseFloat(angle);
			}
			int textLeft = (int) (textBean.getTextRect().left - textBean.getImgRect().left);
			int textRight = (int) (textLeft + textBean.getTextRect().right);
			int textTop = (int) (textBean.getTextRect().top - textBean.getImgRect().top);
			int textBottom = (int) (textTop + textBean.getTextRect().bottom);
			StickerTextDrawable drawer = new StickerTextDrawable(getActivity(), drawable).setWidth((int) textBean.getImgRect().right).setHeight((int) textBean.getImgRect().bottom)
					.setDrawable(drawable, new Rect(textLeft, textTop, textRight, textBottom));
			drawer.offsetX = textBean.getWord().getCharacters();
			drawer.offsetY = textBean.getWord().getCases();
			int imageWidth = (int) textBean.getImgRect().right;
			int imageHeight = (int) textBean.getImgRect().bottom;
			int screen = screenWidth;
			float imageRatio = (float) imageWidth / imageHeight;
			int bitmapWidth;
			int bitmapHeight;
			if (imageWidth >= imageHeight) {
				bitmapWidth = screen / 2;
				bitmapHeight = (int) (bitmapWidth / imageRatio);
			} else {
				bitmapHeight = screen / 2;
				bitmapWidth = (int) (bitmapHeight * imageRatio);
			}
			float drawScale = (float) bitmapWidth / drawer.getWidth();
			drawer.setStyle(style);
			drawer.scale2 = drawScale;
			drawer.text = TextCaseUtil.convertCase(textBean.getWord().getCases(), TextCaseUtil.convertCase(textBean.getWord().getCharacters(), text, false), true);
			drawer.layoutText();
			Bitmap textBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
			drawer.draw(new Canvas(textBitmap));
			return textBitmap;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * With no selection it only reports closing, and only if a listener exists. If the text still
	 * equals the text at edit start or the style's default, it is discarded silently; otherwise a
	 * two-button dialog asks first.
	 */
	public final void cancelTextEdit() {
		if (selectedSticker == null) {
			if (editListener != null) {
				editListener.onTextEditClosed();
				return;
			}
		} else {
			String text = stripTextScheme(selectedSticker.stickerName);
			TextBean textBean = null;
			try {
				textBean = textBeans.get(Integer.parseInt(selectedSticker.getStickerId()));
			} catch (Exception e) {
			}
			if (text.equals(currentText) || textBean != null && text.equals(textBean.getWord().getText())) {
				discardTextEdit();
				return;
			}
			TwoButtonDialog dialog = new TwoButtonDialog(getActivity(), getActivity().getString(R.string.gd), getActivity().getString(R.string.gc),
					getActivity().getString(R.string.gb));
			dialog.confirmListener = new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					StickerEditFragment.this.discardTextEdit();
				}
			};
			dialog.show();
		}
	}

	/**
	 * Mode 0 removes the new text sticker if one was placed. Mode 1 re-renders the saved style and
	 * text and restores the saved position and scales. The listener is told that editing closed.
	 */
	private void discardTextEdit() {
		if (selectedSticker == null) {
			return;
		}
		switch (textEditMode) {
			case 0:
				if (hasTextSticker) {
					removeStickerView(selectedSticker, true);
				}
				break;
			case 1:
				selectedSticker.setStickerId(textStyleId);
				selectedSticker.stickerName = "text://" + currentText;
				selectedSticker.setTransform(renderStyleText(textStyleBeans.get(Integer.parseInt(textStyleId)), currentText),
						new Point(textPosX, textPosY), textScaleY, textScaleX);
				selectedSticker.postInvalidate();
				break;
			default:
				break;
		}
		if (editListener != null) {
			editListener.onTextEditClosed();
		}
	}

	/**
	 * Accepts hex with or without a leading #, so "ff0000" becomes "#ff0000". An empty or
	 * unparsable value returns the fallback.
	 */
	private static int parseColor(String color, int fallback) {
		if (TextUtils.isEmpty(color)) {
			return fallback;
		}
		String value = !color.startsWith("#") ? "#".concat(color) : color;
		try {
			return Color.parseColor(value);
		} catch (Exception e) {
			return fallback;
		}
	}

	/**
	 * Opens the text input with the drawer's typeface and format, and hands the result to the
	 * listener.
	 */
	public final void showTextEditDialog(String text, StickerTextDrawable drawer, TextInputDialog.OnConfirmListener listener) {
		TextInputDialog dialog = new TextInputDialog(getActivity());
		dialog.initialText = text;
		dialog.typeface = drawer.getStyle().typeface;
		dialog.textFormat = drawer;
		dialog.confirmListener = listener;
		dialog.show();
	}

	/**
	 * Freezes or unfreezes all plain stickers; when freezing, except stays touchable. Template
	 * stickers in indexedViews are always set, with no exception. Unfreezing resets textEditMode
	 * to 0, and freezing clears hasTextSticker.
	 */
	public final void setStickersTouchable(boolean touchable, StickerView except) {
		stickersTouchable = touchable;
		if (!touchable) {
			hasTextSticker = false;
		}
		clearSelection();
		if (touchable) {
			textEditMode = 0;
		}
		for (int i = 0; i < stickerViews.size(); i++) {
			if (touchable || !stickerViews.get(i).equals(except)) {
				View view = stickerViews.get(i);
				if (view instanceof StickerView) {
					((StickerView) view).setTouchEnable(touchable);
				} else if (view instanceof RtimeStickerView) {
					((RtimeStickerView) view).setTouchEnable(touchable);
				}
			}
		}
		for (View view : indexedViews.values()) {
			if (view instanceof StickerView) {
				((StickerView) view).setTouchEnable(touchable);
			}
		}
	}

	public static boolean isStyleText(Object view) {
		return view != null && view instanceof StickerView && ((StickerView) view).stickerName.startsWith("text://");
	}

	public static String stripTextScheme(String path) {
		String[] parts = path.split("text://");
		return parts[parts.length - 1];
	}

	/**
	 * Returns whether a text sticker's open alpha panel was closed by this call.
	 */
	public final boolean closeAlphaPanel() {
		if (isStyleText(selectedSticker) && seekBarPanel.getVisibility() == View.VISIBLE) {
			editListener.onAlphaPanelVisibilityChanged(false);
			hideAlphaPanel();
			return true;
		}
		return false;
	}

	/**
	 * Returns width/100 truncated when the width is at least 100, otherwise height/100. For
	 * example, 350x80 gives 3, 80x250 gives 2, and 99x99 gives 1.
	 */
	private static int computeSampleStep(float width, float height) {
		int step = 1;
		if (width < 100.0F && height < 100.0F) {
			return 1;
		}
		if (width >= 100.0F) {
			step = (int) (width / 100.0F);
		} else if (height >= 100.0F) {
			step = (int) (height / 100.0F);
		}
		return step;
	}

	/**
	 * Host callbacks for loading state, adjustments, the alpha panel and the text-edit lifecycle.
	 */
	public interface EditListener {
		void showLoading();

		void onViewSelected(View view);

		void onAdjustmentApplied(AdjustmentData data);

		void onAlphaPanelVisibilityChanged(boolean visible);

		void hideLoading();

		void onTextEditClosed();

		void onTextStickerDeselected();
	}

	/**
	 * Dispatches by which extra is present, checking templateUrl, then stickerUrl, then
	 * stickerPath; only the first match runs. Intents are ignored once the activity is finishing.
	 */
	final class TemplateReceiver extends BroadcastReceiver {

		@Override
		@SuppressLint("NewApi")
		public final void onReceive(Context context, Intent intent) {
			if (StickerEditFragment.this.getActivity() != null && !StickerEditFragment.this.getActivity().isFinishing()) {
				if (intent.hasExtra("templateUrl")) {
					String templateUrl = intent.getStringExtra("templateUrl");
					boolean templateFront = intent.getBooleanExtra("templateFront", false);
					if (intent.hasExtra("templateId")) {
						StickerEditFragment.this.templateId = intent.getStringExtra("templateId");
					}
					StickerEditFragment.this.downloadTemplate(templateUrl, templateFront);
					return;
				}
				if (intent.hasExtra("stickerUrl")) {
					String stickerId = intent.getStringExtra("stickerId");
					String stickerUrl = intent.getStringExtra("stickerUrl");
					String stickerType = intent.getStringExtra("stickerType");
					String stickerFileType = intent.getStringExtra("stickerFileType");
					StickerEditFragment.this.downloadSticker(stickerId, stickerUrl, stickerFileType, stickerType);
					return;
				}
				if (intent.hasExtra("stickerPath")) {
					String stickerPath = intent.getStringExtra("stickerPath");
					String stickerType = intent.getStringExtra("stickerType");
					String stickerNativeId = intent.getStringExtra("stickerNativeId");
					StickerEditFragment.this.addStickerFromPath(stickerNativeId, stickerPath, stickerType);
				}
			}
		}
	}

	/**
	 * Maps the view's numeric message codes: 2 selects, 5 deletes, 17 plays an animation, 21
	 * duplicates (not for animated stickers), 23 opens the alpha panel, 44 reselects and syncs the
	 * wrapper, and 33/34 highlight or reset the borders. 12 and any other code are ignored.
	 */
	public abstract class StickerEventHandler implements StickerView.StickerCallback {
		@Override
		public final void onStickerEvent(Message message, int what) {
			switch (what) {
				case 2:
					onSelect(message.obj);
					StickerEditFragment.this.setSelectedSticker((StickerView) message.obj);
					if (isStyleText(StickerEditFragment.this.selectedSticker) && StickerEditFragment.this.seekBarPanel.getVisibility() == View.VISIBLE) {
						StickerEditFragment.this.editListener.onAlphaPanelVisibilityChanged(false);
					}
					StickerEditFragment.this.hideAlphaPanel();
					return;
				case 5:
					onDelete(message.obj);
					return;
				case 12:
					return;
				case 17: {
					RtimeStickerView rtimeSticker = StickerEditFragment.this.findRtimeSticker((StickerView) message.obj);
					if (rtimeSticker != null) {
						rtimeSticker.play();
					}
					return;
				}
				case 21: {
					StickerView sticker = (StickerView) message.obj;
					if (sticker.transparent) {
						return;
					}
					String path = sticker.stickerName;
					if (path != null && !path.equals("")) {
						onDuplicate(sticker, path);
					}
					return;
				}
				case 23:
					StickerEditFragment.this.showAlphaPanel((StickerView) message.obj);
					return;
				case 44:
					StickerEditFragment.this.setSelectedSticker((StickerView) message.obj);
					StickerEditFragment.this.syncRtimeSticker((StickerView) message.obj);
					return;
				case 33:
					StickerEditFragment.this.highlightBorders();
					return;
				case 34:
					StickerEditFragment.this.resetBorders();
					return;
				default:
					break;
			}
		}

		public abstract void onDuplicate(StickerView sticker, String path);

		public abstract void onSelect(Object view);

		public abstract void onDelete(Object view);
	}

	/**
	 * Handler for image and template stickers; selecting needs nothing beyond the base class.
	 */
	public final class StickerHandler extends StickerEventHandler {

		/**
		 * Prepares the sticker's image again with its own data id, then adds a copy with the same
		 * id and type through addSticker, so the size cap applies.
		 */
		@Override
		public final void onDuplicate(StickerView sticker, String path) {
			if ((path.startsWith("file://") || path.startsWith("/"))
					&& (!new File(path).exists() || new File(path).length() == 0L)) {
				return;
			}
			List<Object> result = StickerUtils.prepareStickerImage(StickerEditFragment.this.getActivity(), path, sticker.getDataId(), StickerEditFragment.this.screenWidth);
			if (result == null) {
				return;
			}
			String imagePath = !path.endsWith(".gif") ? (String) result.get(0) : path;
			Bitmap bitmap = (Bitmap) result.get(1);
			boolean encrypted = imagePath.endsWith(".wf");
			StickerEditFragment.this.addSticker(sticker.getStickerId(), imagePath, sticker.getDataId(), encrypted, bitmap, sticker.getStickerType());
		}

		/**
		 * Removes the matching entry from stickerViews, whether it is the view itself or an
		 * animated wrapper around it, and from the template photoList. Both are taken out of the
		 * container as well.
		 */
		@Override
		public final void onDelete(Object view) {
			StickerEditFragment.this.clearSelection();
			List<View> views = StickerEditFragment.this.stickerViews;
			if (views != null && !StickerEditFragment.this.stickerViews.isEmpty()) {
				int index = -1;
				for (int i = 0; i < StickerEditFragment.this.stickerViews.size(); i++) {
					View child = StickerEditFragment.this.stickerViews.get(i);
					if (StickerEditFragment.this.stickerViews.get(i).equals(view)
							|| child instanceof RtimeStickerView && ((RtimeStickerView) child).sticker.equals(view)) {
						index = i;
					}
				}
				if (index != -1) {
					StickerEditFragment.this.removeRtimeSticker((StickerView) view);
					StickerEditFragment.this.stickerContainer.removeView(StickerEditFragment.this.stickerViews.get(index));
					StickerEditFragment.this.stickerViews.remove(index);
				}
			}
			if (StickerEditFragment.this.photoList != null && !StickerEditFragment.this.photoList.isEmpty()) {
				int index = -1;
				for (int i = 0; i < StickerEditFragment.this.photoList.size(); i++) {
					if (StickerEditFragment.this.photoList.get(i).getStickerView().equals(view)) {
						index = i;
					}
				}
				if (index != -1) {
					StickerEditFragment.this.stickerContainer.removeView(StickerEditFragment.this.photoList.get(index).getStickerView());
					StickerEditFragment.this.photoList.remove(index);
				}
			}
		}

		@Override
		public final void onSelect(Object view) {
		}
	}

	/**
	 * Host callbacks for template layout, filter changes, panel state, video output and scrawl
	 * undo/redo.
	 */
	public interface TemplateCallback {
		void onBackgroundArea(float degrees, float scale, float left, float top, float right, float bottom);

		void onFilterChanged(String filter);

		void onAlphaPanelShown(boolean shown);

		void onVideoSaved(String path);

		void onUndoEnabled(boolean enabled);

		void onRedoEnabled(boolean enabled);
	}

	/**
	 * Applies each progress change live to the sticker being edited. Confirm, cancel or
	 * hideAlphaPanel later decide which value is kept.
	 */
	final class AlphaSeekBarListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		@SuppressLint("NewApi")
		public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			// The bar starts at 10 so a sticker never becomes fully transparent.
			StickerEditFragment.this.stickerAlphaPercent = progress + 10;
			if (StickerEditFragment.this.editingSticker != null) {
				StickerEditFragment.this.applyEditingAlpha(StickerEditFragment.this.stickerAlphaPercent);
			}
		}

		@Override
		public final void onStartTrackingTouch(SeekBar bar) {
		}

		@Override
		public final void onStopTrackingTouch(SeekBar bar) {
		}
	}
}
