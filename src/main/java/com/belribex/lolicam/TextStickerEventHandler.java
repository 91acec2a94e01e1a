/*
 * Handles duplicate, select and delete events for the style-text stickers of a
 * StickerEditFragment. Duplicate opens the text dialog with the sticker's text minus its scheme,
 * and a TextConfirmListener re-renders that sticker on confirm. Select copies the sticker's text,
 * style id, centre and transform values into the editor's fields, then notifies editListener.
 * Delete removes the sticker at once when its text matches the editor's current text or the stored
 * bean's word. Otherwise it asks first through a two-button dialog.
 */
package com.belribex.lolicam;

import com.cameras.dreamycam.R;
import com.belribex.lolicam.text.entity.TextBean;

/**
 * 文字貼圖事件處理器
 *
 * <p>處理文字貼圖的編輯、選取和移除事件。
 */
final class TextStickerEventHandler extends StickerEditFragment.StickerEventHandler {
  TextStickerEventHandler(
      StickerEditFragment stickerEditFragment, StickerTextDrawable stickerTextDrawable) {
    // A qualified superclass constructor call is needed because StickerEventHandler is an inner
    // class and needs its enclosing fragment instance.
    stickerEditFragment.super();
    editor = stickerEditFragment;
    textDrawable = stickerTextDrawable;
  }

  @Override
  public final void onDuplicate(StickerView stickerView, String filePath) {
    editor.showTextEditDialog(
        StickerEditFragment.stripTextScheme(filePath),
        textDrawable,
        new TextConfirmListener(this, stickerView));
  }

  @Override
  public final void onSelect(Object stickerObject) {
    // Does nothing unless a listener is set and the object is a style-text sticker.
    if (editor.editListener == null || !StickerEditFragment.isStyleText(stickerObject)) {
      return;
    }

    StickerView stickerView = (StickerView) stickerObject;
    editor.textEditMode = 1;
    editor.currentText = StickerEditFragment.stripTextScheme(stickerView.stickerName);
    editor.textStyleId = stickerView.getStickerId();
    editor.textPosX = stickerView.centerPoint.x;
    editor.textPosY = stickerView.centerPoint.y;
    editor.textScaleX = stickerView.scale;
    editor.textScaleY = stickerView.rotation;
    editor.editListener.onViewSelected(stickerView);
  }

  @Override
  public final void onDelete(Object stickerObject) {
    if (!StickerEditFragment.isStyleText(stickerObject)) {
      return;
    }

    StickerView stickerView = (StickerView) stickerObject;
    String currentText = StickerEditFragment.stripTextScheme(stickerView.stickerName);
    // The sticker id is parsed as an index into textBeans, and a null bean is tolerated by the
    // check below.
    TextBean textBean = (TextBean) editor.textBeans.get(Integer.parseInt(stickerView.getStickerId()));

    // 检查文字是否发生了变化
    if (currentText.equals(editor.currentText)
        || (textBean != null && currentText.equals(textBean.getWord().getText()))) {
      editor.removeStickerView(stickerObject, true);
    } else {
      // When the text changed, removal waits for the user's confirmation in this dialog.
      TwoButtonDialog dialog =
          new TwoButtonDialog(
              editor.getActivity(),
              editor.getActivity().getString(R.string.ga),
              editor.getActivity().getString(R.string.g_),
              editor.getActivity().getString(R.string.g9));
      dialog.confirmListener = new RemoveStickerClickListener(this, stickerObject);
      dialog.show();
    }
  }

  private final StickerTextDrawable textDrawable;
  final StickerEditFragment editor;
}
