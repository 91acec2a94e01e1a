/*
 * Builds the photo-picking home screen. It inflates a layout and wires its buttons, then fills a
 * folder list and a three-column photo grid from MediaScanner. It also shows a banner ad fetched
 * over HTTP unless the user is pro. onCreateView runs bindViews before setupLists because
 * setupLists and loadAds read the views that bindViews stores in fields. A photo tap hands the
 * chosen path to CutpasteActivity along with whatever template or sticker setTemplate or
 * setSticker stored earlier, since those fields are read only at tap time. The camera tile and
 * camera button instead remove this fragment, and onCreateAnimation reports its enter and exit
 * transitions to the optional Callback.
 */
package com.belribex.lolicam;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cameras.dreamycam.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.commons.entity.Photo;
import com.belribex.commons.entity.PhotoDirectory;
import com.belribex.lolicam.entity.ApiAdInfo;
import com.belribex.lolicam.entity.ApiAdResult;
import com.belribex.lolicam.entity.StatisticsInfo;

import java.util.List;

/**
 * photo selection page
 */
public class HomeFragment extends BaseFragment {

    /**
     * Listener for this fragment's transition animations; isEntering is the enter flag the
     * fragment manager passed to onCreateAnimation, the same value for both the start and end call
     * of one transition.
     */
    public interface Callback {
        void onAnimationStarted(boolean isEntering);

        void onAnimationEnded(boolean isEntering);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View wrapper = inflater.inflate(R.layout.bs, container, false);

        // Order matters: setupLists and loadAds dereference folderPanel, bottomLayout,
        // titleLayout, gridList and adContainer, which are only assigned here.
        bindViews(wrapper);
        setupLists();

        return wrapper;
    }

    /**
     * Mirrors folderPanel visibility; toggleFolderPanel flips both together, and the directory
     * click handler resets both to hidden.
     */
    private boolean isFolderPanelShown = false;

    private RelativeLayout folderPanel;
    private RecyclerView directoryList;
    private RecyclerView gridList;
    private TextView albumNameText;
    private SimpleDraweeView bannerImage;

    private RelativeLayout cameraButtonLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout titleLayout;

    private PhotoDirectoryAdapter directoryAdapter;
    private PhotoAdapter photoAdapter;

    /**
     * The four sticker and template fields are set from outside through setSticker and setTemplate
     * and read only when a photo is tapped; null or empty means none.
     */
    private String stickerUrl;
    private String stickerFileType;
    private String templateId;
    private String templateUrl;

    private ViewGroup adContainer;
    private SimpleDraweeView adImage;

    private RelativeLayout otherLayout;
    private ImageView cameraBackImage;
    private ImageView homeCameraImage;

