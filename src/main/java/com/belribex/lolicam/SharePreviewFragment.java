/*
 * Shows a just-saved photo or .mp4 clip and lets the user share it, save a video's cached frames
 * as a GIF, or tap an optional ad image. setMediaPath stores the path; once the views exist, it
 * loads the preview (a decoded video frame or a Fresco image), sets the placeholder, starts the ad
 * fetch and sets the video-only controls. For a video, the save button encodes the numbered raw
 * frames in the "gifImg" storage directory on a worker thread, then a Handler on the UI thread
 * hides the loading dialog. The five share targets send either the image file or, for a video, a
 * link with a title and description, and every outcome is toasted and logged. The static
 * currentInstance points at the fragment from onCreateView until onDestroyView.
 */
package com.belribex.lolicam;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cameras.dreamycam.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.belribex.lolicam.entity.ApiAdInfo;
import com.belribex.lolicam.entity.ApiAdResult;
import com.belribex.lolicam.entity.StatisticsInfo;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 分享预览界面
 */
public class SharePreviewFragment extends BaseFragment {

	/**
	 * Hidden when playback starts and shown again when playback ends or resumes.
	 */
	private View playerCover;

	private SimpleDraweeView previewImage;

	private TextView hintText;
	private TextView titleText;

	private ImageView placeholderImage;

	private FrameLayout adContainer;
	private SimpleDraweeView adImage;
	/**
	 * Result of ProStatusChecker.check; while true, loadAd fetches no ad.
	 */
	private boolean adEnabled;

	/**
	 * Last non-null path given to setMediaPath. It outlives the views so onCreateView can show it
	 * again, and its lower-cased ".mp4" suffix picks video handling everywhere.
	 */
	private String currentPath;

	/**
	 * Parallel to iconIds: index i of both is grid position i, which onShareItemClick maps to a
	 * share target.
	 */
	private List<String> labels;

	private List<Integer> iconIds;

	private ViewVideoRecorder gifEncoder;

    private GridView shareGrid;

	private GridAdapter gridAdapter;

	/**
	 * Non-null only between onCreateView and onDestroyView.
	 */
	public static SharePreviewFragment currentInstance;

    private Dialog loadingDialog;

	/**
	 * Set by the encoding thread once the GIF is written and read on the UI thread; each
	 * setMediaPath call resets it so a new video can be saved again.
	 */
	private boolean gifSaved = false;
	/**
	 * Created lazily on the UI thread, so its messages are handled there even when sent from the
	 * worker thread.
	 */
	private DismissHandler dismissHandler;

	private View saveGifLayout;
	private TextureView sharePhotoView;
	private View sharePlayIcon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		currentInstance = this;

