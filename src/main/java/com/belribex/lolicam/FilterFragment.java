/*
 * Shows a horizontal list of filters with a thumbnail, plus a strength SeekBar with a bubble, and
 * forwards choices and progress to a FilterListener. newInstance stores the image path and the
 * camera flag as arguments. onCreateView builds the views, and setupListeners reads those
 * arguments and calls loadFilters. loadFilters starts a worker that decodes the thumbnail and then
 * runs loadFilterList. loadFilterList posts adapter updates through the fragment's Handler and
 * blocks the worker until both posted steps finish, then posts the initial selection. The adapter
 * preview starts in onResume, stops in onPause and is released in onDestroy. The adapter calls
 * back into onFilterSelected.
 */
package com.belribex.lolicam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.cameras.dreamycam.R;
import com.belribex.lolicam.entity.FilterInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** 滤镜 Fragment 管理滤镜列表展示和选择 */
public class FilterFragment extends BaseFragment {

  /**
   * Every call the fragment makes on this interface is guarded by a null check on listener.
   */
  public interface FilterListener {
    /** 取消编辑 */
    void onCancel();

    /** 强度变化 */
    void onProgress(int progress, boolean fromUser);

    /** 滤镜选择 */
    void onFilterChosen(FilterInfo filterInfo);
  }

  // ==================== 配置参数 ====================

  /** 缩略图尺寸 (dp) */
  private static final float THUMBNAIL_SIZE_DP = 67f;

  /** 滚动居中偏移 (dp) */
  private static final float BOTTOM_MARGIN_DP = 74f;

  // ==================== 成员变量 ====================

  /** 主线程 Handler */
  private Handler handler = new Handler();

  /** RecyclerView */
  private RecyclerView recyclerView;

  /** 适配器 */
  private FilterAdapter adapter;

  /** 滤镜信息列表 */
  private List<FilterInfo> filters;

  /** 全部滤镜列表 */
  private List<FilterInfo> allFilters;

  /** 事件监听器 */
  FilterListener listener;

  /** 图片路径 */
  private String filterPath;

  /** 是否相机滤镜 */
  private boolean cameraFilter;

  /** 进度条 */
  SeekBar seekBar;

  /** 进度气泡 */
  private SeekBarBubble touchTracker;

  /** 创建实例 */
  public static FilterFragment newInstance(String path, boolean isCamera) {
    FilterFragment fragment = new FilterFragment();
    Bundle args = new Bundle();
    // setupListeners reads these keys back. A fragment created without these arguments fails
    // there, because getArguments() then returns null.
    args.putString(CutpasteActivity.photoPathKey, path);
    args.putBoolean("is_camera_filter", isCamera);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
    View view = inflater.inflate(R.layout.bm, container, false);
    initViews(view);
    setupListeners();
    return view;
  }

  @Override
  public final void onResume() {
    super.onResume();
    if (adapter != null) {
      adapter.startPreview();
    }
  }

  @Override
  public final void onPause() {
    if (adapter != null) {
      adapter.stopPreview();
    }
    super.onPause();
  }

  @Override
  public final void onDestroy() {
    if (adapter != null) {
      adapter.release();
    }
    super.onDestroy();
  }

  /** 初始化视图 */
  private void initViews(View view) {
    recyclerView = (RecyclerView) view.findViewById(R.id.hv);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    recyclerView.setLayoutManager(layoutManager);

    RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
    if (animator instanceof SimpleItemAnimator) {
      SimpleItemAnimator animatorConfig = (SimpleItemAnimator) animator;
      animatorConfig.setSupportsChangeAnimations(false);
    }

    seekBar = (SeekBar) view.findViewById(R.id.jc);
    touchTracker = new SeekBarBubble();
  }

  /** 设置监听器 */
  private void setupListeners() {
    filterPath = getArguments().getString(CutpasteActivity.photoPathKey);
    cameraFilter = getArguments().getBoolean("is_camera_filter");

    // 设置强度调整监听
    seekBar.setOnSeekBarChangeListener(
        new SeekBar.OnSeekBarChangeListener() {
          @Override
          @SuppressLint("NewApi")
          public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (listener != null) {
              listener.onProgress(progress, fromUser);
            }
            // The bubble follows every progress change, including ones not made by the user,
            // whether or not a listener is set.
            touchTracker.updateProgress(seekBar, progress);
          }

          @Override
          public final void onStartTrackingTouch(SeekBar seekBar) {
            touchTracker.show(seekBar);
          }

          @Override
          public final void onStopTrackingTouch(SeekBar seekBar) {
            touchTracker.hideAnimated();
          }
        });