    private void bindViews(View wrapper) {
        cameraButtonLayout = (RelativeLayout) wrapper.findViewById(R.id.i3);
        cameraButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.support.v4.app.FragmentActivity hostActivity = getHostActivity();
                try {
                    // The click is reported first, and any exception from reporting is swallowed
                    // so that removeSelf still runs and the page closes.
                    NoticeHelper.showMessageSafely(hostActivity, "select_camera");
                } catch (Exception e) {

                }
                removeSelf();
            }
        });

        albumNameText = (TextView) wrapper.findViewById(R.id.la);
        bannerImage = (SimpleDraweeView) wrapper.findViewById(R.id.e3);

        folderPanel = (RelativeLayout) wrapper.findViewById(R.id.hz);
        directoryList = (RecyclerView) wrapper.findViewById(R.id.il);
        LinearLayoutManager directoryLayoutManager = new LinearLayoutManager(getHostActivity());
        directoryLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        directoryList.setLayoutManager(directoryLayoutManager);

        gridList = (RecyclerView) wrapper.findViewById(R.id.iq);
        // Three columns, scrolling vertically, for the photo grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getHostActivity(), 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        gridList.setLayoutManager(gridLayoutManager);

        bottomLayout = (RelativeLayout) wrapper.findViewById(R.id.ig);
        titleLayout = (RelativeLayout) wrapper.findViewById(R.id.ih);

        // Looked up by tag rather than id, so a layout may lack it; the null checks below skip the
        // wiring when it is absent.
        cameraBackImage = (ImageView) wrapper.findViewWithTag("cameraBack");

        wrapper.findViewById(R.id.ic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.support.v4.app.FragmentActivity hostActivity = getHostActivity();
                try {
                    NoticeHelper.showMessageSafely(hostActivity, "select_setting");
                } catch (Exception e) {

                }
                SettingActivity.start(getHostActivity());
            }
        });

        if (cameraBackImage != null) {
            cameraBackImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    getHostActivity().onBackPressed();
                }
            });

        }
        homeCameraImage = (ImageView) wrapper.findViewWithTag("img_camera_home");
        if (homeCameraImage != null) {
            // Only the exact string "true" shifts the image down; setMargins also sets its left,
            // right and bottom margins to zero, and the top margin comes from an integer resource
            // passed through dpToPx.
            String foldingCamera = BelribexPrefs.getString(getAppContext(), UserPrefs.placeholderText);
            if (foldingCamera.equals("true")) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) homeCameraImage.getLayoutParams();
                layoutParams.setMargins(0, DensityUtil.dpToPx(getAppContext(), getAppContext().getResources().getInteger(R.integer.i)), 0, 0);
                homeCameraImage.setLayoutParams(layoutParams);
            }
        }

        otherLayout = (RelativeLayout) wrapper.findViewWithTag("layout_other");
        if (otherLayout != null) {
            // Same preference and test as above, with a different integer resource for the top
            // margin of the other layout.
            String foldingCamera = BelribexPrefs.getString(getAppContext(), UserPrefs.placeholderText);
            if (foldingCamera.equals("true")) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) otherLayout.getLayoutParams();
                layoutParams.setMargins(0, DensityUtil.dpToPx(getAppContext(), getAppContext().getResources().getInteger(R.integer.j)), 0, 0);
                otherLayout.setLayoutParams(layoutParams);
            }
        }

        bindAdViews(wrapper);
    }

    /**
     * Makes the banner visible and loads imageUrl; each tap re-runs refreshProState so the
     * reported label matches the current pro state, then opens linkUrl in WebActivity.
     */
    public void showBanner(String imageUrl, final String linkUrl) {
        bannerImage.setVisibility(View.VISIBLE);
        bannerImage.setImageURI(Uri.parse(imageUrl));
        bannerImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshProState();
                // The label sent with the click event is chosen by the pro state just refreshed.
                String isProString = isProUser ? "Pro用户" : "普通用户";
                NoticeHelper.showMessageSafely(getHostActivity(), "main_store_click", isProString);
                WebActivity.start(getHostActivity(), linkUrl);
            }
        });
    }

    /**
     * Returns early once detached, when getHostActivity gives null; otherwise the removal is
     * committed with custom animations and then executed at once instead of waiting for the next
     * pass.
     */
    private void removeSelf() {
        android.support.v4.app.FragmentActivity hostActivity = getHostActivity();
        if (hostActivity == null) {
            return;
        }
        hostActivity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.u, R.anim.v)
                .remove(this).commit();
        try {
            // An IllegalStateException from the immediate execution is ignored; the removal has
            // already been committed above.
            hostActivity.getSupportFragmentManager().executePendingTransactions();
        } catch (IllegalStateException e) {
        }
    }

    private void setupLists() {
        folderPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFolderPanel();
            }
        });

        // The first four radii take this integer resource and the last four are zero.
        final int smallRadius = getResources().getInteger(R.integer.av);
        DrawableBuilders.GradientShapeBuilder shapeBuilder = DrawableBuilders.shape()
                .solid(getResources().getColor(R.color.gd));
        shapeBuilder.cornerRadiiFromDp(getHostActivity(),
                new float[]{smallRadius, smallRadius, smallRadius, smallRadius, 0, 0, 0, 0})
                .applyTo(bottomLayout);

        // An empty listener makes the bottom bar consume taps so they do not reach views beneath
        // it.
        bottomLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        titleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the title opens or closes the folder panel, as tapping the panel itself
                // does.
                toggleFolderPanel();
            }
        });
        //Spacing and padding of the photo grid
        int spacing = DensityUtil.dpToPx(getAppContext(), getAppContext().getResources().getInteger(R.integer.aw));
        int padding = DensityUtil.dpToPx(getAppContext(), getAppContext().getResources().getInteger(R.integer.ax));
        // Left and right get the padding value, the top gets one spacing and the bottom a negative
        // spacing; with a spacing of 8px that is 8px of top padding and -8px of bottom padding.
        gridList.setPadding(padding, spacing, padding, -spacing);
        gridList.addItemDecoration(new GridSpacingItemDecoration(spacing, spacing, spacing, spacing));
        directoryAdapter = new PhotoDirectoryAdapter(getHostActivity());
        directoryList.setAdapter(directoryAdapter);
        photoAdapter = new PhotoAdapter(getHostActivity());
        gridList.setAdapter(photoAdapter);
        // Runs after both adapters exist, because loadAlbums assigns click listeners on them.
        loadAlbums();
        loadAds();
    }

    private void toggleFolderPanel() {
        if (isFolderPanelShown) {
            isFolderPanelShown = false;
            folderPanel.setVisibility(View.GONE);
        } else {
            isFolderPanelShown = true;
            folderPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the photo albums and handles clicks on albums and photos
     */
    private void loadAlbums() {
        // The first directory is treated as the combined entry: it is renamed from a string
        // resource, listed with the rest, and its photos fill the grid; at least one directory is
        // needed since get(0) is read unconditionally.
        MediaScanner.scanAlbums(getHostActivity(), new MediaScanner.AlbumCallback() {
            @Override
            public void onAlbumsLoaded(List<PhotoDirectory> directories) {
                directories.get(0).setName(getHostActivity().getResources().getString(R.string.dk));
                directoryAdapter.setItems(directories, true);
                PhotoDirectory photoDirectory = directories.get(0);
                String name = photoDirectory.getName();
                albumNameText.setText(name + " ");
                // The grid is filled only when the photo list is non-null and its paths are
                // non-empty; otherwise the grid keeps what it had.
                if (photoDirectory.getPhotos() != null && !photoDirectory.getPhotoPaths().isEmpty()) {
                    photoAdapter.setItems(photoDirectory.getPhotos(), true);
                }
            }
        });

        directoryAdapter.itemClickListener = new AdapterCallbacks.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Switches the grid to the tapped directory and closes the panel, resetting
                // isFolderPanelShown so the next title tap opens it again.
                PhotoDirectory newDirectory = directoryAdapter.items.get(position);
                photoAdapter.setItems(newDirectory.getPhotos(), true);
                albumNameText.setText(newDirectory.getName() + " ");
                isFolderPanelShown = false;
                folderPanel.setVisibility(View.GONE);
            }
        };

        /**
         * The camera tile closes this page; a photo opens CutpasteActivity
         * with the template or sticker set on this page, if any
         */
        photoAdapter.itemClickListener = new AdapterCallbacks.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Guards against a tap arriving after the fragment has left its activity.
                if (photoAdapter == null || getHostActivity() == null) {
                    return;
                }

                // When the adapter shows a camera tile, position 0 is that tile, not a photo, and
                // tapping it closes this page like the camera button does.
                if (photoAdapter.showCameraTile && position == 0) {
                    NoticeHelper.showMessageSafely(getHostActivity(), "select_camera", "从相册");
                    removeSelf();
                    return;
                }

                android.support.v4.app.FragmentActivity hostActivity = getHostActivity();
                try {
                    NoticeHelper.showMessageSafely(hostActivity, "select_album");
                } catch (Exception e) {

                }
                String selectedPicture = ((Photo) photoAdapter.getItem(position)).getPath();
                // An invalid path ends the tap here, with no activity started.
                boolean isPathValid = LaunchChecker.isPhotoValid(getHostActivity(), selectedPicture, true);
                if (!isPathValid) {
                    return;
                }

                // A template wins only when both its id and URL are non-empty. The sticker pair
                // needs just a non-empty URL. With neither, the photo opens alone.
                if (templateId == null || templateUrl == null || templateId.isEmpty() || templateUrl.isEmpty()) {
                    if (stickerUrl == null || stickerUrl.isEmpty()) {
                        CutpasteActivity.startWithPhoto(getHostActivity(), selectedPicture);
                    } else {
                        CutpasteActivity.startWithSticker(getHostActivity(), selectedPicture, stickerUrl, stickerFileType);
                    }

                } else {
                    CutpasteActivity.startWithTemplate(getHostActivity(), selectedPicture, templateId, templateUrl);
                }
            }
        };
    }

    /**
     * Optional and set from within the package; while it is null, animation events are dropped.
     */
    HomeFragment.Callback callback;

    // notifies the callback when the transition animation starts and ends
    @Override
    public final Animation onCreateAnimation(final int transit, final boolean enter, int nextAnim) {
        // A zero nextAnim means no custom animation was given, so the default is used and the
        // callback is never called.
        if (nextAnim == 0) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }

        // The animation is loaded here so a listener can be attached, and it is returned in place
        // of the default one; enter is captured from the argument, so start and end report the
        // same direction.
        Animation anim = AnimationUtils.loadAnimation(getHostActivity(), nextAnim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (callback != null) {
                    callback.onAnimationStarted(enter);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) {
                    callback.onAnimationEnded(enter);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return anim;
    }

    private void bindAdViews(View wrapper) {
        adContainer = (ViewGroup) wrapper.findViewById(R.id.al);
        adImage = (SimpleDraweeView) wrapper.findViewById(R.id.a2);
    }

    /**
     * A template is used only when both values are non-empty, so clearing either falls back to the
     * sticker or to the plain photo.
     */
    public void setTemplate(String templateId, String templateUrl) {
        this.templateId = templateId;
        this.templateUrl = templateUrl;
    }

    /**
     * Only a non-empty stickerUrl selects the sticker path; stickerFileType is passed along
     * unchecked.
     */
    public void setSticker(String stickerUrl, String stickerFileType) {
        this.stickerUrl = stickerUrl;
        this.stickerFileType = stickerFileType;
    }

    /**
     * Cached pro state, refreshed by refreshProState before each ad decision and each banner tap
     * rather than read once.
     */
    private boolean isProUser = false;

    /**
     * Recomputes isProUser through ProStatusChecker, using a boolean resource and two string
     * resources as its inputs.
     */
    public void refreshProState() {
        String monthKey = getResources().getString(R.string.as);
        String yearKey = getResources().getString(R.string.au);
        boolean pro = getResources().getBoolean(R.bool.h);
        isProUser = ProStatusChecker.check(getHostActivity(), pro, monthKey, yearKey);
    }

    public void loadAds() {
        refreshProState();
        // Ads are requested only when UserPrefs.adPhotoBannerValue is the string "true" and the
        // user is not pro; otherwise the ad container is hidden and no request is made.
        if (UserPrefs.adPhotoBannerValue.equals("true") && !isProUser) {
            new AdConfigFetcher(getHostActivity())
                    .fetchBanner(new AdLoader());
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Callback for the banner request; only onSuccess acts, casting the response to a String and
     * parsing it, while start, failure and finish do nothing.
     */
    final class AdLoader extends HttpCallback {

        @Override
        public void onSuccess(Object response) {
            parseAd((String) response);
        }

        private void parseAd(String response) {
            // Any exception while parsing or showing, such as missing data in the result, is
            // swallowed and leaves the ad area as it was.
            try {
                ApiAdResult networkResult = ResultParser.parseApiAdResult(response);
                String mode = networkResult.getData().getType();
                // Type "1" carries a banner, which goes to showAd; showAd returns without change
                // when the banner is null.
                if (mode.equals("1")) {
                    final ApiAdInfo image = networkResult.getData().getBanner();
                    showAd(image);
                } else if (mode.equals("2") && getHostActivity().getResources().getBoolean(R.bool.s)) {
                    String packageName = getHostActivity().getResources().getString(R.string.a5);
                    String className = getHostActivity().getResources().getString(R.string.a6);
                    ViewGroup view = adContainer;
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFailure(Exception e) {

        }

        @Override
        public void onFinish() {

        }
    }

    private void showAd(final ApiAdInfo ad) {
        if (ad == null) {
            return;
        }
        adImage.setVisibility(View.VISIBLE);
        int width = screenWidth;
        // Height is a 64:10 strip of the screen width with integer division; for a 1080px width,
        // 1080 * 10 / 64 = 10800 / 64 = 168.
        int height = width * 10 / 64;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adImage.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        adImage.setLayoutParams(layoutParams);
        adImage.setImageURI(Uri.parse(ad.getImage()));
        // Each report passes 2 and the ad id; the second argument is 1 for this display, 2 for any
        // tap, and 3 as well for a download.
        AdStatistics.reportIfEnabled(2, 1, ad.getId(), ad.getIsStatAd());

        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String linkType = ad.getLinkType();
                final String linkId = ad.getLinkId();
                AdStatistics.reportIfEnabled(2, 2, ad.getId(), ad.getIsStatAd());
                // Link type "1" opens linkId in WebActivity with a transition, "2" hands linkId to
                // any app handling ACTION_VIEW and does nothing if none exists, "3" starts a
                // download of linkId, and any other value only records the tap.
                if ("1".equals(linkType)) {
                    Intent intent = new Intent(getHostActivity(), WebActivity.class);
                    intent.putExtra("url", linkId);
                    getHostActivity().startActivity(intent);
                    getHostActivity().overridePendingTransition(R.anim.a5, R.anim.a6);
                } else if ("2".equals(linkType)) {
                    Uri uri = Uri.parse(linkId);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                } else if ("3".equals(linkType)) {
                    AdStatistics.reportIfEnabled(2, 3, ad.getId(), ad.getIsStatAd());
                    StatisticsInfo statisticsInfo = AdStatistics.createStatisticsInfo(2, ad.getId());
                    // Statistics go with the download only when the ad's stat flag is exactly "1";
                    // otherwise null is passed.
                    if (!ad.getIsStatAd().equals("1")) {
                        statisticsInfo = null;
                    }
                    // Without an application instance nothing is downloaded; a false return from
                    // submitDownload shows a short toast from a string resource.
                    if (LoliCamApplication.instance != null) {
                        boolean success = LoliCamApplication.instance.submitDownload(linkId, ad.getName(), ad.getMd5(), statisticsInfo);
                        if (!success) {
                            Toast.makeText(getHostActivity(), getHostActivity().getResources().getString(R.string.g3), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }
}
