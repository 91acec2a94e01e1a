package com.belribex.lolicam;

import com.cameras.dreamycam.R;
import com.belribex.lolicam.text.entity.StyleTextBean;

/** 文字確認監聽器 */
final class TextConfirmListener implements TextInputDialog.OnConfirmListener {
  TextConfirmListener(TextStickerEventHandler textStickerEventHandler, StickerView stickerView) {
    handler = textStickerEventHandler;
    sticker = stickerView;
  }

  @Override
  public final void onConfirm(String text) {
    // Null or empty input is replaced with a default string resource, so the sticker never renders
    // blank text.
    if (text == null || text.isEmpty()) {
      text = handler.editor.getActivity().getString(R.string.g8);
    }
    String stickerId = sticker.getStickerId();
    // The sticker id must parse as an int, or parseInt throws NumberFormatException.
    sticker.sourceBitmap =
        handler.editor.renderStyleText(
            (StyleTextBean) handler.editor.textStyleBeans.get(Integer.parseInt(stickerId)),
            text);
    sticker.stickerName = "text://" + text;
    // postInvalidate schedules a redraw with the new bitmap.
    sticker.postInvalidate();
  }

  private final TextStickerEventHandler handler;
  private final StickerView sticker;
}