		View view = inflater.inflate(R.layout.bv, container, false);
		bindViews(view);
		initShareItems();
		// Replays a path that arrived before the view existed.
		if (currentPath != null) {
			setMediaPath(currentPath);
		}
		return view;
	}

	/**
	 * Each outcome toasts the platform plus a result string and logs "saved_share_result" with the
	 * outcome word; nothing happens once the fragment has no host activity.
	 */
	private final UMShareListener shareListener = new UMShareListener() {

		@Override
		public void onStart(SharePlatform share_media) {

		}

		@Override
		public void onResult(SharePlatform share_media) {
			if (getHostActivity() == null) {
				return;
			}
			Toast.makeText(getHostActivity(), share_media + getHostActivity().getResources().getString(R.string.fv), Toast.LENGTH_SHORT).show();
			NoticeHelper.showMessageSafely(getHostActivity(), "saved_share_result", "成功");
		}

		@Override
		public void onError(SharePlatform share_media, Throwable throwable) {
			if (getHostActivity() == null) {
				return;
			}
			Toast.makeText(getHostActivity(), share_media + getHostActivity().getResources().getString(R.string.fu), Toast.LENGTH_SHORT).show();
			NoticeHelper.showMessageSafely(getHostActivity(), "saved_share_result", "失败");
		}

		@Override
		public void onCancel(SharePlatform share_media) {
			if (getHostActivity() == null) {
				return;
			}
			Toast.makeText(getHostActivity(), share_media + getHostActivity().getResources().getString(R.string.ft), Toast.LENGTH_SHORT).show();
			NoticeHelper.showMessageSafely(getHostActivity(), "saved_share_result", "取消");
		}
	};

	/**
	 * 划分控件
	 */
	private void bindViews(View view) {
		playerCover = view.findViewById(R.id.d4);
		previewImage = (SimpleDraweeView) view.findViewById(R.id.jr);
		hintText = (TextView) view.findViewById(R.id.jm);
		titleText = (TextView) view.findViewById(R.id.jh);
		placeholderImage = (ImageView) view.findViewById(R.id.jk);
		shareGrid = (GridView) view.findViewById(R.id.jg);

		View exitButton = view.findViewById(R.id.jf);
		// Logs the exit, deletes the cached GIF frames and removes only this fragment, leaving the
		// host activity open.
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final android.support.v4.app.FragmentActivity activity = getHostActivity();
				try {
					NoticeHelper.showMessageSafely(activity, "saved_exit");
				} catch (Exception e) {
				}
				clearCache();
				removeSelf();
			}
		});
		View homeButton = view.findViewById(R.id.ji);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the boolean resource is set and MainActivity is alive, both activities are
				// finished; otherwise only the host finishes.
				if (getHostActivity() != null && getHostActivity().getResources().getBoolean(R.bool.k)
						&& MainActivity.instance != null) {
					clearCache();
					getHostActivity().finish();
					MainActivity.instance.finish();
                    return;
				}
				if (getHostActivity() != null) {
                    clearCache();
					getHostActivity().finish();
				}
			}
		});

		// Looked up by tag and may be missing from the layout, so later code null-checks all
		// three.
		saveGifLayout = view.findViewWithTag("saveGifLayoutTag");
		sharePhotoView = (TextureView) view.findViewWithTag("sharePhotoTextureView");
		sharePlayIcon = view.findViewWithTag("sharePhotoPlayIcon");

		bindAdViews(view);
	}

	private void removeSelf() {
		android.support.v4.app.FragmentActivity activity = getHostActivity();
		if (activity == null) return;

		// executePendingTransactions makes the removal happen at once; an IllegalStateException
		// from it is swallowed so the click cannot crash.
		activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.u, R.anim.v).remove(this).commit();
		try {
			activity.getSupportFragmentManager().executePendingTransactions();
		} catch (IllegalStateException e) {
		}
	}

	public void setMediaPath(String path) {
		gifSaved = false;

		// A null path keeps the previous path and preview.
		if (path == null) return;
		gifSaved = false;

		currentPath = path;
		// The editor calls this right after adding the fragment, before its view exists;
		// onCreateView then shows the path.
		if (previewImage == null) {
			return;
		}
		// The check is case-insensitive: "clip.MP4" lower-cases to "clip.mp4" and is treated as a
		// video.
		if (currentPath.toLowerCase().endsWith(".mp4")) {
			loadVideoFrame(currentPath);
		}
		else {
			loadImage(currentPath);
		}

		// Runs after the preview is loaded so the placeholder check sees the current state.
		updateThumbnail();
		loadAd();
		updateControlsVisibility();
	}

	private void updateControlsVisibility() {
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleText.getLayoutParams();

		boolean isVideo = currentPath.toLowerCase().endsWith(".mp4");
		if (isVideo) {
			layoutParams.topMargin = DensityUtil.dpToPx(getHostActivity(), 90);
			hintText.setText(R.string.fr);
		}
		else {
			layoutParams.topMargin = DensityUtil.dpToPx(getHostActivity(), 20);
			hintText.setText(R.string.fz);
		}

		if (saveGifLayout != null) {
			if (isVideo) {
				saveGifLayout.setVisibility(View.VISIBLE);
				DrawableBuilders.shape().cornerRadiusFromDp(getHostActivity(), 20).solidFromHex("#ff617fff").applyTo(saveGifLayout);
				// The listener is set again on each call. After a save it only toasts; otherwise
				// it shows the blocking dialog, then starts the encode.
				saveGifLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (gifSaved) {
							Toast.makeText(getHostActivity(), R.string.cb, Toast.LENGTH_SHORT).show();
						}
						else {
							showLoading();
							if (dismissHandler == null) {
								dismissHandler = new DismissHandler(SharePreviewFragment.this);
							}
							encodeGifInBackground();
						}
					}
				});
			}
			else {
				// INVISIBLE rather than GONE keeps the button's space in the layout.
				saveGifLayout.setVisibility(View.INVISIBLE);
			}
		}

		if (sharePhotoView != null && sharePlayIcon != null) {
			if (isVideo) {
				sharePhotoView.setVisibility(View.VISIBLE);
				sharePlayIcon.setVisibility(View.VISIBLE);
				sharePlayIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playVideo(sharePhotoView, sharePlayIcon, currentPath);
					}
				});
			}
			else {
				sharePhotoView.setVisibility(View.INVISIBLE);
				sharePlayIcon.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Shows a frame chosen by MediaMetadataRetriever, then fits the video view into a 163dp square
	 * with the same aspect ratio, centred below a 52.5dp offset. With a 400px square, a 1600x900
	 * frame (ratio 1.78) gives 400x225 with top offset 87 and left 0; a 900x1600 frame gives
	 * 225x400 with left margin 87.
	 */
	private void loadVideoFrame(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			Bitmap bitmap = retriever.getFrameAtTime();
			if (bitmap != null) {
				previewImage.setImageBitmap(bitmap);
				if (sharePhotoView != null) {
					int wrapSize = DensityUtil.dpToPx(getHostActivity(), 163);
					int topMargin = DensityUtil.dpToPx(getHostActivity(), 52.5f);
					int wrapWidth = wrapSize, wrapHeight = wrapSize;
					float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
					if (ratio >= 1) {
						wrapHeight = (int) (wrapHeight / ratio);
					}
					else {
						wrapWidth = (int) (wrapWidth * ratio);
					}
					int leftMargin = (wrapSize - wrapWidth) / 2;
					int topMarginOffset = (wrapSize - wrapHeight) / 2;
					RelativeLayout.LayoutParams photoLayoutParams = (RelativeLayout.LayoutParams) sharePhotoView.getLayoutParams();
					photoLayoutParams.width = wrapWidth;
					photoLayoutParams.height = wrapHeight;
					photoLayoutParams.leftMargin = leftMargin;
					photoLayoutParams.topMargin = topMarginOffset + topMargin;
					sharePhotoView.setLayoutParams(photoLayoutParams);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				// Released in finally so the retriever is freed on both paths.
				retriever.release();
			}
			catch (IOException e) {
			}
		}
	}

	/**
	 * Captures the host activity at click time for use on the worker thread. An empty or missing
	 * frame directory sends message 100 right away, so the dialog closes without the saved toast
	 * because gifSaved is still false.
	 */
	private void encodeGifInBackground() {
		final android.support.v4.app.FragmentActivity activity = getHostActivity();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();

				// dirPath receives the finished GIF; cachePath holds the raw frames.
				String dirPath = StorageUtil.getStorageRoot(activity);
				String cachePath = StorageUtil.getStorageDir(activity).getAbsolutePath() + File.separator + "gifImg";
				File gifImgDir = new File(cachePath);
				File[] imgFileList = gifImgDir.listFiles();
				if (imgFileList == null || imgFileList.length == 0) {
					dismissHandler.sendEmptyMessage(100);
					return;
				}
				// Frames are named <index>_<width>_<height>.raw, and listFiles has no set order.
				Arrays.sort(imgFileList, new Comparator<File>() {
					@Override
					public int compare(File a, File b) {
						// Compares the numeric prefix, so "10_…" sorts after "9_…"; as strings,
						// "10" would come first.
						return Integer.parseInt(a.getName().split("_")[0]) - Integer.parseInt(b.getName().split("_")[0]);
					}
				});
				String[] files = new String[imgFileList.length];
				for (int i = 0; i < imgFileList.length; ++i) {
					files[i] = imgFileList[i].getAbsolutePath();
				}
				final String gifPath = encodeGif(files, dirPath);
				// Set before the UI post, so the handler sees true and shows the saved toast.
				gifSaved = true;

				try {
					// The frames are deleted once encoded; clearCache deletes the same directory.
					ApkDownloader.deleteDirectory(cachePath);
				}
				catch (IOException e) {
				}

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Scans the new file so other apps can list it, then closes the dialog.
						MediaScanner.scanFile(activity, gifPath);
						dismissHandler.sendEmptyMessage(100);
					}
				});
				
				Looper.myLooper().quit();
				Looper.loop();
			}
		});
		thread.start();
	}

    /**
     * Names the output after System.nanoTime() inside dirPath. Every frame is loaded at the size
     * read from the first file's name: "0_480_270.raw" splits into "0", "480", "270.raw", giving
     * 480x270. An empty array throws at files[0], but the caller returns before that case.
     */
    private String encodeGif(String[] files, String dirPath) {
        gifEncoder = new ViewVideoRecorder();
        long start = System.currentTimeMillis();
        long nano = System.nanoTime();
        String newPath = nano + ".gif";
        String path = dirPath + "/" + newPath;

		GifWriter gifWriter = new GifWriter();
        gifWriter.init();
        gifWriter.repeat = 0;
        gifWriter.delay = 5;
        gifWriter.start(path);

		// 帧文件名格式: 前缀_宽_高.raw
		String[] parts = new File(files[0]).getName().split("_");
		String width = parts[1];
		String height = parts[2].replace(".raw", "");
		int pixelWidth = Integer.parseInt(width);
		int pixelHeight = Integer.parseInt(height);

        for (int i = 0; i < files.length; i++) {
            // Frames are added in the sorted order they arrive in.
            gifWriter.addFrame(gifEncoder.loadBitmap(files[i], pixelWidth, pixelHeight));
        }

        gifWriter.finish();
        long end = System.currentTimeMillis();
        return path;
    }

	/**
	 * Holds the fragment weakly, so a queued message does not keep a destroyed fragment reachable.
	 * Message 100 hides the dialog and toasts only when the enclosing fragment's gifSaved is true.
	 */
	final class DismissHandler extends Handler {
		
		private WeakReference<SharePreviewFragment> fragmentRef;
		
		public DismissHandler(SharePreviewFragment fragment) {
			fragmentRef = new WeakReference<SharePreviewFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg.what == 100) {
				SharePreviewFragment fragment = fragmentRef.get();
				if (fragment == null) {
					return;
				}
				
				fragment.hideLoading();
				if (gifSaved && fragment.getHostActivity() != null) {
					Toast.makeText(fragment.getHostActivity(), R.string.cb, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * The dialog is built once with the host activity and made non-cancelable, so it stays up
	 * until message 100 arrives.
	 */
	protected void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getHostActivity(), getString(R.string.es));
        }
        loadingDialog.setCancelable(false);
        loadingDialog.show();
	}
	/**
	 * Does nothing if the dialog was never created.
	 */
	protected void hideLoading() {
        if (loadingDialog == null) {
            return;
        }
		loadingDialog.dismiss();
	}

	/**
	 * Any failure, including a missing directory, is swallowed.
	 */
	public void clearCache() {
		String cachePath = StorageUtil.getStorageDir(getHostActivity()).getAbsolutePath() + File.separator + "gifImg";
		try {
			ApkDownloader.deleteDirectory(cachePath);
		}
		catch (Exception e) {
		}
	}

	/**
	 * 加载图片
	 */
	private void loadImage(String imagePath) {
		ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + imagePath));
		imageRequestBuilder.setResizeOptions(new ResizeOptions(DensityUtil.dpToPx(getHostActivity(), 163), DensityUtil.dpToPx(getHostActivity(), 163)));
		ImageRequest imageRequest = imageRequestBuilder.build();

		// Passing the old controller lets Fresco reuse it when the preview is reloaded.
		PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setOldController(previewImage.getController());
		controllerBuilder.setAutoPlayAnimations(true);
		DraweeController controller = controllerBuilder.build();
		previewImage.setController(controller);
	}

	/**
	 * The order of the adds fixes the grid positions 0–4 used by onShareItemClick. It runs again
	 * on a locale change, rebuilding both lists and the adapter with fresh strings.
	 */
	private void initShareItems() {
		iconIds = new ArrayList<Integer>();
		labels = new ArrayList<String>();

		labels.add(getHostActivity().getResources().getString(R.string.fx));
		iconIds.add(R.drawable.hs);

		labels.add(getHostActivity().getResources().getString(R.string.g1));
		iconIds.add(R.drawable.i3);

		labels.add(getHostActivity().getResources().getString(R.string.fy));
		iconIds.add(R.drawable.i1);

		labels.add(getHostActivity().getResources().getString(R.string.g0));
		iconIds.add(R.drawable.i2);

		labels.add(getHostActivity().getResources().getString(R.string.fw));
		iconIds.add(R.drawable.hr);

		gridAdapter = new GridAdapter(getHostActivity());
		shareGrid.setAdapter(gridAdapter);
	}

	/**
	 * 更新缩略图
	 */
	private void updateThumbnail() {
		// Shows the placeholder while the image view has no drawable and clears it once one is
		// set.
		if (placeholderImage.getDrawable() == null) {
			ViewAnimator.setPlaceholder(placeholderImage, R.drawable.b1);
		}
		else {
			ViewAnimator.clearPlaceholder(placeholderImage);
		}
	}

	/**
	 * Logs "saved_share" with the target name, then shares the current path; positions outside 0–4
	 * do nothing.
	 */
	private void onShareItemClick(int position) {
		switch (position) {
		case 0:
			NoticeHelper.showMessageSafely(getHostActivity(), "saved_share", "QQ");
			shareToQq(currentPath);
			break;
		case 1:
			NoticeHelper.showMessageSafely(getHostActivity(), "saved_share", "QQ空间");
			shareToQzone(currentPath);
			break;
		case 2:
			NoticeHelper.showMessageSafely(getHostActivity(), "saved_share", "微博");
			shareToWeibo(currentPath);
			break;
		case 3:
			NoticeHelper.showMessageSafely(getHostActivity(), "saved_share", "微信");
			shareToWeixin(currentPath);
			break;
		case 4:
			NoticeHelper.showMessageSafely(getHostActivity(), "saved_share", "朋友圈");
			shareToWeixinCircle(currentPath);
			break;
		default:
			break;
		}
	}

	/**
	 * A video is shared as a link built by buildVideoMedia, not as the file. An image is shared as
	 * the file itself at QUALITY. The other four share methods follow the same split.
	 */
	private void shareToQq(String path) {
		if (path.toLowerCase().endsWith(".mp4")) {
			String title = getResources().getString(R.string.fj);
			String description = getResources().getString(R.string.fd);
			new ShareAction(getHostActivity()).setPlatform(SharePlatform.QQ)
					.withMedia(buildVideoMedia(title, description))
					.setCallback(shareListener).share();
		}
		else {
			ShareImage shareImage = new ShareImage(getHostActivity(), new File(path));
			shareImage.quality = ShareImage.ImageQuality.QUALITY;
			new ShareAction(getHostActivity()).setPlatform(SharePlatform.QQ).withMedia(shareImage).setCallback(shareListener).share();
		}
	}

	private void shareToQzone(String path) {
		if (path.toLowerCase().endsWith(".mp4")) {
			String title = getResources().getString(R.string.fk);
			String description = getResources().getString(R.string.fe);
			new ShareAction(getHostActivity()).setPlatform(SharePlatform.QZONE)
					.withMedia(buildVideoMedia(title, description))
					.setCallback(shareListener).share();
		}
		else {
			ShareImage shareImage = new ShareImage(getHostActivity(), new File(path));
			shareImage.quality = ShareImage.ImageQuality.QUALITY;
			new ShareAction(getHostActivity()).setPlatform(SharePlatform.QZONE).withMedia(shareImage).setCallback(shareListener).share();
		}
	}

	/**
	 * This target also attaches text: one string for a video and another for an image.
	 */
	private void shareToWeibo(String path) {
		if (path.toLowerCase().endsWith(".mp4")) {
			String title = getResources().getString(R.string.fl);
			String description = getResources().getString(R.string.ff);
			String content = getResources().getString(R.string.fh);
			new ShareAction(getHostActivity()).setPlatform(SharePlatform.SINA)
					.withMedia(buildVideoMedia(title, description))
					.withText(content).setCallback(shareListener).share();
		}
		else {
			ShareImage shareImage = new ShareImage(getHostActivity(), new File(path));
			shareImage.quality = ShareImage.ImageQuality.QUALITY;
			new ShareAction(getHostActivity()).setPlatform(SharePlatform.SINA)
					.withMedia(shareImage).withText(getHostActivity().getResources().getString(R.string.dj))
					.setCallback(shareListener).share();
		}
	}

	private void shareToWeixin(String path) {
		if (path.toLowerCase().endsWith(".mp4")) {
			String title = getResources().getString(R.string.fm);
			String description = getResources().getString(R.string.fg);
			new ShareAction(getHostActivity()).setPlatform(SharePlatform.WEIXIN)
					.withMedia(buildVideoMedia(title, description))
					.setCallback(shareListener).share();
		}
		else {
			ShareImage shareImage = new ShareImage(getHostActivity(), new File(path));
			shareImage.quality = ShareImage.ImageQuality.QUALITY;
			new ShareAction(getHostActivity()).setPlatform(SharePlatform.WEIXIN).withMedia(shareImage).setCallback(shareListener).share();
		}
	}

	private void shareToWeixinCircle(String path) {
		if (path.toLowerCase().endsWith(".mp4")) {
			String title = getResources().getString(R.string.fi);
			String description = getResources().getString(R.string.fc);
			new ShareAction(getHostActivity()).setPlatform(SharePlatform.WEIXIN_CIRCLE)
					.withMedia(buildVideoMedia(title, description)).setCallback(shareListener).share();
		}
		else {
			ShareImage shareImage = new ShareImage(getHostActivity(), new File(path));
			shareImage.quality = ShareImage.ImageQuality.QUALITY;
			new ShareAction(getHostActivity()).setPlatform(SharePlatform.WEIXIN_CIRCLE).withMedia(shareImage).setCallback(shareListener).share();
		}
	}

	/**
	 * The link comes from StoragePaths.shareUrl, so every shared video points at the same URL
	 * whatever the local clip; the thumbnail is a ShareImage built from the activity alone.
	 */
	private ShareVideo buildVideoMedia(String title, String description) {
		String videoUrl = StoragePaths.shareUrl;
		ShareVideo shareVideo = new ShareVideo(videoUrl);
		shareVideo.setTitle(title);
		shareVideo.setDescription(description);
		shareVideo.setThumb(new ShareImage(getHostActivity()));
		return shareVideo;
	}

	/**
	 * Sizes the ad image to the full screen width at 16:9; for a 1080px width, 1080*9/16 = 607
	 * after integer division.
	 */
	private void bindAdViews(View view) {
		adImage = (SimpleDraweeView) view.findViewById(R.id.a2);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adImage.getLayoutParams();
		int width = screenWidth;
		int height = screenWidth * 9 / 16;
		layoutParams.width = width;
		layoutParams.height = height;
		adImage.setLayoutParams(layoutParams);
		adContainer = (FrameLayout) view.findViewById(R.id.d9);
	}

	private void checkAdDisplay() {
		adEnabled = ProStatusChecker.check(getHostActivity(),
				getResources().getBoolean(R.bool.h),
				getResources().getString(R.string.as),
				getResources().getString(R.string.au));
	}

	/**
	 * Hides any previous ad first. A fetch starts only when UserPrefs.adInterstitialValue is
	 * "true" and adEnabled is false, and the reply is handled by AdCallback.
	 */
	private void loadAd() {
		checkAdDisplay();
		adImage.setVisibility(View.GONE);
		if (UserPrefs.adInterstitialValue.equals("true") && !adEnabled) {
			AdConfigFetcher fetcher = new AdConfigFetcher(getHostActivity());
			fetcher.fetchInterstitial(new AdCallback());
		}
	}

	/**
	 * A null adInfo leaves the ad hidden. A report is sent on display and again on click, and the
	 * download branch sends a third one.
	 */
	private void showAd(final ApiAdInfo adInfo) {
		if (adInfo == null) {
			return;
		}

		adImage.setVisibility(View.VISIBLE);
		PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
		controllerBuilder.setUri(Uri.parse(adInfo.getImage()));
		controllerBuilder.setAutoPlayAnimations(true);
		DraweeController controller = controllerBuilder.build();
		adImage.setController(controller);

		AdStatistics.reportIfEnabled(3, 1, adInfo.getId(), adInfo.getIsStatAd());
		adImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String linkType = adInfo.getLinkType();
				String linkId = adInfo.getLinkId();

				AdStatistics.reportIfEnabled(3, 2, adInfo.getId(), adInfo.getIsStatAd());

				// Link type "1" opens WebActivity with linkId as the url, "2" opens linkId with
				// ACTION_VIEW and ignores a missing handler, "3" queues a download; other types
				// only send the click report.
				if ("1".equals(linkType)) {
					Intent intent = new Intent(getHostActivity(), WebActivity.class);
					intent.putExtra("url", linkId);
					getHostActivity().startActivity(intent);
					getHostActivity().overridePendingTransition(R.anim.a5, R.anim.a6);
				}
				else if ("2".equals(linkType)) {
					Uri uri = Uri.parse(linkId);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException ignored) {
					}
				}
				else if ("3".equals(linkType)) {
					AdStatistics.reportIfEnabled(3, 3, adInfo.getId(), adInfo.getIsStatAd());

					StatisticsInfo statisticsInfo = AdStatistics.createStatisticsInfo(3, adInfo.getId());
					// Statistics go with the download only when getIsStatAd is "1".
					if (!adInfo.getIsStatAd().equals("1")) {
						statisticsInfo = null;
					}

					if (LoliCamApplication.instance != null) {
						boolean added = LoliCamApplication.instance.submitDownload(linkId, adInfo.getName(), adInfo.getMd5(), statisticsInfo);
						// A false return from submitDownload is reported with a toast.
						if (!added) {
							Toast.makeText(getHostActivity(), getHostActivity().getResources().getString(R.string.g3), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}

	/**
	 * Reapplies the hint (video or photo) and title in the new locale and rebuilds the share items
	 * so their labels are reloaded.
	 */
	@Override
	public void onLocaleChanged(Locale locale) {
		super.onLocaleChanged(locale);
		hintText.setText(getStringById(currentPath != null && currentPath.toLowerCase().endsWith(".mp4") ? R.string.fr : R.string.fz));
		titleText.setText(getStringById(R.string.fs));
		initShareItems();
	}

	/**
	 * Row count and items come from iconIds; getItem returns the drawable id, and each row's click
	 * passes its position to onShareItemClick.
	 */
	public final class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public GridAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return iconIds.size();
		}

		@Override
		public Object getItem(int i) {
			return iconIds.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = new ViewHolder();

			// A recycled row reuses the holder stored in its tag; only a new row is inflated and
			// tagged.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ah, null);
				viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.ad);
				viewHolder.itemIcon = (ImageView) convertView.findViewById(R.id.jj);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Bound again on every call because a recycled row may now show a different position.
			viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onShareItemClick(position);
				}
			});
			viewHolder.itemIcon.setBackgroundResource(iconIds.get(position));

			return convertView;
		}

		public final class ViewHolder {
			RelativeLayout itemLayout;
			ImageView itemIcon;
		}
	}

	private String getStringById(int id) {
		return getHostActivity().getResources().getString(id);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (videoPlayer != null) {
			videoPlayer.pause();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			if (videoPlayer != null) {
				videoPlayer.pause();
			}
		}
	}

	/**
	 * Hides the dialog and clears the static pointer. The player is released and set to null, so
	 * the next playVideo builds a new one.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		hideLoading();
		currentInstance = null;
		// A removed screen's views are gone: setMediaPath keeps the path for the next onCreateView.
		previewImage = null;
		if (videoPlayer != null) {
			videoPlayer.pause();
			videoPlayer.release();
			videoPlayer = null;
		}
	}

	/**
	 * Pauses the video, as when the editor records a new one.
	 */
	public void stopPreview() {
		if (videoPlayer != null) {
			videoPlayer.pause();
		}
	}

	/**
	 * Null until the first playVideo call and again after onDestroyView.
	 */
	private VideoPlayer videoPlayer = null;
	/**
	 * Sets the player to repeat all and starts it; playVideo then supplies the surface and source.
	 */
	private void initVideoPlayer() {
		videoPlayer = new VideoPlayer(getHostActivity(), "VideoPlayer");
		videoPlayer.setRepeatMode(VideoPlayer.RepeatMode.ALL_REPEAT);
		videoPlayer.prepare();
		videoPlayer.play();
	}
	/**
	 * Each tap points the player at the given surface and one source, then seeks to 0 so playback
	 * restarts from the beginning. The listeners hide the play icon and playerCover on start and
	 * show them again on resume or end.
	 */
	private void playVideo(TextureView textureView, final View cover, String path) {
		if (videoPlayer == null) {
			initVideoPlayer();
		}
		videoPlayer.setTextureView(textureView);
		videoPlayer.setSources(new VideoPlayer.Source[]{VideoPlayer.Source.createSource(path)});
		videoPlayer.onStartListener = new VideoPlayer.StartListener() {
			@Override
			public void onStart() {
				if (cover != null) {
					cover.setVisibility(View.INVISIBLE);
				}
				if (playerCover != null) {
					playerCover.setVisibility(View.INVISIBLE);
				}
			}
		};
		videoPlayer.playbackListener = new VideoPlayer.PlaybackListener() {
			@Override
			public void onResume() {
				if (cover != null) {
					cover.setVisibility(View.VISIBLE);
				}
				if (playerCover != null) {
					playerCover.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onEnd() {
				if (cover != null) {
					cover.setVisibility(View.VISIBLE);
				}
				if (playerCover != null) {
					playerCover.setVisibility(View.VISIBLE);
				}
			}
		};
		videoPlayer.seekTo(0);
	}

	/**
	 * Only onSuccess acts; a failed fetch leaves the ad image hidden.
	 */
	final class AdCallback extends HttpCallback {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(Object data) {
			handleAdResponse((String) data);
		}

		@Override
		public void onFailure(Exception e) {
		}

		@Override
		public void onFinish() {
		}

		/**
		 * Parses the reply; type "1" passes its interstitial to showAd. Any parse or lookup
		 * exception is swallowed, leaving the ad hidden.
		 */
		private void handleAdResponse(String data) {
			try {
				ApiAdResult result = ResultParser.parseApiAdResult(data);

				String type = result.getData().getType();
				if (type.equals("1")) {
					showAd(result.getData().getInterstitial());
				}
				else if (type.equals("2")) {
					if (getHostActivity().getResources().getBoolean(R.bool.s)) {
						if (WelcomeActivity.permissionGranted) {
							adContainer.setVisibility(View.VISIBLE);
							final String id = getHostActivity().getResources().getString(R.string.a5);
							final String slotId = getHostActivity().getResources().getString(R.string.a9);
                            adContainer.setVisibility(View.GONE);
						}
					}
				}
			}
			catch (Exception e) {
			}
		}
	}

}
