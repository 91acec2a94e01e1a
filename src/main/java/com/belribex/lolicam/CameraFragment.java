/*
 * Runs the camera capture screen: it sizes a 720×1280 preview and wires the top bar, the bottom
 * bar and the popup panels. Beauty, bling, filter and ratio choices are pushed into the
 * CameraPreview as AdjustmentData, FilterData and blend layer rectangles. onResume starts the
 * preview with this fragment as the CameraEngine listener, and onCameraOpened or
 * onCameraOpenFailed then sets isActive, which gates capture and flash cycling. A capture press
 * either runs the CountdownHandler or calls takePicture at once. The saved frame is cropped to the
 * band between the two mask views and then either scanned into the media store or passed to a
 * CutpasteActivity route.
 */
package com.belribex.lolicam;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cameras.dreamycam.R;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.camera.CameraPreview;
import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;
import com.belribex.lolicam.entity.FilterInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements CameraEngine.CameraListener, so the camera open result arrives here, and
 * View.OnClickListener, so one onClick switch serves every button that registers this fragment.
 */
public class CameraFragment extends BaseFragment implements View.OnClickListener, CameraEngine.CameraListener {

    /**
     * 关闭
     */
    private ImageButton closeButton;
    /**
     * 比例设置
     */
    private ImageButton sizeButton;
    /**
     * 闪光模式
     */
    private ImageButton timerButton;
    /**
     * 切换镜头
     */
    private ImageButton switchLensButton;
    /**
     * 美颜
     */
    private ImageButton beautyButton;
    /**
     * 拍照按钮
     */
    private ImageButton blingButton;
    /**
     * 滤镜
     */
    private ImageButton filterButton;
    /**
     * 滤镜显示/隐藏
     */
    private View filterPanel;
    /**
     * 美颜显示/隐藏
     */
    private View beautyPanel;
    /**
     * 美颜级别0
     */
    private TextView beautyLevel0Text;
    /**
     * 美颜级别1
     */
    private TextView beautyLevel1Text;
    /**
     * 美颜级别2
     */
    private TextView beautyLevel2Text;
    /**
     * 美颜级别3
     */
    private TextView beautyLevel3Text;
    /**
     * 美颜级别4
     */
    private TextView beautyLevel4Text;
    /**
     * 比例设置
     */
    private View sizePanel;

    /**
     * 拍照顶部layout
     */
    private View topBar;

    /**
     * 额外功能集合
     */
    private View moreLayout;

    /**
     * 拍照额外功能 入口button
     */
    private ImageButton moreButton;

    /**
     * 3:4 比例
     */
    private ImageView ratio34Button;

    /**
     * 1:1 比例
     */
    private ImageView ratio11Button;
    /**
     * 4:3 比例
     */
    private ImageView ratio43Button;
    /**
     * 16:9 比例
     */
    private ImageView ratio169Button;
    /**
     * 全屏 比例
     */
    private ImageView ratioFullButton;

    /**
     * 自动保存布局
     */
    private View autoSaveLayout;

    /**
     * 自动保存开关
     */
    private ImageView autoSaveButton;

    /**
     * 自动保存文案
     */
    private TextView autoSaveText;
    /**
     * Index of the chosen ratio: 0 full screen, 1 is 3:4, 2 is 1:1, 3 is 4:3 and 4 is 16:9. It
     * starts at -1 so that the first selectRatio(ratioFullButton, 0) in initViews is not skipped
     * by the equality check.
     */
    private int selectedRatio = -1;


    /**
     * Ratio icon currently drawn at level 1; selectRatio sets it back to level 0 before it marks
     * the new one.
     */
    private ImageView selectedRatioView;

    /**
     * True only between onCameraOpened and onCameraOpenFailed; while false, capture shows the
     * prompt and the flash mode cannot change.
     */
    private boolean isActive;

    /**
     * Cleared by setBottomBarVisible(false) while a countdown runs and set again once the picture
     * is taken.
     */
    public boolean isControlsVisible = true;

    private View topMaskView;

    private View bottomMaskView;

    /**
     * Preview size in pixels, read from cameraPreview in selectRatio; it falls back to the screen
     * values while the view is still unmeasured and reports 0.
     */
    private int previewWidth;
    private int previewHeight;

    /**
     * Template and sticker values chosen in setTemplate and setSticker; takePicture reads them to
     * decide which editor route opens.
     */
    private String templateId;
    private String templateUrl;

    private String stickerUrl;
    private String stickerFileType;

    private CameraPreview cameraPreview;
    private View saveToastView;

    private View saveDoneToastView;

    /**
     * Mirrors the selected state of autoSaveButton; it decides whether a capture is only saved and
     * scanned or opened in an editor.
     */
    private boolean isAutoSaveOn = false;

    private ImageButton blingToggleButton;
    private View blingPanel;
    private ImageView blingImage1;
    private ImageView blingImage2;
    private ImageView blingImage3;
    private ImageView blingImage4;

    /**
     * Visible only while isBlingLocked is false, and only while the controls are shown.
     */
    private ImageView cameraLockBling;

    /**
     * 美颜、bling 强度及 bling 图片
     */
    private float beautyLevel;
    /**
     * Bling strength as a fraction from seekbar progress, for example progress 40 gives 0.4. Any
     * non-zero value sends the capture press to the payment screen unless isBlingLocked is true.
     */
    private float blingLevel = 0;
    private List<ImageView> blingImages;

    private SeekBar blingSeekBar;

    /**
     * Result of ProStatusChecker.check, refreshed by refreshProState before each use that depends
     * on it.
     */
    private boolean isBlingLocked;

    /**
     * Stub for the prompt shown when the camera fails to open.
     */
    private ViewStub proStub;

    private View rootView;

    /**
     * Mask heights from the last layoutPreview run; onFilterChosen reuses them so a new blend
     * layer matches the current ratio.
     */
    private int blendTop;
    private int blendBottom;
    /**
     * Filter loaded in onFilterChosen and cleared in onCancel; onPause detaches it from the
     * preview and onResume puts it back.
     */
    private FilterData filterData;

    private AdjustmentData adjustmentData;
    private Bitmap blendBitmap;
    /**
     * Path of the last saved capture. onPause keeps the last preview frame only once this is set.
     */
    private String lastSavedPath;
    private FilterInfo selectedFilterInfo;  //选择的滤镜
    private int filterProgress;             //选择的滤镜程度
    public FilterFragment filterController;  //滤镜列表Fragment
    private DisplayMetrics displayMetrics;  //屏幕尺寸数据
    /**
     * Set by setButtonsVisible; onCameraOpened shows the timer button only when this is true.
     */
    private boolean isPreviewShown;
    /**
     * Locked state passed to onCameraOpened; while set, the timer button stays GONE and the flash
     * row ignores clicks.
     */
    private boolean isLockedMode;
    /**
     * Time of the last accepted capture, used by takePicture to drop presses within 2000 ms.
     */
    private long lastCaptureTime;

    /**
     * Created on the first counted capture and reused after that; the lens switch reads its
     * remainingSeconds.
     */
    public CountdownHandler countdownHandler;
    private TextView delayHintText;         //倒计时TextView
    /**
     * 是否开启倒计时
     */
    public boolean isCountEnabled;

    private TextView autoCountText;
    private ImageView autoCountButton;
    private View autoCountLayout;
    private TextView flashText;
    private ImageView flashButton;
    private View flashLayout;

    private TextView titleText;

    /**
     * Flash mode index handed to CameraEngine.setFlashModeByIndex; cycleTimerMode moves it 0 → 3 →
     * 1 → 0.
     */
    private int timerMode;

    /**
     * Listener installed on the FilterFragment; it keeps filterData, filterProgress and the blend
     * layer in step with the list.
     */
    private FilterFragment.FilterListener filterListener;


