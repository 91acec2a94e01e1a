/*
 * Shows a full-screen, transparent text editor for a sticker caption and hands the result to a
 * listener. Callers set initialText, textFormat, typeface and confirmListener before the dialog is
 * shown, because onCreate reads them at that point. Every edit, and the confirmed text, passes
 * through TextCaseUtil twice: first with textFormat.offsetX as a non-English id, then with
 * textFormat.offsetY as an English id. The R.string.g8 resource acts as a placeholder: it is
 * cleared when the dialog opens and put back when the confirmed text is blank.
 */
package com.belribex.lolicam;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cameras.dreamycam.R;

public final class TextInputDialog extends Dialog {
    private Context context;
    public String initialText;
    public StickerTextDrawable textFormat;
    private boolean skipWatch = true;
    private EditText editText;
    public OnConfirmListener confirmListener;
    public Typeface typeface;

    public TextInputDialog(Context context) {
        super(context, R.style.jl);
        this.context = context;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b7);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // MATCH_PARENT for both width and height gives a full-screen transparent dialog.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        editText = (EditText) findViewById(R.id.cm);
        // The text is set before the watcher is added, so the opening text is not case-converted
        // until the user edits it.
        editText.setText(context.getResources().getString(R.string.g8).equals(initialText) ? "" : initialText);
        editText.requestFocus();
        editText.setTypeface(typeface);
        editText.addTextChangedListener(new TextWatcher() {
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public final void afterTextChanged(Editable s) {
                // Setting the converted text fires this callback again; the flag skips that nested call.
                if (TextInputDialog.this.skipWatch) {
                    TextInputDialog.this.skipWatch = false;
                    // The cursor position is read before setText moves it, and restored
                    // afterwards.
                    int cursorPos = TextInputDialog.this.editText.getSelectionStart();
                    TextInputDialog.this.editText.setText(TextCaseUtil.convertCase(TextInputDialog.this.textFormat.offsetY, TextCaseUtil.convertCase(TextInputDialog.this.textFormat.offsetX, s.toString(), false), true));
                    TextInputDialog.this.editText.setSelection(cursorPos);
                    return;
                }
                TextInputDialog.this.skipWatch = true;
            }
        });
        findViewById(R.id.b0).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                TextInputDialog.this.hideKeyboard();
                TextInputDialog.this.dismiss();
            }
        });
        findViewById(R.id.b4).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                TextInputDialog.this.hideKeyboard();
                TextInputDialog.this.dismiss();
                String text = TextInputDialog.this.editText.getText().toString();
                // Trimming and newline removal only decide whether the text is empty. Non-blank
                // text is sent with its spaces and line breaks kept, while text such as "  \n " is
                // replaced by the placeholder string.
                String shownText = text.trim().replace("\n", "");
                if (TextUtils.isEmpty(shownText)) {
                    text = TextInputDialog.this.context.getResources().getString(R.string.g8);
                }
                // The placeholder passes through the same two conversions as typed text.
                text = TextCaseUtil.convertCase(TextInputDialog.this.textFormat.offsetY, TextCaseUtil.convertCase(TextInputDialog.this.textFormat.offsetX, text, false), true);
                // With no listener the text is dropped, and the dialog is already dismissed.
                if (TextInputDialog.this.confirmListener != null) {
                    TextInputDialog.this.confirmListener.onConfirm(text);
                }
            }
        });
        // Forces the soft keyboard open as the dialog is created.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        setOnDismissListener(new OnDismissListener() {
            public final void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Both buttons call this before dismiss, while the dialog window still holds the focused view
     * whose token is used.
     */
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public interface OnConfirmListener {
        void onConfirm(String str);
    }
}
