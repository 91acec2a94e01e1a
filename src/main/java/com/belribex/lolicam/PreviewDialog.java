/*
 * Previews an image given by URL in one of two button setups, chosen by the from argument.
 * ARG_COMPILE wires both buttons to onCancel and onConfirm, and ARG_MAIN shows only confirm. In
 * both setups Fresco loads the image into the drawee view with animation autoplay, and tapping the
 * image calls onImageClick. Cancelling the dialog also reaches onCancel, so listener must be set
 * before the dialog can be shown or cancelled. show and dismiss are guarded against showing twice
 * and against dismissing a dialog that is not visible.
 */
package com.belribex.lolicam;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import com.cameras.dreamycam.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;

/**
 * 图片预览对话框
 */
public class PreviewDialog extends BaseDialogFragment {
    private String from, imageUrl;//传入用于判断dialog类型与图像URL
    private SimpleDraweeView imageView;
    /**
     * Values of the from argument that pick the setup in onCreateView; they are compared with
     * equals, so any other string yields no view.
     */
    public static String ARG_COMPILE = "compile";
    public static String ARG_MAIN = "main";
    public static String ARG_FROM = "from";
    public static String ARG_DIALOG_IMAGE_URL = "dialog_image_url";
    public static String ARG_ID = "id";
    public static String ARG_IS_STAT_ID = "isStatId";
    /**
     * Every click handler and onCancel call this without a null check.
     */
    public PreviewCallback listener;

    /**
     * dialog_filename is stored under the image URL key and later passed to Uri.parse for Fresco
     * to load.
     */
    public static PreviewDialog newInstance(String from, String dialog_filename) {
        PreviewDialog fragment = new PreviewDialog();
        Bundle args = new Bundle();
        args.putString(ARG_FROM, from);
        args.putString(ARG_DIALOG_IMAGE_URL, dialog_filename);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialog();
    }

    @Override
    public final android.view.View onCreateView(android.view.LayoutInflater inflater, android
            .view.ViewGroup container) {
        // from must be non-null, because the branch test calls equals on it.
        from = (String) arguments.get(ARG_FROM);
        imageUrl = (String) arguments.get(ARG_DIALOG_IMAGE_URL);
        //两种不同的dialog，由from参数区分，显示的资源不同
        if (from.equals(ARG_COMPILE)) {
            android.view.View view = inflater.inflate(R.layout.b9, null);
            Button cancel = (Button) view.findViewById(R.id.cj);
            Button confirm = (Button) view.findViewById(R.id.ci);
            // In this setup both labels and backgrounds come from resources rather than from
            // arguments.
            cancel.setBackgroundResource(R.drawable.b0);
            confirm.setBackgroundResource(R.drawable.az);
            confirm.setText(R.string.ea);
            cancel.setText(R.string.eb);
            imageView = (SimpleDraweeView) view.findViewById(R.id.ch);
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(imageUrl));
            // Animated images start playing as soon as they load, with no manual start.
            builder.setAutoPlayAnimations(true);
            DraweeController controller = ((AbstractDraweeControllerBuilder) builder).build();//controller控制资源播放
            imageView.setController(controller);//显示controller控制的资源
            cancel.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public final void onClick(android.view.View v) {
                    // This handler only notifies the listener; it does not dismiss the dialog
                    // itself.
                    listener.onCancel();
                }
            });
            confirm.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public final void onClick(android.view.View v) {
                    listener.onConfirm();
                }
            });
            imageView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public final void onClick(android.view.View v) {
                    listener.onImageClick();
                }
            });
            return view;
        } else if (from.equals(ARG_MAIN)) {
            // Same layout as the compile branch, but cancel is hidden, so onCancel comes only from
            // cancelling the dialog (back). Confirm takes the background that cancel uses there.
            android.view.View view = inflater.inflate(R.layout.b9, null);
            Button cancel = (Button) view.findViewById(R.id.cj);
            Button confirm = (Button) view.findViewById(R.id.ci);
            cancel.setVisibility(android.view.View.GONE);
            confirm.setBackgroundResource(R.drawable.b0);
            confirm.setText(R.string.ei);
            confirm.setTextColor(getActivity().getResources().getColor(R.color.hr));
            imageView = (SimpleDraweeView) view.findViewById(R.id.ch);
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(imageUrl));
            builder.setAutoPlayAnimations(true);
            DraweeController controller = ((AbstractDraweeControllerBuilder) builder).build();
            imageView.setController(controller);
            confirm.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public final void onClick(android.view.View v) {
                    listener.onConfirm();
                }
            });
            imageView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public final void onClick(android.view.View v) {
                    listener.onImageClick();
                }
            });
            return view;
        } else {
            // Any other from value leaves the dialog with no view.
            return null;
        }
    }

    /**
     * dialog操作响应侦听类
     */
    public interface PreviewCallback {
        void onConfirm();

        void onCancel();

        void onImageClick();
    }

    /**
     * Cancelling the dialog, by back, is its cancel action.
     */
    @Override
    public final void onCancel(android.content.DialogInterface dialogInterface) {
        // Runs only when the dialog is cancelled; closing it through dismiss() does not reach this
        // method, so confirm and image taps never trigger onCancel here.
        super.onCancel(dialogInterface);
        listener.onCancel();
    }

    @Override
    public final void show(android.support.v4.app.FragmentManager manager, String tag) {
        if (manager == null) {
            return;
        }
        // Skips showing while the dialog is visible; an IllegalStateException from the transaction
        // is ignored, and the dialog stays unshown.
        if (dialog == null || !dialog.isShowing()) {
            try {
                super.show(manager, tag); //显示dialog
            } catch (java.lang.IllegalStateException e) {
            }
        }
    }

    @Override
    public final void dismiss() {
        // Dismissing does nothing unless the dialog exists and is showing.
        if (dialog != null && dialog.isShowing()) {
            super.dismiss();
        }
    }
}