    /**
     * Order matters: displayMetrics must be set before initViews, because initPreview reads it.
     * refreshProState must run first so cameraLockBling gets the right visibility.
     * initCaptureState needs the views and cameraPreview that initViews finds.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.bc, container, false);
        displayMetrics = getResources().getDisplayMetrics();
        rootView = view;
        refreshProState();
        initViews(view);
        initCaptureState();
        return view;
    }

    /**
     * Puts back the filter and adjustment that onPause removed, then starts the preview with this
     * fragment as the listener for the open result.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Adds the same window flag value that onPause clears, so the flag is held only while the
        // fragment is resumed.
        setKeepScreenOn(true);

        if (cameraPreview != null) {
            cameraPreview.onResume();
            //切换页面继续恢复滤镜效果
            cameraPreview.setFilterAndAdjustment(filterData, adjustmentData);
            cameraPreview.startPreview(cameraPreview.getCameraIdOrDefault(), this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        setKeepScreenOn(false);

        if (cameraPreview != null) {
            cameraPreview.onPause();
            //切换页面清除滤镜效果
            cameraPreview.setFilterAndAdjustment(null, null);
            // Until a picture has been saved, the last frame is cleared on stop; after a capture
            // it is kept.
            boolean clearLastFrame = lastSavedPath == null;
            cameraPreview.stopPreview(clearLastFrame);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        if (cameraPreview != null) {
            // Only onDestroyView releases the camera thread; onPause stops the preview but keeps
            // the thread.
            cameraPreview.releaseCameraThread();
        }
    }

    /**
     * Queries ProStatusChecker with three resource values and stores the answer in isBlingLocked;
     * callers run it before reading that flag.
     */
    private void refreshProState() {
        boolean bool = ProStatusChecker.check(getActivity(), getActivity().getResources()
                .getBoolean(R.bool.h), getActivity().getResources().getString(R.string.as), getActivity().getResources()
                .getString(R.string.au));
        if (isBlingLocked != bool) {
            isBlingLocked = bool;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Close button. With R.bool.k false it always opens the navigation view. With k true
            // it goes back only when the intent extra equals MainActivity.cameraTag, and a missing
            // extra leads to the navigation view. Nothing happens when the activity is null or
            // finishing.
            case R.id.b0:
                // 打开 navigation view
                android.support.v4.app.FragmentActivity activity = getActivity();
                try {
                    NoticeHelper.showMessageSafely(activity, "camera_exit");
                } catch (Exception e) {
                    // ignore
                }
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null && !mainActivity.isFinishing()
                        && !getResources().getBoolean(R.bool.k)) {
                    // 打开 navigation view
                    mainActivity.showNavigation();
                } else if (mainActivity != null && !mainActivity.isFinishing()
                        && getResources().getBoolean(R.bool.k)
                        && !MainActivity.cameraTag.equals(getActivity().getIntent
                        ().getStringExtra(MainActivity.navigationTagKey))) {
                    // 打开 navigation view
                    mainActivity.showNavigation();
                } else if (mainActivity != null && !mainActivity.isFinishing()
                        && getResources().getBoolean(R.bool.k)
                        && MainActivity.cameraTag.equals(getActivity().getIntent()
                        .getStringExtra(MainActivity.navigationTagKey))) {
                    mainActivity.onBackPressed();
                }
                break;
            case R.id.b1:
                onBlingClicked();
                break;
            // Size button: toggles the ratio panel and hides the more panel, the bling panel and
            // the save toast, so only one popup is open.
            case R.id.b8:
                // 切换比例面板显示
                sizePanel.setVisibility(sizePanel.getVisibility() == View.VISIBLE ? View.INVISIBLE
                        : View.VISIBLE);
                if (moreLayout != null) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }

                if (blingPanel != null) {
                    blingPanel.setVisibility(View.INVISIBLE);
                }

                if (saveToastView != null) {
                    saveToastView.setVisibility(View.INVISIBLE);
                }
                break;
            // Lens switch. During a countdown remainingSeconds goes 3, 2, 1 and then -1 at the
            // capture. The check blocks the switch while it is 1 or 0, which is the final second
            // before the picture is taken.
            case R.id.b9:
                android.support.v4.app.FragmentActivity hostActivity = getActivity();
                try {
                    NoticeHelper.showMessageSafely(hostActivity, "camera_change_lens");
                } catch (Exception e) {
                    // ignore
                }

                if (countdownHandler != null && (countdownHandler.remainingSeconds <= 1)
                        && countdownHandler.remainingSeconds >= 0) {
                    return;
                }

