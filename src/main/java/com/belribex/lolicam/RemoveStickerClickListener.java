/*
 * Confirm-button handler for removing a sticker: on click it asks the handler's editor to remove
 * the captured sticker object, passing true.
 */
package com.belribex.lolicam;

import android.view.View;

/**
 * 移除貼圖點擊監聽器
 *
 * <p>處理移除確認對話框中的點擊事件。
 */
final class RemoveStickerClickListener implements View.OnClickListener {
  RemoveStickerClickListener(TextStickerEventHandler textStickerEventHandler, Object object) {
    handler = textStickerEventHandler;
    stickerObject = object;
  }

  @Override
  public final void onClick(View view) {
    handler.editor.removeStickerView(stickerObject, true);
  }

  private final TextStickerEventHandler handler;
  private final Object stickerObject;
}