    // 相机滤镜使用特殊进度条样式
    if (cameraFilter) {
      // Camera filters swap in a different progress drawable; the file-based path keeps the
      // layout's drawable.
      seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.ab));
    }

    // Runs last because loadFilters depends on filterPath and cameraFilter, which are read just
    // above.
    loadFilters(filterPath);
  }

  /** 加载滤镜列表 */
  private void loadFilters(String path) {
    // The adapter is created on the calling thread before the worker starts, so the worker's calls
    // into it find it already set.
    adapter = new FilterAdapter(this, getActivity());
    recyclerView.setAdapter(adapter);

    // 添加间距装饰
    int topSpace = DensityUtil.dpToPx(getActivity(), 12.5F);
    int horizontalSpace = DensityUtil.dpToPx(getActivity(), 2.5F);
    recyclerView.addItemDecoration(
        new GridSpacingItemDecoration(
            horizontalSpace, 0, horizontalSpace, 0, topSpace, topSpace));

    // 异步加载缩略图和滤镜列表
    new Thread(
            new Runnable() {
              @Override
              public final void run() {
                // Runs on the worker thread: the thumbnail is decoded first, then loadFilterList
                // runs and blocks this thread until its posted updates finish.
                decodeFilterBitmap(path);
                loadFilterList();
              }
            })
        .start();
  }

  /** 解码滤镜位图 */
  private void decodeFilterBitmap(String path) {
    Bitmap bitmap;
    // For camera filters the path is treated as an asset path; otherwise it is a file decoded at a
    // reduced sample size.
    if (cameraFilter) {
      bitmap = loadAssetBitmap(getActivity(), path);
    } else {
      // A bounds-only read gives the image size, and inSampleSize is chosen for a 67 dp target.
      // inJustDecodeBounds is then cleared so the second decode returns pixels.
      BitmapFactory.Options options = BitmapDecodeUtils.readBounds(path);
      options.inSampleSize =
          BitmapDecodeUtils.calculateInSampleSize(
              options, DensityUtil.dpToPx(getActivity(), THUMBNAIL_SIZE_DP), false);
      options.inJustDecodeBounds = false;
      bitmap = BitmapLoader.decodeFileWithRotation(path, options);
    }

    // Handed to the adapter from the worker thread. On the asset route this is null if the asset
    // could not be opened or decoded.
    adapter.setThumbnail(bitmap, cameraFilter);
  }

  /** 从 Assets 加载位图 */
  private static Bitmap loadAssetBitmap(Context context, String assetPath) {
    InputStream inputStream = null;
    Bitmap bitmap = null;
    try {
      // Any IOException leaves bitmap null, and the stream is closed in the finally block whether
      // or not decoding succeeded.
      inputStream = context.getAssets().open(assetPath);
      bitmap = BitmapFactory.decodeStream(inputStream);
    } catch (IOException e) {
      // 忽略加载失败
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          // 忽略关闭失败
        }
      }
    }
    return bitmap;
  }

  /** 加载滤镜列表 */
  private void loadFilterList() {
    // Both lists are rebuilt here and start with the same no-effect entry at index 0, marked free
    // with unlock type "0".
    allFilters = new ArrayList<>();
    filters = new ArrayList<>();

    // 无效果滤镜 (第一个滤镜为空)
    FilterInfo noEffect = new FilterInfo();
    noEffect.setName(getResources().getString(R.string.ca));
    noEffect.setFree(true);
    noEffect.setUnlockType("0");
    allFilters.add(noEffect);
    filters.add(noEffect);

    // 加载滤镜数据
    final List<FilterInfo> loadedFilters = FilterLoader.loadFilters();
    // Taken once here: getActivity() turns null when the user leaves while entries are filled.
    final Context context = getActivity();

    // 同步标志
    byte[] firstLock = new byte[0];
    byte[] secondLock = new byte[0];
    // These are array elements so the anonymous runnables can write to them. Element 0 marks that
    // the filled list was posted, and element 1 marks the delayed step after the full list.
    final int[] readyFlags = {0, 0};

    // 后台线程填充滤镜信息
    new Thread(
            new Runnable() {
              @Override
              public final void run() {
                // Runs on a further thread. Filled entries are appended after the no-effect entry,
                // in the order the loader returned them.
                for (FilterInfo info : loadedFilters) {
                  FilterInfo filled = FilterDataLoader.fillFilterInfo(context, info);
                  filters.add(filled);
                }

                handler.post(
                        new Runnable() {
                          @Override
                          public final void run() {
                            // The flag is set under the same lock the worker waits on, so the
                            // worker sees it even if notify runs before the worker starts waiting.
                            adapter.setItems(filters, true);
                            synchronized (firstLock) {
                              firstLock.notify();
                              readyFlags[0] = 1;
                            }
                          }
                        });
              }
            })
        .start();

    // 添加到全部滤镜列表
    allFilters.addAll(loadedFilters);

    // 延迟刷新全部滤镜列表
    handler.post(
        new Runnable() {
          @Override
          public final void run() {
            // Shows the full list first; the step 200 ms later then marks this path as done.
            adapter.setItems(allFilters, true);
            handler.postDelayed(
                new Runnable() {
                  @Override
                  public final void run() {
                    // Both branches set the flag, so the waiting worker is released whether or not
                    // the fragment is still attached.
                    if (getActivity() == null) {
                      synchronized (secondLock) {
                        secondLock.notify();
                        readyFlags[1] = 1;
                      }
                      return;
                    }
                    synchronized (secondLock) {
                      secondLock.notify();
                      readyFlags[1] = 1;
                    }
                  }
                },
                200L);
          }
        });

    // 等待两次刷新完成
    synchronized (firstLock) {
      try {
        // The wait ends when the flag is set, not on notify alone. An interrupt leaves the wait
        // early, and the method carries on anyway.
        while (readyFlags[0] != 1) {
          firstLock.wait();
        }
      } catch (InterruptedException e) {
        // 忽略中断
      }
    }
    synchronized (secondLock) {
      try {
        while (readyFlags[1] != 1) {
          secondLock.wait();
        }
      } catch (InterruptedException e) {
        // 忽略中断
      }
    }

    // 选中指定滤镜
    handler.post(
            new Runnable() {
              @Override
              public final void run() {
                // Skips selection if the fragment was detached while loading.
                if (getActivity() == null) {
                  return;
                }
                // With CutpasteActivity as host, the camera filter id is selected only when
                // filterApplied is true, and otherwise nothing is selected. Any other host gets id
                // "1" selected.
                if (getActivity() instanceof CutpasteActivity) {
                  CutpasteActivity activity = (CutpasteActivity) getActivity();
                  if (activity.filterApplied) {
                    // The concatenation turns the numeric id into the String that selectById
                    // takes.
                    adapter.selectById("" + activity.cameraFilterId, true);
                  }
                  return;
                }
                adapter.selectById("1", true);
              }
            });
  }

  /** 更新滤镜选中状态 */
  public final void updateFilter(String filterId) {
    if (adapter != null) {
      // Does nothing before loadFilters has created the adapter.
      adapter.selectById(filterId, false);
    }
  }

  /** 隐藏进度条 */
  public final void hideSeekBar() {
    // Requires onCreateView to have run, since seekBar is null before that.
    seekBar.setVisibility(View.GONE);
  }

  /** 切换进度条显示 */
  public final void toggleSeekBar() {
    if (seekBar.getVisibility() == View.GONE) {
      seekBar.setVisibility(View.VISIBLE);
    } else {
      seekBar.setVisibility(View.GONE);
    }
  }

  /** 滤镜选择回调 */
  public final void onFilterSelected(int position, FilterInfo filterInfo) {
    // 74 dp is passed as the centring offset when scrolling to the chosen position.
    int centerOffset = DensityUtil.dpToPx(getActivity(), BOTTOM_MARGIN_DP);
    RecyclerViewHelper.scrollToCenter(recyclerView, position, centerOffset);

    if (listener != null) {
      // The usage report is sent only when a listener is set, and carries the filter id as a
      // string.
      listener.onFilterChosen(filterInfo);
      // 统计滤镜使用
      new ResStatReporter(getActivity())
          .addUseInfo("use", "localfilter", String.valueOf(filterInfo.getId()))
          .report();
    }
  }

  /** 通知取消 */
  public final void notifyListenerCancel() {
    if (listener != null) {
      listener.onCancel();
    }
  }

  /** 重置滤镜 */
  public final void resetFilter() {
    adapter.refreshProStatus();
    try {
      // An exception from the refresh is passed to CrashReporter rather than thrown.
      adapter.notifyDataSetChanged();
    } catch (Exception e) {
      CrashReporter.reportException(e);
    }
  }

  @Override
  public final void onLocaleChanged(Locale locale) {
    super.onLocaleChanged(locale);
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }
}