                if (moreLayout != null) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }
                if (blingPanel != null) {
                    blingPanel.setVisibility(View.INVISIBLE);
                }

                sizePanel.setVisibility(View.INVISIBLE);

                cameraPreview.switchCamera();
                break;

            // The empty array makes applyTimerMode update the top-bar timer icon rather than the
            // flash row in the more panel.
            case R.id.b3:
                cycleTimerMode(new String[0]);
                break;
            case R.id.az:
                toggleBeautyPanel();
                break;
            // Each ratio button passes its own index; the indices must match the cases in
            // layoutPreview, updateRatioIcons and the ratio key in takePicture.
            case R.id.hl:
                selectRatio(ratioFullButton, 0);
                break;
            case R.id.hm:
                selectRatio(ratio34Button, 1);
                break;
            case R.id.hn:
                selectRatio(ratio11Button, 2);
                break;
            case R.id.ho:
                selectRatio(ratio43Button, 3);
                break;
            case R.id.hp:
                selectRatio(ratio169Button, 4);
                break;

            // Beauty steps 0, 0.05, 0.35, 0.6 and 0.8 become AdjustmentData intensities 0, 5, 35,
            // 60 and 80 in selectBeautyLevel.
            case R.id.an:
                selectBeautyLevel(beautyLevel0Text, 0);
                break;
            case R.id.ao:
                selectBeautyLevel(beautyLevel1Text, 0.05f);
                break;
            case R.id.ap:
                selectBeautyLevel(beautyLevel2Text, 0.35f);
                break;
            case R.id.aq:
                selectBeautyLevel(beautyLevel3Text, 0.6f);
                break;
            case R.id.ar:
                selectBeautyLevel(beautyLevel4Text, 0.8f);
                break;
            case R.id.b2:
                toggleFilterPanel();
                break;
            // Tap on the preview area: closes an open filter panel, or else an open beauty panel,
            // never both in one tap. It then hides the other popups and asks for autofocus with a
            // callback that ignores the result.
            case R.id.bb:
                if (filterPanel.getVisibility() == View.VISIBLE) {
                    toggleFilterPanel();
                } else if (beautyPanel.getVisibility() == View.VISIBLE) {
                    toggleBeautyPanel();
                }
                sizePanel.setVisibility(View.INVISIBLE);
                if (moreLayout != null) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }
                if (blingPanel != null) {
                    blingPanel.setVisibility(View.INVISIBLE);
                }
                if (saveToastView != null) {
                    saveToastView.setVisibility(View.INVISIBLE);
                }
                //点击view，轻点对焦
                CameraEngine.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public final void onAutoFocus(boolean success, Camera camera) {
                    }
                });
                break;
            default:
                break;
        }
    }


    /**
     * Marks the chosen label, which switches it to the gradient background from applyButtonStyle,
     * and pushes level × 100 into adjustmentData. adjustmentData must already exist, which
     * resetAdjustment ensures before the first call.
     */
    private void selectBeautyLevel(TextView v, float level) {
        // beautyLevel starts at 0, so a click on level 0 before any other choice does nothing;
        // initCaptureState picks level 2 first for this reason.
        if (beautyLevel == level) {
            return;
        }
        if (selectedBeautyText != null) {
            selectedBeautyText.setSelected(false);
        }
        v.setSelected(true);
        beautyLevel = level;
        selectedBeautyText = v;

        adjustmentData.setBeatifyIntensity(beautyLevel * 100);
        cameraPreview.setAdjustment(adjustmentData);
    }

    private TextView selectedBeautyText;

    /**
     * Redraws the chosen ratio icon, captures the preview size, hides the ratio panel and
     * recomputes the masks and the top-bar icons. A repeat click on the current ratio returns
     * early.
     */
    private void selectRatio(ImageView v, int ratio) {
        if (selectedRatio == ratio) {
            //没变化则直接返回
            return;
        }

        if (selectedRatioView != null) {
            selectedRatioView.setImageLevel(0);
        }
        v.setImageLevel(1);
        selectedRatioView = v;
        selectedRatio = ratio;

        // In initViews the view is not measured yet, so the height and width read 0 and the screen
        // values are used instead.
        previewHeight = cameraPreview.getHeight();
        if (previewHeight == 0) previewHeight = getScreenHeight();
        previewWidth = cameraPreview.getWidth();
        if (previewWidth == 0) previewWidth = screenWidth;

        sizePanel.setVisibility(View.INVISIBLE);

        layoutPreview();

        updateRatioIcons();
    }

    /**
     * 根据不同的尺寸比例 调整上下的虚框大小
     */
    private void layoutPreview() {
        // Sets the mask heights so the band between them has the chosen aspect. Example, for a
        // 1080×1920 preview where 42 dp converts to 126 px: 1:1 gives top 126 and bottom 714; 3:4
        // gives (1080 << 2) / 3 = 1440, so bottom is 354; 4:3 gives a 810 px band with top and
        // bottom of 555 each. Full screen and any other index leave both at 0.
        int top = 0;
        int bottom = 0;
        switch (selectedRatio) {
            case 2://1:1 PICTURE_SIZE_1_TO_1
                top = DensityUtil.dpToPx(getActivity(), 42);
                bottom = previewHeight - top - previewWidth;
                break;
            case 1://3:4 PICTURE_SIZE_3_TO_4
                top = DensityUtil.dpToPx(getActivity(), 42);
                bottom = previewHeight - top
                        - (previewWidth << 2) / 3;
                break;
            case 3://4:3 PICTURE_SIZE_4_TO_3
                top = previewWidth * 3 / 4;
                top = (previewHeight - top) / 2;
                bottom = previewHeight - top
                        - previewWidth * 3 / 4;
                break;
            // 1080 × 9 / 16 = 607 in integer maths, so top is (1920 - 607) / 2 = 656 and bottom
            // takes the odd pixel, 657.
            case 4://16:9 PICTURE_SIZE_16_TO_9
                top = previewWidth * 9 / 16;
                top = (previewHeight - top) / 2;
                bottom = previewHeight - top
                        - previewWidth * 9 / 16;
                break;

            default:
                break;
        }

        // Saved for onFilterChosen, which builds its layer rectangle from these values instead of
        // calling this method again.
        blendTop = top;
        blendBottom = bottom;
        setTopMaskHeight(top);
        setBottomMaskHeight(bottom);

        // The blend bitmap is decoded only when none is cached, so changing the ratio reuses it;
        // onFilterChosen recycles it and decodes it again when the filter changes.
        if (filterData != null && filterData.getBlendImage() != null) {
            if (blendBitmap == null) {
                blendBitmap = BitmapFactory.decodeByteArray(filterData.getBlendImage(), 0,
                        filterData.getBlendImage().length);
            }

            // Passes the preview size, the blend image size and the visible band {left, top,
            // right, bottom}; in the 1:1 example above the band is {0, 126, 1080, 1206}.
            cameraPreview.setLayerData(
                    new int[]{previewWidth, previewHeight},
                    new int[]{blendBitmap.getWidth(), blendBitmap.getHeight()},
                    new int[]{0, top, previewWidth, previewHeight - bottom});
        }
    }

    /**
     * 设置上虚框高度
     */
    private void setTopMaskHeight(int height) {
        ViewGroup.LayoutParams layoutParams = topMaskView.getLayoutParams();
        layoutParams.height = height;
        topMaskView.setLayoutParams(layoutParams);
    }

    /**
     * 设置下虚框高度
     */
    private void setBottomMaskHeight(int height) {
        ViewGroup.LayoutParams layoutParams = bottomMaskView.getLayoutParams();
        layoutParams.height = height;
        bottomMaskView.setLayoutParams(layoutParams);
    }

    /**
     * Picks level 0 or 1 for the top-bar icons. Level 0 is used for full screen, and also for 3:4
     * and 1:1 when the placeholderText preference is "true". The size button then shows 0 in that
     * case, or else the ratio index.
     */
    private void updateRatioIcons() {
        boolean bool = false;
        if (BelribexPrefs.getString(getContext(), UserPrefs.placeholderText)
                .equals("true")) {
            if (selectedRatio == 0 || selectedRatio == 2 || selectedRatio == 1) {
                bool = true;
            }
            sizeButton.setImageLevel(bool ? 0 : selectedRatio);
        } else {
            bool = selectedRatio == 0;
            sizeButton.setImageLevel(selectedRatio);
        }
        int local = bool ? 0 : 1;
        closeButton.setImageLevel(local);
        switchLensButton.setImageLevel(local);
        beautyButton.setImageLevel(local);
        filterButton.setImageLevel(local);
        if (moreButton != null) {
            moreButton.setImageLevel(local);
        }
        if (blingToggleButton != null) {
            blingToggleButton.setImageLevel(local);
        }

        // The timer icon has two sets of three levels, 0–2 and 3–5. The current level moves down
        // or up by 3 to match the chosen set while keeping the mode; for example, level 5 becomes
        // 2 when full screen is picked.
        int timerLevel = timerButton.getDrawable().getLevel();
        if (timerLevel >= 3) {
            if (bool) {
                timerButton.setImageLevel(timerLevel - 3);
            }
        } else {
            if (!bool) {
                timerButton.setImageLevel(timerLevel + 3);
            }
        }
    }

    /**
     * Also closes every popup panel and shows or hides the masks. The timer button is left alone
     * in locked mode, where onCameraOpened made it GONE.
     */
    public final void setButtonsVisible(boolean visible) {
        // The same refreshProState check runs on both branches, so the lock icon stays GONE
        // whenever isBlingLocked is true, whether the controls are shown or hidden.
        isPreviewShown = visible;
        if (visible == true) {
            closeButton.setVisibility(View.VISIBLE);
            switchLensButton.setVisibility(View.VISIBLE);
            sizeButton.setVisibility(View.VISIBLE);
            if (moreButton != null) {
                moreButton.setVisibility(View.VISIBLE);
            }
            if (blingToggleButton != null) {
                blingToggleButton.setVisibility(View.VISIBLE);
            }
            if (cameraLockBling != null) {
                refreshProState();
                if (isBlingLocked) {
                    cameraLockBling.setVisibility(View.GONE);
                } else {
                    cameraLockBling.setVisibility(View.VISIBLE);
                }
            }
            if(!isLockedMode) {
                timerButton.setVisibility(View.VISIBLE);
            }
        } else {
            closeButton.setVisibility(View.INVISIBLE);
            switchLensButton.setVisibility(View.INVISIBLE);
            sizeButton.setVisibility(View.INVISIBLE);
            if (moreButton != null) {
                moreButton.setVisibility(View.INVISIBLE);
            }
            if (blingToggleButton != null) {
                blingToggleButton.setVisibility(View.INVISIBLE);
            }
            if (cameraLockBling != null) {
                refreshProState();
                if (isBlingLocked) {
                    cameraLockBling.setVisibility(View.GONE);
                } else {
                    cameraLockBling.setVisibility(View.INVISIBLE);
                }
            }
            if(!isLockedMode) {
                timerButton.setVisibility(View.INVISIBLE);
            }
        }

        sizePanel.setVisibility(View.INVISIBLE);
        if (moreLayout != null) {
            moreLayout.setVisibility(View.INVISIBLE);
        }
        if (blingPanel != null) {
            blingPanel.setVisibility(View.INVISIBLE);
        }
        if (saveToastView != null) {
            saveToastView.setVisibility(View.INVISIBLE);
        }

        topMaskView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        bottomMaskView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Only the presence of an argument matters: none updates the top-bar timer icon, any argument
     * updates the flash row in the more panel. The argument's value is ignored. Does nothing until
     * the camera is open.
     */
    private void cycleTimerMode(String... args) {
        if (!isActive) {
            return;
        }

        // Mode order is 0, 3, 1; any other value starts again at 0.
        if (timerMode == 0) {
            timerMode = 3;
        } else if (timerMode == 3) {
            timerMode = 1;
        } else {
            timerMode = 0;
        }

        if (args.length == 0) {
            applyTimerMode(timerMode, new String[0]);
        } else {
            applyTimerMode(timerMode, args[0]);
        }

    }

    /**
     * Stores the mode, hands it to CameraEngine.setFlashModeByIndex, then redraws one of the two
     * indicators.
     */
    private void applyTimerMode(int mode, String... args) {
        if (!isActive) {
            return;
        }
        this.timerMode = mode;
        CameraEngine.setFlashModeByIndex(timerMode);

        if (args.length == 0) {
            // Levels 0–2 go with full screen and 3–5 with any other ratio, matching the two sets
            // updateRatioIcons switches between; mode 0 uses level 2 or 5, mode 3 uses 0 or 3,
            // mode 1 uses 1 or 4.
            if (timerMode == 0) {
                timerButton.setImageLevel(selectedRatio != 0 ? 5 : 2);
            } else if (timerMode == 3) {
                timerButton.setImageLevel(selectedRatio != 0 ? 3 : 0);
            } else {
                timerButton.setImageLevel(selectedRatio != 0 ? 4 : 1);
            }

        } else {
            // Mode 0 dims the flash label to half alpha; the other two modes use levels 2 and 1 at
            // full alpha.
            if (timerMode == 0) {
                flashButton.setImageLevel(0);
                flashText.setAlpha(0.5f);
            } else if (timerMode == 3) {
                flashButton.setImageLevel(2);
                flashText.setAlpha(1);
            } else {
                flashButton.setImageLevel(1);
                flashText.setAlpha(1);
            }
        }
    }


    /**
     * Sets isActive and the locked mode, then sets orientation, frame rate, preview size and auto
     * focus before the preview callback and startPreview. The setup is skipped while the fragment
     * has no activity or view, but isActive is still set.
     */
    @Override
    public final void onCameraOpened(boolean locked) {
        this.isActive = true;
        isLockedMode = locked;
        if (getActivity() != null && fragmentView != null) {

            hideProPrompt();
            CameraEngine.setDisplayOrientation(getActivity());
            // 设置camera frame rate
            CameraEngine.setBestPreviewFrameRateAndFps();
            CameraEngine.setPreviewSize(CameraEngine.getBestPreviewSize());
            //设置为自动聚焦
            CameraEngine.setFocusMode("auto");

            // In locked mode the flash is forced to mode 0, the timer button is removed from
            // layout and the flash row stops responding. Otherwise a flash row click cycles modes
            // through the argument path.
            if (locked) {
                timerButton.setVisibility(View.GONE);
                if (flashButton != null && flashText != null) {
                    flashButton.setImageLevel(0);
                    flashText.setAlpha(0.5f);
                    applyTimerMode(0, new String[0]);
                }
                if (flashLayout != null) {
                   flashLayout.setOnClickListener(null);
                }
            } else {
                if (isPreviewShown) timerButton.setVisibility(View.VISIBLE);
                if (flashLayout != null) {
                    flashLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cycleTimerMode("count");
                        }
                    });
                }
            }

            // Redraws the top-bar icon for the current mode; after the locked branch that mode is
            // 0.
            applyTimerMode(timerMode, new String[0]);

            // The preview callback is installed before startPreview so the first frames already
            // reach cameraPreview.
            CameraEngine.setPreviewCallback(cameraPreview.previewCallback);
            CameraEngine.startPreview();
        }

    }

    /**
     * Shows the view and hides it with GONE after 2000 ms; the 1000 ms ticks do nothing. Each call
     * starts its own timer, so an earlier timer can hide a view that a later call showed.
     */
    private void showTransientView(final View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);

            CountDownTimer autoHideToast = new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    view.setVisibility(View.GONE);
                }
            };

            autoHideToast.start();
        }
    }

    /**
     * Clearing isActive makes capture and flash cycling ignore presses until an open succeeds; the
     * capture button shows the prompt instead.
     */
    @Override
    public final void onCameraOpenFailed() {
        isActive = false;
        showProPrompt();
    }

    /**
     * Reached from onResume and onPause, which both assume getActivity() is non-null.
     */
    private void setKeepScreenOn(boolean on) {
        if (on) {
            getActivity().getWindow().addFlags(128);
        } else {
            getActivity().getWindow().clearFlags(128);
        }
    }

    /**
     * performClick sends the click through onClick, so level 2 (0.35) is selected and marked the
     * same way a user tap would mark it.
     */
    private void initCaptureState() {
        resetAdjustment();
        beautyLevel2Text.performClick();
    }

    /**
     * Each call replaces adjustmentData, so bling and filter adjustments made before it are lost;
     * the default beauty intensity is 35.
     */
    private void resetAdjustment() {
        // initialize adjustment data
        adjustmentData = new AdjustmentData();
        adjustmentData.setBeatifyIntensity(35);
        cameraPreview.setFilterAndAdjustment(filterData, adjustmentData);
    }

    /**
     * findViewById lookups are used for views every layout has, while findViewWithTag lookups can
     * return null in other layouts. That is why the more, bling, auto-save, countdown and flash
     * views are all null-checked before use.
     */
    private void initViews(View view) {
        initPreview(view);
        blingImages = new ArrayList<>();

        topBar = view.findViewById(R.id.fs);

        // When the placeholderText preference is "true", the top bar, ratio panel and more panel
        // get their top margins from integer resources.
        if (BelribexPrefs.getString(getContext(), UserPrefs.placeholderText)
                .equals("true")) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topBar.getLayoutParams();
            layoutParams.setMargins(0
                    , DensityUtil.dpToPx(getContext(), getContext().getResources().
                            getInteger(R.integer.k)), 0, 0);
            topBar.setLayoutParams(layoutParams);
        }

        closeButton = view.findViewById(R.id.b0);
        DrawableBuilders.levelList()
                .addDrawableRes(getContext(), R.drawable.e7)
                .addDrawableRes(getContext(), R.drawable.e8)
                .applyToImageView(closeButton);
        closeButton.setOnClickListener(this);

        sizeButton = view.findViewById(R.id.b8);
        DrawableBuilders.levelList()
                .addDrawableRes(getContext(), R.drawable.ii)
                .addDrawableRes(getContext(), R.drawable.ia)
                .addDrawableRes(getContext(), R.drawable.i5)
                .addDrawableRes(getContext(), R.drawable.id)
                .addDrawableRes(getContext(), R.drawable.i8)
                .applyToImageView(sizeButton);
        sizeButton.setOnClickListener(this);

        timerButton = view.findViewById(R.id.b3);
        DrawableBuilders.levelList()
                .addDrawableRes(getContext(), R.drawable.ej)
                .addDrawableRes(getContext(), R.drawable.ed)
                .addDrawableRes(getContext(), R.drawable.eg)
                .addDrawableRes(getContext(), R.drawable.ek)
                .addDrawableRes(getContext(), R.drawable.ee)
                .addDrawableRes(getContext(), R.drawable.eh)
                .applyToImageView(timerButton);
        timerButton.setOnClickListener(this);

        switchLensButton = view.findViewById(R.id.b9);
        DrawableBuilders.levelList()
                .addDrawableRes(getContext(), R.drawable.em)
                .addDrawableRes(getContext(), R.drawable.en)
                .applyToImageView(switchLensButton);
        switchLensButton.setOnClickListener(this);

        // 美颜
        beautyButton = view.findViewById(R.id.az);
        beautyButton.setOnClickListener(this);
        DrawableBuilders.levelList()
                .addDrawableRes(getContext(), R.drawable.e3)
                .addDrawableRes(getContext(), R.drawable.e4)
                .applyToImageView(beautyButton);

        // 拍照
        blingButton = view.findViewById(R.id.b1);
        Drawable blingResource = DrawableBuilders.stateList().addPressedRes(getContext())
                .setDefaultRes(getContext(), R.drawable.dz).build();
        blingButton.setImageDrawable(blingResource);
        blingButton.setOnClickListener(this);

        // 滤镜
        filterButton = view.findViewById(R.id.b2);
        DrawableBuilders.levelList()
                .addDrawableRes(getContext(), R.drawable.ea)
                .addDrawableRes(getContext(), R.drawable.eb)
                .applyToImageView(filterButton);
        filterButton.setOnClickListener(this);
        filterPanel = view.findViewById(R.id.db);

        beautyPanel = view.findViewById(R.id.fg);
        titleText = view.findViewById(R.id.lr);
        beautyLevel0Text = view.findViewById(R.id.an);
        applyButtonStyle(beautyLevel0Text);
        beautyLevel0Text.setOnClickListener(this);

        beautyLevel1Text = view.findViewById(R.id.ao);
        applyButtonStyle(beautyLevel1Text);
        beautyLevel1Text.setOnClickListener(this);

        beautyLevel2Text = view.findViewById(R.id.ap);
        applyButtonStyle(beautyLevel2Text);
        beautyLevel2Text.setOnClickListener(this);

        beautyLevel3Text = view.findViewById(R.id.aq);
        applyButtonStyle(beautyLevel3Text);
        beautyLevel3Text.setOnClickListener(this);

        beautyLevel4Text = view.findViewById(R.id.ar);
        applyButtonStyle(beautyLevel4Text);
        beautyLevel4Text.setOnClickListener(this);
        sizePanel = view.findViewById(R.id.fr);
        if (BelribexPrefs.getString(getContext(), UserPrefs.placeholderText)
                .equals("true")) {
            ConstraintLayout.LayoutParams camaraBottom =
                    (ConstraintLayout.LayoutParams) sizePanel.getLayoutParams();
            camaraBottom.setMargins(DensityUtil.dpToPx(getContext(), 12),
                    DensityUtil.dpToPx(getContext(), getContext()
                            .getResources().getInteger(R
                                    .integer.bb)), DensityUtil.dpToPx(getContext(), 12), 0);
            sizePanel.setLayoutParams(camaraBottom);
        }
        topMaskView = view.findViewById(R.id.lg);
        bottomMaskView = view.findViewById(R.id.aw);

        // 额外图标集合
        moreLayout = view.findViewWithTag("layout_more");
        moreButton = view.findViewWithTag("btn_more");
        if (moreButton != null) {
            if (BelribexPrefs.getString(getContext(), UserPrefs.placeholderText)
                    .equals("true")) {
                ConstraintLayout.LayoutParams camaraBottom =
                        (ConstraintLayout.LayoutParams) moreLayout.getLayoutParams();
                camaraBottom.setMargins(DensityUtil.dpToPx(getContext(), 12),
                        DensityUtil.dpToPx(getContext(), getContext().getResources()
                                .getInteger(R.integer.bb)),
                        DensityUtil.dpToPx(getContext(), 12), 0);
                moreLayout.setLayoutParams(camaraBottom);
            }
            DrawableBuilders.levelList()
                    .addDrawableRes(getContext(), R.drawable.eo)
                    .addDrawableRes(getContext(), R.drawable.ep)
                    .applyToImageView(moreButton);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreLayout != null) {
                        sizePanel.setVisibility(View.INVISIBLE);
                        moreLayout.setVisibility(moreLayout
                                .getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                        if (blingPanel != null) {
                            blingPanel.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }

        // bling 的入口和调节条
        blingToggleButton = view.findViewWithTag("btn_bling");
        blingPanel = view.findViewWithTag("layout_bling");
        blingSeekBar = view.findViewWithTag("seekbar_bling");

        // camera 锁定
        cameraLockBling = view.findViewWithTag("camera_lock_bling");

        // Uses the isBlingLocked value that onCreateView refreshed before initViews.
        if (cameraLockBling != null) {
            cameraLockBling.setVisibility(isBlingLocked ? View.GONE : View.VISIBLE);
        }

        if (blingToggleButton != null) {
            DrawableBuilders.levelList()
                    .addDrawableRes(getContext(), R.drawable.e5)
                    .addDrawableRes(getContext(), R.drawable.e6)
                    .applyToImageView(blingToggleButton);
            blingToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sizePanel.setVisibility(View.INVISIBLE);
                    if (moreLayout != null) {
                        moreLayout.setVisibility(View.INVISIBLE);
                    }

                    if (blingPanel != null) {
                        blingPanel.setVisibility(blingPanel.getVisibility() == View
                                .VISIBLE ? View.INVISIBLE : View.VISIBLE);
                    }
                }
            });
        }

        // Progress p becomes blingLevel p / 100 and intensity blingLevel × 100, so the adjustment
        // receives p again; for example 25 gives 0.25 and then 25.
        if (blingSeekBar != null) {
            blingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    blingLevel = progress / 100F;
                    adjustmentData.setBlingIntensity(blingLevel * 100);
                    cameraPreview.setAdjustment(adjustmentData);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        blingImage1 = view.findViewWithTag("img_bling_1");
        blingImages.add(blingImage1);
        blingImage2 = view.findViewWithTag("img_bling_2");
        blingImages.add(blingImage2);
        blingImage3 = view.findViewWithTag("img_bling_3");
        blingImages.add(blingImage3);
        blingImage4 = view.findViewWithTag("img_bling_4");
        blingImages.add(blingImage4);

        autoSaveButton = view.findViewWithTag("btn_auto_save");
        autoSaveLayout = view.findViewWithTag("auto_save_layout");
        autoSaveText = view.findViewWithTag("camera_auto_save_txt");
        saveToastView = view.findViewWithTag("toast_save");
        saveDoneToastView = view.findViewWithTag("toast_save_done");

        // Auto-save is wired only when all four views exist. Turning it on shows the save toast
        // for two seconds; the same flag later changes what takePicture does with the saved file.
        if (autoSaveLayout != null && autoSaveButton != null
                && autoSaveText != null && saveToastView != null) {

            DrawableBuilders.stateList()
                    .addSelectedRes(getContext(), R.drawable.e1)
                    .setDefaultRes(getContext(), R.drawable.e0)
                    .applyToImageView(autoSaveButton);
            DrawableBuilders.shape()
                    .cornerRadiusFromDp(getContext(), 4)
                    .solid(getContext().getResources().getColor(R.color.hg))
                    .applyTo(saveToastView);

            DrawableBuilders.shape()
                    .cornerRadiusFromDp(getContext(), 4)
                    .solid(getContext().getResources().getColor(R.color.hd))
                    .applyTo(saveDoneToastView);

            autoSaveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (autoSaveButton.isSelected()) {
                        autoSaveButton.setSelected(false);
                        autoSaveText.setAlpha(0.5f);
                        isAutoSaveOn = false;
                    } else {
                        autoSaveButton.setSelected(true);
                        autoSaveText.setAlpha(1);
                        showTransientView(saveToastView);
                        isAutoSaveOn = true;
                    }
                }
            });

        }

        autoCountButton = view.findViewWithTag("btn_auto_count");
        autoCountLayout = view.findViewWithTag("auto_count_layout");
        autoCountText = view.findViewWithTag("camera_count_txt");
        delayHintText = view.findViewWithTag("tv_delay_capture_hint");


        if (autoCountLayout != null && autoCountButton != null && autoCountText != null) {

            DrawableBuilders.stateList()
                    .addSelectedRes(getContext(), R.drawable.e_)
                    .setDefaultRes(getContext(), R.drawable.e9)
                    .applyToImageView(autoCountButton);

            // The stored "isCount" value restores the countdown switch: "true" enables it, "false"
            // disables it, and any other value leaves isCountEnabled false with the button
            // unselected.
            String isCount = BelribexPrefs.getString(getContext(), "isCount");

            String isHasSettingCountDown = BelribexPrefs.getString(getContext(), "isCount");
            if (isHasSettingCountDown.equals("true")) {
                autoCountButton.setSelected(true);
                autoCountText.setAlpha(1);
                isCountEnabled = true;

            } else if (isHasSettingCountDown.equals("false")) {
                autoCountButton.setSelected(false);
                autoCountText.setAlpha(0.5f);
                isCountEnabled = false;
            }

            // Each toggle updates the button, the label alpha and isCountEnabled, and writes the
            // new state back under "isCount" so it survives a restart.
            autoCountLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (autoCountButton.isSelected()) {
                        autoCountButton.setSelected(false);
                        autoCountText.setAlpha(0.5f);
                        isCountEnabled = false;
                        BelribexPrefs.putString(getContext(), "isCount", "false");
                    } else {
                        autoCountButton.setSelected(true);
                        autoCountText.setAlpha(1);
                        isCountEnabled = true;
                        BelribexPrefs.putString(getContext(), "isCount", "true");
                    }
                }
            });
        }

        flashButton = view.findViewWithTag("btn_flash_camera");
        flashLayout = view.findViewWithTag("flash_layout");
        flashText = view.findViewWithTag("camera_flash_txt");

        // The flash row gets three levels, matching the levels 0, 1 and 2 that applyTimerMode sets
        // when it is called with an argument.
        if (flashLayout != null && flashButton != null && flashText != null) {
            DrawableBuilders.levelList()
                    .addDrawableRes(getContext(), R.drawable.ei)
                    .addDrawableRes(getContext(), R.drawable.ef)
                    .addDrawableRes(getContext(), R.drawable.el)
                    .applyToImageView(flashButton);
        }

        ratioFullButton = view.findViewById(R.id.hl);
        DrawableBuilders.levelList()
                .addDrawableRes(getContext(), R.drawable.ih)
                .addDrawableRes(getContext(), R.drawable.ij)
                .applyToImageView(ratioFullButton);
        ratioFullButton.setOnClickListener(this);

        ratio34Button = view.findViewById(R.id.hm);
        DrawableBuilders.levelList()
                .addDrawableRes(getContext(), R.drawable.i_)
                .addDrawableRes(getContext(), R.drawable.ib)
                .applyToImageView(ratio34Button);
        ratio34Button.setOnClickListener(this);

        ratio11Button = view.findViewById(R.id.hn);
        DrawableBuilders.levelList()
                .addDrawableRes(getContext(), R.drawable.i4)
                .addDrawableRes(getContext(), R.drawable.i6)
                .applyToImageView(ratio11Button);
        ratio11Button.setOnClickListener(this);

        ratio43Button = view.findViewById(R.id.ho);
        DrawableBuilders.levelList()
                .addDrawableRes(getContext(), R.drawable.ic)
                .addDrawableRes(getContext(), R.drawable.ie)
                .applyToImageView(ratio43Button);
        ratio43Button.setOnClickListener(this);

        ratio169Button = view.findViewById(R.id.hp);
        DrawableBuilders.levelList()
                .addDrawableRes(getContext(), R.drawable.i7)
                .addDrawableRes(getContext(), R.drawable.i9)
                .applyToImageView(ratio169Button);
        // The full-screen ratio is selected just after this, and selectRatio calls layoutPreview.
        // filterData is still null at that point, so no blend layer is set.
        ratio169Button.setOnClickListener(this);

        // 默认是全屏
        selectRatio(ratioFullButton, 0);

        // The controls start hidden when the home fragment is found and shown, and visible
        // otherwise.
        android.support.v4.app.Fragment home = getActivity().getSupportFragmentManager().findFragmentByTag(HomeFragment.class
                .getName());

        boolean homePagerVisible = home != null && isFragmentShown(home);
        setButtonsVisible(!homePagerVisible);

        // A FilterFragment restored by the fragment manager gets its listener here; otherwise
        // toggleFilterPanel creates one on first use.
        filterController = (FilterFragment) findChildFragment(
                FilterFragment.class.getName());
        if (filterController != null) {
            initFilterListener();
        }
        proStub = view.findViewById(R.id.fo);
    }

    /**
     * Gives a beauty level label a gradient background and selected text colour while selected,
     * and a solid background with the normal colour otherwise, so setSelected alone switches its
     * look.
     */
    private void applyButtonStyle(TextView textView) {
        final Resources resources = getResources();
        DrawableBuilders.StateListBuilder stateList = DrawableBuilders.stateList();
        DrawableBuilders.GradientShapeBuilder selectedShape = DrawableBuilders.shape();
        selectedShape.shape = 1;
        DrawableBuilders.StateListBuilder background = stateList
                .addSelected(
                        selectedShape
                                .gradient(
                                        GradientDrawable.Orientation.TL_BR,
                                        getActivity().getResources().getColor(
                                                R.color.b5),
                                        getActivity().getResources().getColor(R.color.b4))
                                .build());
        DrawableBuilders.GradientShapeBuilder defaultShape = DrawableBuilders.shape();
        defaultShape.shape = 1;
        background.defaultDrawable = defaultShape
                .solid(resources.getColor(R.color.as)).build();

        background.applyTo(textView);

        DrawableBuilders.ColorStateListBuilder textColors = DrawableBuilders.colorStateList()
                .addSelected(resources.getColor(R.color.av)); // selected
        textColors.normalColor = resources.getColor(R.color.au); // normal
        textColors.applyToTextView(textView);
    }


    /**
     * The preview view keeps a 720:1280 aspect at full screen width, for example 1080 px wide
     * gives 1080 × 1280 / 720 = 1920 px high, while the surface buffer is fixed at 720×1280.
     */
    private void initPreview(View view) {
        final int width = displayMetrics.widthPixels;
        final int height = displayMetrics.widthPixels * 1280 / 720;

        cameraPreview = view.findViewById(R.id.bc);
        cameraPreview.getHolder().setFixedSize(720, 1280);
        cameraPreview.setPreviewRatio();

        View preview = view.findViewById(R.id.bb);
        preview.setOnClickListener(this);
        ViewGroup.LayoutParams layoutParams = preview.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        preview.setLayoutParams(layoutParams);
    }

    /**
     * Presses within 2000 ms of the last accepted one are dropped. Usage keys for the filter name,
     * beauty step, bling value and ratio go to NoticeHelper, then a frame callback is installed
     * that saves and routes the picture.
     */
    private void takePicture() {
        if (System.currentTimeMillis() - lastCaptureTime < 2000) {
            return;
        }
        lastCaptureTime = System.currentTimeMillis();
        android.support.v4.app.FragmentActivity home = getActivity();
        try {
            NoticeHelper.showMessageSafely(home, "camera_take_pic");
        } catch (Exception e) {
            // ignore
        }

        if (filterData != null) {
            NoticeHelper.showMessageSafely(getActivity(), "camera_take_pic_filter_used", filterData.getName());
        }

        if (beautyLevel != 0 && selectedBeautyText != null) {
            // Maps the selected label id to a step key; level 0 is never reported because
            // beautyLevel is 0 there.
            String beautyKey = selectedBeautyText.getId() == R.id.ao ? "lv1"
                    : selectedBeautyText.getId() == R.id.ap ? "lv2"
                    : selectedBeautyText.getId() == R.id.aq ? "lv3"
                    : selectedBeautyText.getId() == R.id.ar ? "lv4" : "lv0";
            NoticeHelper.showMessageSafely(getActivity(), "camera_take_pic_beauty_used", beautyKey);
        }

        if (blingLevel != 0) {
            NoticeHelper.showMessageSafely(getActivity(), "camera_take_pic_bling_used", blingLevel + "");
        }

        // Ratio index to key: 4, 1, 2 and 3 give the four ratios, and 0 or any other value gives
        // the full-screen key.
        String ratioKey = selectedRatio == 4 ? "16:9" : selectedRatio == 1 ? "3:4"
                : selectedRatio == 2 ? "1:1" : selectedRatio == 3 ? "4:3" : "全屏";
        NoticeHelper.showMessageSafely(getActivity(), "camera_take_pic_size", ratioKey);

        // 调用数据帧回调拍照
        cameraPreview.setCaptureCallback(new CameraPreview.FrameCallback() {
            @Override
            public final void onFrame(Bitmap bitmap) {
                // Nothing is saved once the activity is gone or finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    String captureDirPath = StorageUtil.getStorageDir(getActivity()).getAbsolutePath()
                            + "/capture";
                    // The capture folder is deleted and recreated on every shot, so it only ever
                    // holds the newest file; a failed delete is ignored and mkdirs still runs.
                    try {
                        ApkDownloader.deleteDirectory(captureDirPath);
                    } catch (IOException e) {
                        // ignore
                    }
                    new File(captureDirPath).mkdirs();

                    // Full-screen shots keep the whole frame; any other ratio is cut to the band
                    // between the masks.
                    if (selectedRatio != 0) {
                        bitmap = cropToPreview(bitmap);
                    }

                    lastSavedPath = CameraPreview.saveBitmap(captureDirPath, bitmap);
                    File file = new File(lastSavedPath);
                    // Routing happens only when the file exists and has content; otherwise the
                    // capture ends without any message.
                    if (file.exists() && file.length() != 0L) {
                        // The scan and the toast run on the UI thread; lastSavedPath is read when
                        // the runnable runs.
                        if (isAutoSaveOn) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MediaScanner.scanFile(getActivity(), lastSavedPath);
                                    showTransientView(saveDoneToastView);
                                }
                            });
                        } else {
                            // Route order: a template needs both template values non-empty. A
                            // sticker needs only stickerUrl; stickerFileType is passed as is.
                            // Otherwise the filter editor gets filter id 0 when no filter was
                            // chosen.
                            if (templateId != null && templateUrl != null &&
                                    !templateId.isEmpty() && !templateUrl.isEmpty()) {
                                CutpasteActivity.startWithCameraTemplate(getActivity(), lastSavedPath, templateId, templateUrl);
                            } else if (stickerUrl != null && !stickerUrl.isEmpty()) {
                                CutpasteActivity.startWithCameraSticker(getActivity(), lastSavedPath, stickerUrl, stickerFileType);
                            } else {
                                CutpasteActivity.startWithCameraFilter(getActivity(), lastSavedPath,
                                        selectedFilterInfo == null ? 0 : selectedFilterInfo.getId(),
                                        filterProgress, beautyLevel, blingLevel);
                            }
                        }
                    }
                }
            }
        }, isAutoSaveOn);
    }

    /**
     * Hides the whole bottom bar and top controls during a countdown and shows them again after
     * the shot. Hiding also closes the beauty and filter panels with GONE, so the bar returns with
     * both panels closed.
     */
    private void setBottomBarVisible(boolean visible) {
        if (visible) {
            if (filterPanel.getVisibility() != View.VISIBLE || beautyPanel.getVisibility() != View.VISIBLE) {
                beautyButton.setVisibility(View.VISIBLE);
                filterButton.setVisibility(View.VISIBLE);
            }
            closeButton.setVisibility(View.VISIBLE);
            if (saveToastView != null) {
                saveToastView.setVisibility(View.INVISIBLE);
            }
            if (moreButton != null) {
                moreButton.setVisibility(View.VISIBLE);
            }
            if (blingToggleButton != null) {
                blingToggleButton.setVisibility(View.VISIBLE);
            }
            sizeButton.setVisibility(View.VISIBLE);
            blingButton.setVisibility(View.VISIBLE);
            isControlsVisible = true;
        } else {
            if (beautyPanel.getVisibility() == View.VISIBLE) {
                beautyPanel.setVisibility(View.GONE);
            }
            if (filterPanel.getVisibility() == View.VISIBLE) {
                filterPanel.setVisibility(View.GONE);
            }
            beautyButton.setVisibility(View.INVISIBLE);
            filterButton.setVisibility(View.INVISIBLE);
            closeButton.setVisibility(View.INVISIBLE);
            if (saveToastView != null) {
                saveToastView.setVisibility(View.INVISIBLE);
            }
            if (moreButton != null) {
                moreButton.setVisibility(View.INVISIBLE);
            }
            if (blingToggleButton != null) {
                blingToggleButton.setVisibility(View.INVISIBLE);
            }
            sizeButton.setVisibility(View.INVISIBLE);
            blingButton.setVisibility(View.INVISIBLE);
            isControlsVisible = false;
        }
    }

    /**
     * The crop box comes from the masks' on-screen positions: the top mask's bottom edge is the
     * top, and the gap to the bottom mask's top edge is the height, in preview pixels.
     */
    private Bitmap cropToPreview(Bitmap bitmap) {
        // 裁剪到上下虚框之间的区域
        return cropBitmap(bitmap, topMaskView.getLeft(), topMaskView.getBottom(), previewWidth,
                bottomMaskView.getTop() - topMaskView.getBottom());
    }

    /**
     * Returns a new bitmap and recycles the input, so callers must not use the argument
     * afterwards. It returns null only for a null input.
     */
    private static Bitmap cropBitmap(Bitmap bitmap, int l, int t, int w, int h) {
        if (bitmap == null) {
            return null;
        }

        // Scales the box into bitmap pixels. Example: a 720 px wide bitmap against a 1080 px
        // preview gives ratio 0.667, so a 1:1 box at top 126, size 1080×1080 becomes top 84, size
        // 720×720.
        if (bitmap.getWidth() != w) {
            float ratio = bitmap.getWidth() / (float) w;
            l = (int) (l * ratio);
            t = (int) (t * ratio);
            w = (int) (w * ratio);
            h = (int) (h * ratio);
        }

        // Keeps the box inside the bitmap: it is moved left when it fits, or else shrunk to the
        // full width from 0. The same rule applies vertically below.
        if (l + w > bitmap.getWidth()) {
            if (bitmap.getWidth() > w) {
                l = bitmap.getWidth() - w;
            } else {
                l = 0;
                w = bitmap.getWidth();
            }
        }

        if (t + h > bitmap.getHeight()) {
            if (bitmap.getHeight() > h) {
                t = bitmap.getHeight() - h;
            } else {
                t = 0;
                h = bitmap.getHeight();
            }
        }

        // A null matrix with filter false copies the region without scaling.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, l, t, w, h, null, false);
        bitmap.recycle();
        return newBitmap;
    }

    //面板展开时隐藏美颜和滤镜按钮并调整拍照按钮大小
    private void setShotControlsVisible(boolean visible) {
        // The argument is true while a panel is open: the beauty and filter buttons are hidden and
        // the capture button takes the size from R.integer.h instead of R.integer.g.
        beautyButton.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        filterButton.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        int blingSize = DensityUtil.dpToPx(getActivity(), visible ?
                getActivity().getResources().getInteger(R.integer.h) :
                getActivity().getResources().getInteger(R.integer.g));
        ViewGroup.LayoutParams layoutParams = blingButton.getLayoutParams();
        layoutParams.width = blingSize;
        layoutParams.height = blingSize;
        blingButton.setLayoutParams(layoutParams);
    }

    /**
     * Only GONE counts as closed, so an INVISIBLE panel is set to GONE on the next toggle.
     */
    private void toggleBeautyPanel() {
        boolean visio = beautyPanel.getVisibility() == View.GONE;
        beautyPanel.setVisibility(visio ? View.VISIBLE : View.GONE);
        setShotControlsVisible(visio);
    }

    /**
     * Shows the open-failure prompt when the camera is not active, and opens the payment screen
     * when hasBlingApplied is true. Otherwise it closes the popups and then counts down or
     * captures at once.
     */
    private void onBlingClicked() {
        if (!isActive) {
            showProPrompt();
            return;
        }
        if (hasBlingApplied()) {
            NoticeHelper.showMessageSafely(getActivity(), "pro_new_introduction", "从拍照Bling");
            PaymentActivity.start(getActivity(), "从拍照Bling");
            return;
        }

        if (moreLayout != null) {
            moreLayout.setVisibility(View.INVISIBLE);
        }
        if (blingPanel != null) {
            blingPanel.setVisibility(View.INVISIBLE);
        }

        sizePanel.setVisibility(View.INVISIBLE);


        // The handler is built once and reused; each press sends one COUNTDOWN message, which
        // starts a new count once the previous one has ended.
        if (isCountEnabled) {
            setBottomBarVisible(false);
            if (countdownHandler == null) {
                countdownHandler = new CountdownHandler(this);
            }
            countdownHandler.sendEmptyMessage(CountdownHandler.COUNTDOWN);
        } else {
            takePicture();
        }

    }

    /**
     * True only when a bling level is set and the fresh check leaves isBlingLocked false.
     */
    private boolean hasBlingApplied() {
        refreshProState();
        return blingLevel != 0 && !isBlingLocked;
    }

    /**
     * Counts down through WeakHandler, which passes the fragment given to the constructor to
     * dispatchMessage; tick also checks it for null.
     */
    static final class CountdownHandler extends WeakHandler {

        /**
         * COUNTDOWN advances the count by one step; INIT stops a count and sets it back to idle.
         */
        private static final int COUNTDOWN = 100;
        private static final int INIT = 200;
        /**
         * -1 means idle; during a count it holds the number shown to the user.
         */
        int remainingSeconds = -1;

        @Override
        public final void dispatchMessage(Object referent, Message msg) {
            processMessage((CameraFragment) referent, msg);
        }


        public CountdownHandler(CameraFragment host) {
            super(host);
        }


        private void processMessage(CameraFragment fragment, Message msg) {
            switch (msg.what) {
                case COUNTDOWN:
                    tick(fragment);
                    return;
                case INIT:
                    reset();
                    return;
                default:
                    return;
            }
        }

        /**
         * The first COUNTDOWN turns -1 into 4 and decrements it to 3, which is shown, and the next
         * step is posted 1000 ms later. The count shows 3, then 2, then 1. At 0 it goes back to
         * -1, hides the hint, takes the picture and restores the bottom bar, about three seconds
         * after the press.
         */
        private void tick(final CameraFragment fragment) {
            if (remainingSeconds < 0) {
                remainingSeconds = 4;
            }
            if (remainingSeconds > 0) {
                if (--remainingSeconds == 0) {
                    remainingSeconds = -1;
                    if (fragment != null) {
                        fragment.showCountdown(remainingSeconds);
                        fragment.takePicture();
                        fragment.setBottomBarVisible(true);
                    }
                } else {
                    if (fragment != null) {
                        fragment.showCountdown(remainingSeconds);
                    }
                    // The next step is posted as a runnable that sends COUNTDOWN, so each second
                    // runs through processMessage again.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendEmptyMessage(COUNTDOWN);
                        }
                    }, 1000);
                }
            }
        }

        /**
         * Clears the count and removes queued COUNTDOWN messages.
         */
        private void reset() {
            remainingSeconds = -1;
            removeMessages(COUNTDOWN);
        }
    }

    /**
     * Shows the number for positive values; 0 and -1 hide the hint, so the hint disappears at the
     * moment of capture.
     */
    private void showCountdown(int seconds) {
        if (delayHintText == null) {
            return;
        }
        if (seconds > 0) {
            delayHintText.setVisibility(View.VISIBLE);
            delayHintText.setText(String.valueOf(seconds));
        } else {
            delayHintText.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Reuses a FilterFragment already attached under the class-name tag, or else creates one and
     * adds it into the filter panel container, then attaches the listener.
     */
    private void initFilterController() {
        String tag = FilterFragment.class.getName();
        filterController = (FilterFragment) findChildFragment(tag);
        if (filterController == null) {
            filterController = FilterFragment.newInstance("原图.png", true);
            addChildFragment(filterController, R.id.db, tag);
        }
        initFilterListener();
    }


    /**
     * Toggles the filter panel and, on the first opening, builds the filter list; on later
     * openings it hides the list's seek bar each time the panel opens.
     */
    private void toggleFilterPanel() {
        android.support.v4.app.FragmentActivity home = getActivity();
        try {
            NoticeHelper.showMessageSafely(home, "camera_call_filter");
        } catch (Exception e) {
            // ignore
        }

        boolean visio = filterPanel.getVisibility() == View.GONE;
        filterPanel.setVisibility(visio ? View.VISIBLE : View.GONE);
        if (filterController == null) {
            initFilterController();
        } else {
            if (visio) {
                filterController.hideSeekBar();
            }
        }

        setShotControlsVisible(visio);

    }

    private void initFilterListener() {

        filterListener = new FilterFragment.FilterListener() {
            // Progress p is stored and turned into intensity p / 100. The intensity is written
            // only for filters with a LUT or blend image, but the filter's current intensity is
            // sent to the preview in every case. Nothing happens while no filter is chosen.
            @Override
            public final void onProgress(int progress, boolean fromUser) {
                filterProgress = progress;
                float intensity = progress / 100F;
                if (filterData != null) {

                    if (filterData.getLutImage() != null || filterData.getBlendImage() != null) {
                        filterData.setIntensity(intensity);
                    }
                    cameraPreview.setFilterIntensity(filterData.getIntensity());
                }
            }

            // Loads the chosen filter, fills in its default intensity when the stored one is 0,
            // and moves the seek bar to intensity × 100, for example 0.75 gives 75. Filters with
            // no LUT or blend image put the bar at 0.
            @Override
            public final void onFilterChosen(FilterInfo filterInfo) {
                selectedFilterInfo = filterInfo;
                filterData = FilterDataLoader.loadFilterData(getActivity(),
                        filterInfo.getFilterPath());

                if ((filterData.getLutImage() != null || filterData.getBlendImage() != null)
                        && filterData.getIntensity() == 0) {
                    filterData.setIntensity(filterInfo.getIntensity());
                }

                int progress = (filterData.getLutImage() != null
                        || filterData.getBlendImage() != null) ? (int) (filterData.getIntensity() * 100) : 0;
                filterProgress = progress;
                filterController.seekBar.setProgress(progress);

                // Blur, aberration and vignette fractions become whole percentages, for example
                // 0.3 becomes 30; beauty and bling values in adjustmentData are left as they are.
                adjustmentData.setDreamIntensity((int) (100 * filterInfo.getBlurIntensity()));
                adjustmentData.setAberrationIntensity((int) (100 * filterInfo.getAberration()));
                adjustmentData.setVignetteIntensity((int) (100 * filterInfo.getVignette()));
                cameraPreview.setFilterAndAdjustment(filterData, adjustmentData);

                // The old blend bitmap is recycled before a new one is decoded. The layer uses the
                // saved blendTop and blendBottom, so it matches the current ratio without calling
                // layoutPreview.
                if (filterData != null && filterData.getBlendImage() != null) {
                    if (blendBitmap != null) {
                        blendBitmap.recycle();
                    }
                    blendBitmap = BitmapFactory.decodeByteArray(filterData.getBlendImage(), 0,
                            filterData.getBlendImage().length);

                    cameraPreview.setLayerData(
                            new int[]{previewWidth, previewHeight},
                            new int[]{blendBitmap.getWidth(), blendBitmap.getHeight()},
                            new int[]{0, blendTop, previewWidth, previewHeight - blendBottom});
                } else {
                    blendBitmap = null;
                }
            }

            // Clears the filter choice and its three adjustments, so the editor route gets filter
            // id 0 and progress 0; beauty and bling stay as set.
            @Override
            public final void onCancel() {
                filterProgress = 0;
                // just back without filter
                selectedFilterInfo = null;
                filterData = null;
                blendBitmap = null;

                adjustmentData.setDreamIntensity(0);
                adjustmentData.setAberrationIntensity(0);
                adjustmentData.setVignetteIntensity(0);
                cameraPreview.setFilterAndAdjustment(null, adjustmentData);
            }
        };

        // The listener is stored on the FilterFragment, which is where the list events come from.
        filterController.listener = filterListener;
    }

    /**
     * Both values must be non-empty for a capture to open the template route.
     */
    public final void setTemplate(String templateId, String templateUrl) {
        this.templateId = templateId;
        this.templateUrl = templateUrl;
    }

    /**
     * Only stickerUrl decides the sticker route; stickerFileType may be null.
     */
    public final void setSticker(String stickerUrl, String stickerFileType) {
        this.stickerUrl = stickerUrl;
        this.stickerFileType = stickerFileType;
    }

    /**
     * Reloads the four labels from resources so they follow the new locale.
     */
    @Override
    public final void onLocaleChanged(Locale locale) {
        super.onLocaleChanged(locale);
        refreshTexts();
    }

    private void refreshTexts() {
        if (flashText != null) {
            flashText.setText(getContext().getResources().
                    getString(R.string.b6));
        }
        if (autoCountText != null) {
            autoCountText.setText(getContext().getResources().
                    getString(R.string.b4));
        }
        if (autoSaveText != null) {
            autoSaveText.setText(getContext().getResources().
                    getString(R.string.b2));
        }
        if (titleText != null) {
            titleText.setText(getContext().getResources().
                    getString(R.string.b3));
        }
    }

    /**
     * Shown when the camera fails to open, and hidden again in onCameraOpened. The button opens
     * the system settings screen.
     */
    private void showProPrompt() {
        // Each call sets the button background and click listener again on the view found in
        // rootView.
        proStub.setVisibility(View.VISIBLE);
        Button goPay = rootView.findViewById(R.id.b5);
        DrawableBuilders.shape().gradient(GradientDrawable.Orientation.LEFT_RIGHT
                , getContext().getResources().getColor(R.color.de)
                , getContext().getResources().getColor(R.color.dd))
                .cornerRadiusFromDp(getContext(), getContext()
                        .getResources().getInteger(R.integer.a1))
                .applyTo(goPay);
        goPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent settings = new Intent("android.settings.SETTINGS");
                startActivity(settings);
            }
        });
    }

    /**
     * Called from onCameraOpened, so a later successful open removes the prompt.
     */
    private void hideProPrompt() {
        proStub.setVisibility(View.GONE);
    }
}
