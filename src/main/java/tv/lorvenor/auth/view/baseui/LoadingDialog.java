/*
 * A DialogFragment that shows a loading message. The caller sets it up through Builder, and the
 * builder is stored as a Serializable argument under "ARG_BUILDER" so the settings are restored
 * when the fragment is recreated. onCreate reads the builder back and chooses the style.
 * onCreateView applies the full-screen flags and the text. onStart sets the window size and
 * whether the dialog can be cancelled. onDismiss tells the optional listener. Every later step
 * reads builder, so readArguments must run first.
 */
package tv.lorvenor.auth.view.baseui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.Serializable;

import tv.lorvenor.auth.R;

public class LoadingDialog extends DialogFragment {
    private TextView contentView;
    private Builder builder;
    private DialogListener dismissListener;

    /**
     * Only Builder.build calls this, so each configured instance carries its builder in the
     * arguments.
     */
    private static LoadingDialog newInstance(Builder builder) {
        LoadingDialog dialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARG_BUILDER", builder);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The fragment framework needs a public no-arg constructor to recreate the dialog. The
     * restored arguments still hold the builder, so readArguments works after recreation.
     */
    public LoadingDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be read before applyStyle, because applyStyle reads builder.
        readArguments();
        applyStyle();
    }

    private void applyStyle() {
        // A styleId of 0 means no style was set, so R.style.LoadingDialog is used. The dialog has
        // no title in both cases.
        if (builder.styleId != 0) {
            setStyle(DialogFragment.STYLE_NO_TITLE, builder.styleId);
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.LoadingDialog);
        }
    }

    private void readArguments() {
        // This expects arguments set by newInstance. A fragment built with the bare constructor
        // has no arguments to read.
        builder = (Builder) getArguments().getSerializable("ARG_BUILDER");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // This runs before inflation. It returns early if the dialog or its window does not exist
        // yet.
        applyFullScreen();

        View rootView = inflater.inflate(R.layout.layout_dialog_loading, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getDialog() == null) {
            onGetLayoutInflater(savedInstanceState);
        }
        super.onActivityCreated(savedInstanceState);
    }

    private void applyFullScreen() {
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }

        // FLAG_FULLSCREEN hides the status bar. The immersive-sticky flags hide the navigation bar
        // until the user swipes.
        if (builder.showFullScreen) {
            getDialog().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getDialog().getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        }
    }

    private void bindViews(View view) {
        contentView = view.findViewById(R.id.content);

        // A null or empty text leaves whatever text the layout already has.
        if (!TextUtils.isEmpty(builder.content)) {
            contentView.setText(builder.content);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {

            Window window = dialog.getWindow();
            if (window != null) {

                // The caller's size is used only when both width and height are non-zero, and both
                // are passed to setLayout as pixels. For example, width(300) on its own falls back
                // to the 124×100 dp default.
                if (builder.width != 0 && builder.height != 0) { // 外部设置了 宽度 和 高度
                    dialog.getWindow()
                            .setLayout(builder.width, builder.height);
                } else {
                    // 构建一个默认宽高
                    dialog.getWindow()
                            .setLayout(dpToPx(124), dpToPx(100));
                }
            }
            // When false, Dialog.setCancelable stops both the back key and outside touches from
            // cancelling the dialog. The builder's default is true.
            dialog.setCancelable(builder.canceledOnTouchOutside);
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The listener runs after the framework has finished its own dismiss handling. A null
        // listener means there is no callback.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Uses the system display density and cuts off the fraction. For example, 124 dp at density
     * 2.75 is 341 px.
     */
    private int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    public interface DialogListener extends Serializable {
        void onDismiss();
    }

    /**
     * All fields are primitives or a String, so the whole builder can go into the Bundle. Numbers
     * default to 0, which means unset, and canceledOnTouchOutside defaults to true.
     */
    public static class Builder implements Serializable {
        private int width;
        private int height;
        private String content;
        private boolean canceledOnTouchOutside = true;
        private boolean showFullScreen;
        private int styleId;

        public Builder showFullScreen(boolean showFullScreen) {
            this.showFullScreen = showFullScreen;
            return this;
        }

        public Builder text(String content) {
            this.content = content;
            return this;
        }

        public Builder style(@StyleRes int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Each call returns a new dialog whose arguments hold this builder.
         */
        public LoadingDialog build() {
            return newInstance(this);
        }
    }

}
