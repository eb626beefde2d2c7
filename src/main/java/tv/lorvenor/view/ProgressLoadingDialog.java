/*
 * A loading dialog fragment configured by a serializable Builder. build stores the builder in the
 * fragment's arguments, and onCreate reads it back and applies the dialog style. onCreateView
 * inflates the layout, fills in the message text and chooses between a determinate and an
 * indeterminate progress bar. onStart then sizes the window and sets the cancel rules. Because the
 * builder lives in the arguments, a recreated fragment can rebuild the same dialog, and dismiss
 * and cancel events are passed on to a DialogListener when one is held.
 */
package tv.lorvenor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.Serializable;

import tv.athena.klog.api.KLog;
import tv.lorvenor.basesdk.kpi.basecomponent.BaseDialogFragment;
import tv.lorvenor.main.R;
import tv.lorvenor.widget.progressbar.CircleProgressBar;

/**
 * 转菊花对话框
 */
public class ProgressLoadingDialog extends BaseDialogFragment {

    private static final String ARG_BUILDER = "ARG_BUILDER";
    private final static String TAG = "ProgressLoadingDialog";

    private TextView contentView;
    private CircleProgressBar progressBar;
    private ProgressBar indeterminateProgressBar;
    private ImageView iconView;
    private DialogListener listener;
    private Builder builder;
    private String tag = "";

    /**
     * Private, so instances come only from Builder.build; the builder travels as a Serializable
     * argument.
     */
    private static ProgressLoadingDialog newInstance(Builder builder) {
        KLog.info(TAG, "newInstance，" + builder);
        ProgressLoadingDialog fragment = new ProgressLoadingDialog();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_BUILDER, builder);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because applyStyle and every later callback read the builder field that
        // this sets.
        readArguments();
        applyStyle();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // DialogFragment creates its dialog inside onGetLayoutInflater; calling it here gives the
        // superclass step a dialog to work with.
        if (getDialog() == null) {
            onGetLayoutInflater(savedInstanceState);
        }
        super.onActivityCreated(savedInstanceState);
    }

    private void applyStyle() {
        // A style id of 0 means none was given, so the bundled ProgressLoadingDialog style is
        // used; both branches keep the title bar off.
        if (builder.styleId != 0) {
            setStyle(STYLE_NO_TITLE, builder.styleId);
        } else {
            setStyle(STYLE_NO_TITLE, R.style.ProgressLoadingDialog);
        }
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        builder = (Builder) arguments.getSerializable(ARG_BUILDER);
        KLog.info(TAG, "builder: " + builder);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        applyFullScreen();
        View parentView = inflater.inflate(R.layout.layout_dialog_progress_loading, container, false);
        bindViews(parentView);
        return parentView;
    }

    protected void applyFullScreen() {
        // Full screen is applied through the base class only when the builder asks for it, and
        // before the layout is inflated.
        if (builder.showFullScreen) {
            super.setFullScreen();
        }
    }

    private void bindViews(View parentView) {
        contentView = parentView.findViewById(R.id.content);
        progressBar = parentView.findViewById(R.id.loading_progress);
        indeterminateProgressBar = parentView.findViewById(R.id.loading_progress_indeterminate);
        iconView = parentView.findViewById(R.id.icon);
        // An empty or null message hides the text view; otherwise the builder's single-line and
        // ellipsize settings apply.
        if (contentView != null) {
            if (!TextUtils.isEmpty(builder.content)) {
                contentView.setText(builder.content);
                contentView.setSingleLine(builder.singleLineText);
                contentView.setEllipsize(builder.ellipsizeText);
                contentView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.GONE);
            }
        }
        setIndeterminate(builder.indeterminate);
    }

    /**
     * @param indeterminate true if you want the dialog to be indeterminate, false otherwise
     */
    public void setIndeterminate(boolean indeterminate) {
        // Shows exactly one of the two bars. It does nothing until bindViews has found both, so
        // calls made before the view is created have no effect.
        if (progressBar != null && indeterminateProgressBar != null) {
            if (indeterminate) {
                progressBar.setVisibility(View.GONE);
                indeterminateProgressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                indeterminateProgressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        if (dialog.getWindow() != null) {
            // A custom size is used only when both width and height are non-zero, and those values
            // go to setLayout as pixels. Otherwise the window is 124 by 100 dp, for example 372 by
            // 300 pixels at density 3.
            if (builder.width != 0 && builder.height != 0) {
                dialog.getWindow().setLayout(builder.width, builder.height);
            } else {
                dialog.getWindow().setLayout(dpToPx(124), dpToPx(100));
            }
        }
        // The cancel rules come from the builder, which defaults both to true.
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        dialog.setCancelable(builder.cancelable);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        KLog.debug(TAG, "onAttach! ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        KLog.debug(TAG, "onDetach! ");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        KLog.info(TAG, "Progress Loading Dialog onDismiss Hash: %d Tag:%s", hashCode(), tag);
        // The listener is optional; without one, dismiss and cancel are only logged.
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        KLog.info(TAG, "Progress Loading Dialog onCancel");
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Serializable, so an implementation can be put into a Bundle.
     */
    public interface DialogListener extends Serializable {
        void onDismiss();

        void onCancel();
    }

    private int dpToPx(int dp) {
        // Uses the system display density and truncates, so 124 dp at density 2.625 gives 325
        // pixels.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Every field must stay serializable because the whole builder is written into the fragment
     * arguments. Unset numbers stay 0, which selects the default style and size.
     */
    public static class Builder implements Serializable {
        private String content;

        private int styleId;
        private int height;
        private int width;
        /**
         * Applied only when a message is present.
         */
        private TextUtils.TruncateAt ellipsizeText = TextUtils.TruncateAt.START;

        // 无法确定进度
        private boolean indeterminate;
        private boolean showFullScreen;
        private boolean cancelable = true;
        private boolean singleLineText;
        private boolean canceledOnTouchOutside = true;

        public Builder() {

        }

        public Builder showFullScreen(boolean showFullScreen) {
            this.showFullScreen = showFullScreen;
            return this;
        }

        public Builder indeterminate(boolean indeterminate) {
            this.indeterminate = indeterminate;
            return this;
        }

        public Builder text(String text) {
            this.content = text;
            return this;
        }


        public Builder style(@StyleRes int styleId) {
            this.styleId = styleId;
            return this;
        }

        /**
         * Height in pixels; it takes effect only together with a non-zero width.
         */
        public Builder height(int height) {
            this.height = height;
            return this;
        }

        /**
         * Width in pixels; it takes effect only together with a non-zero height.
         */
        public Builder width(int width) {
            this.width = width;
            return this;
        }


        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }


        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder singleLineText(boolean singleLineText) {
            this.singleLineText = singleLineText;
            return this;
        }

        public Builder ellipsizeStyle(TextUtils.TruncateAt ellipsizeText) {
            this.ellipsizeText = ellipsizeText;
            return this;
        }

        /**
         * Creates the fragment through newInstance, with this builder as its argument.
         */
        public ProgressLoadingDialog build() {
            return newInstance(this);
        }
    }

}
