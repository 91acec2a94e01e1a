/*
 * Shows nine crop options in a horizontal list and passes taps to a CutphotoListener. onCreateView
 * inflates the layout and sets up the RecyclerView. populateItems then builds the entries,
 * attaches the adapter, selects a default index from an integer resource and installs the click
 * handler. Taps on indices 0 to 3 call the flip, cancel and confirm callbacks; index 1 also
 * creates or toggles a RulerFragment overlay. Taps on indices 4 to 8 go through scrollToItem,
 * which reports a ratio number and reselects the item. listener is read when the items are
 * populated, so the setup call to onCropConfirm fires only if listener is set before onCreateView.
 */
package com.belribex.lolicam;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cameras.dreamycam.R;
import com.belribex.lolicam.entity.Cutphotoment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** 裁剪比例选择 Fragment */
public class CutphotoFragment extends BaseFragment {

  /** 回调接口 */
  public interface CutphotoListener {
    /**
     * Fired when the item at index 0 is tapped.
     */
    void onFlipHorizontal();

    /**
     * Fired when the item at index 2 is tapped.
     */
    void onFlipVertical();

    /**
     * Fired on a tap on index 1, and at the end of both the overlay's onCancel and its onConfirm.
     */
    void onCropCancel();

    /**
     * Fired on a tap on index 3, and once while the items are populated if listener is already set
     * by then.
     */
    void onCropConfirm();

    /** 比例改变 */
    void onRatioSelected(int ratio);

    /** 缩放改变 */
    void onRotate(float scale);
  }

  // ==================== UI 组件 ====================

  private RecyclerView recyclerView;
  /**
   * Created in populateItems and null before onCreateView, which is why scrollToItem and
   * onLocaleChanged check it for null.
   */
  private CutPhotoAdapter adapter;
  /**
   * Ruler overlay, null until the first tap on index 1 creates it through hideOverlay.
   */
  private RulerFragment cutOverlay;

  // ==================== 回调 ====================

  CutphotoListener listener;

  // ==================== 生命周期 ====================

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
    // The layout holds both the list and the container that the overlay fragment is added into.
    View view = inflater.inflate(R.layout.bl, container, false);
    initRecyclerView(view);
    populateItems();
    return view;
  }

  // ==================== 初始化 ====================

  /** 初始化 RecyclerView 列表 */
  private void initRecyclerView(View view) {
    recyclerView = (RecyclerView) view.findViewById(R.id.hs);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    recyclerView.setLayoutManager(layoutManager);

    RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
    // The flag is set only when the animator is a SimpleItemAnimator. Any other animator is left as
    // it is.
    if (itemAnimator instanceof SimpleItemAnimator) {
      ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
    }
  }

  /** 填充项 */
  private void populateItems() {
    List<Cutphotoment> items = new ArrayList<>();

    // The order of these adds fixes each item's index, and both the click switch and scrollToItem
    // depend on it: this entry is index 0 and ratio32 is index 8.
    Cutphotoment original = new Cutphotoment();
    original.setResId(R.string.bi);
    original.setSelectedDrawableId(R.drawable.f8);
    original.setNormalDrawableId(R.drawable.f7);
    items.add(original);

    // Uses the same drawable for the selected and normal states, so this item looks the same
    // either way.
    Cutphotoment square = new Cutphotoment();
    square.setResId(R.string.bj);
    square.setSelectedDrawableId(R.drawable.f9);
    square.setNormalDrawableId(R.drawable.f9);
    items.add(square);

    Cutphotoment ratio34 = new Cutphotoment();
    ratio34.setResId(R.string.bc);
    ratio34.setSelectedDrawableId(R.drawable.f0);
    ratio34.setNormalDrawableId(R.drawable.ez);
    items.add(ratio34);

    Cutphotoment ratio916 = new Cutphotoment();
    ratio916.setResId(R.string.bf);
    ratio916.setSelectedDrawableId(R.drawable.f4);
    ratio916.setNormalDrawableId(R.drawable.f3);
    items.add(ratio916);

    Cutphotoment ratio23 = new Cutphotoment();
    ratio23.setResId(R.string.bh);
    ratio23.setSelectedDrawableId(R.drawable.es);
    ratio23.setNormalDrawableId(R.drawable.er);
    items.add(ratio23);

    Cutphotoment ratio12 = new Cutphotoment();
    ratio12.setResId(R.string.be);
    ratio12.setSelectedDrawableId(R.drawable.ey);
    ratio12.setNormalDrawableId(R.drawable.ex);
    items.add(ratio12);

    Cutphotoment ratio921 = new Cutphotoment();
    ratio921.setResId(R.string.bl);
    ratio921.setSelectedDrawableId(R.drawable.ew);
    ratio921.setNormalDrawableId(R.drawable.ev);
    items.add(ratio921);

    Cutphotoment ratio1621 = new Cutphotoment();
    ratio1621.setResId(R.string.bk);
    ratio1621.setSelectedDrawableId(R.drawable.eu);
    ratio1621.setNormalDrawableId(R.drawable.et);
    items.add(ratio1621);

    Cutphotoment ratio32 = new Cutphotoment();
    ratio32.setResId(R.string.bg);
    ratio32.setSelectedDrawableId(R.drawable.f6);
    ratio32.setNormalDrawableId(R.drawable.f5);
    items.add(ratio32);

    // 设置适配器
    adapter = new CutPhotoAdapter(getActivity());
    recyclerView.setAdapter(adapter);

    // 添加间距装饰
    int horizontalSpace = DensityUtil.dpToPx(getActivity(), 6.0F);
    int verticalSpace = DensityUtil.dpToPx(getActivity(), 9.0F);
    recyclerView.addItemDecoration(
        new GridSpacingItemDecoration(
            verticalSpace, 0, verticalSpace, 0, horizontalSpace, horizontalSpace));

    // 绑定数据
    adapter.setItems(items, true);

    // 设置默认选中
    int defaultIndex = getActivity().getResources().getInteger(R.integer.o);
    // The default index comes from an integer resource, so it can differ between resource
    // configurations.
    adapter.setSelectedIndex(defaultIndex);

    // 默认选择尺子
    if (listener != null) {
      listener.onCropConfirm();
    }

    // 点击监听
    adapter.itemClickListener =
        new AdapterCallbacks.ItemClickListener() {
          @Override
          public final void onItemClick(int index) {
            // Selection is updated before any callback runs, so indices 4 to 8 are selected again
            // with the same index inside scrollToItem.
            adapter.setSelectedIndex(index);
            // 58.5 dp is passed as the item width used to centre the tapped item in the list.
            int itemWidth = DensityUtil.dpToPx(getActivity(), 58.5F);
            RecyclerViewHelper.scrollToCenter(recyclerView, index, itemWidth);

            switch (index) {
              case 0:
                if (listener != null) {
                  listener.onFlipHorizontal();
                }
                break;
              case 1:
                if (listener != null) {
                  listener.onCropCancel();
                }
                hideOverlay();
                break;
              case 2:
                if (listener != null) {
                  listener.onFlipVertical();
                }
                break;
              case 3:
                if (listener != null) {
                  listener.onCropConfirm();
                }
                break;
              case 4:
                // Indices 4 to 8 report ratios 1, 4, 3, 16 and 9. For example, tapping index 5
                // calls scrollToItem(4), which reports 4 and selects index 5 again.
                scrollToItem(1);
                break;
              case 5:
                scrollToItem(4);
                break;
              case 6:
                scrollToItem(3);
                break;
              case 7:
                scrollToItem(16);
                break;
              case 8:
                scrollToItem(9);
                break;

              default:
                break;
            }
          }
        };
  }

  private void scrollToItem(int ratio) {
    if (listener != null) {
      listener.onRatioSelected(ratio);
    }
    // Maps the ratio back to a list index: 1 to 4, 4 to 5, 3 to 6, 16 to 7, 9 to 8, and 0 to 3.
    // Any other value only reports the ratio and leaves the selection alone.
    switch (ratio) {
      case 1:
        if (adapter != null) {
          adapter.setSelectedIndex(4);
        }
        break;
      case 4:
        if (adapter != null) {
          adapter.setSelectedIndex(5);
        }
        break;

      case 3:
        if (adapter != null) {
          adapter.setSelectedIndex(6);
        }
        break;
      case 16:
        if (adapter != null) {
          adapter.setSelectedIndex(7);
        }
        break;
      case 9:
        if (adapter != null) {
          adapter.setSelectedIndex(8);
        }
        break;
      case 0:
        if (adapter != null) {
          adapter.setSelectedIndex(3);
        }
        break;
    }
  }

  @Override
  public final void onLocaleChanged(Locale locale) {
    super.onLocaleChanged(locale);
    if (adapter != null) {
      // Rebinds every row after the locale change.
      adapter.notifyDataSetChanged();
    }
  }

  // ==================== 面板管理 ====================

  /** 创建并添加尺子面板 */
  private void showCutOverlay() {
    String tag = RulerFragment.class.getName();
    // Looks up the overlay by its class-name tag first, so an overlay already attached under that
    // tag is reused rather than added a second time.
    cutOverlay = (RulerFragment) findFragmentByTag(tag);

    if (cutOverlay == null) {
      cutOverlay = RulerFragment.newInstance();
      // The callback is set before the fragment is added.
      createOverlayCallback();
      addFragment(cutOverlay, R.id.de, tag);
    }
  }

  /** 设置面板回调 */
  private void createOverlayCallback() {
    cutOverlay.listener =
        new RulerFragment.RulerListener() {
          @Override
          public final void onCancel(float scale) {
            // Forwards the ruler's final scale first, then closes through onCropCancel.
            listener.onRotate(scale);
            if (listener != null) {
              listener.onCropCancel();
            }
          }

          @Override
          public final void onConfirm() {
            if (listener != null) {
              listener.onCropCancel();
            }
          }

          @Override
          public final void onScaleChanged(float scale) {
            // Each scale change from the ruler is forwarded at once as onRotate.
            listener.onRotate(scale);
          }
        };
  }

  /** 面板不存在时创建，否则以动画切换 */
  public final void hideOverlay() {
    // cutOverlay is assigned only by showCutOverlay. The first call creates the overlay, and later
    // calls toggle it with the s/t animations.
    if (cutOverlay == null) {
      showCutOverlay();
    } else {
      // Later calls switch the overlay's visibility using the s and t animation resources.
      toggleFragment(cutOverlay, R.anim.s, R.anim.t);
    }
  }
}
