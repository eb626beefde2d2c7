/*
 * Implements a SmartRefreshLayout footer that inflates a layout holding a spinning circle and a
 * hint text, and shows one of them at a time. The layout drives it: onStartAnimator starts the
 * rotation, onFinish cancels it, and setNoMoreData swaps the circle for the hint text and back.
 * The noMoreData flag is the shared state that makes onStateChanged and onFinish stand down while
 * the tip is showing. The tip text comes from an XML attribute, with a string resource as the
 * fallback.
 */
package tv.lorvenor.widget.smartrefreshlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import tv.athena.util.CollectionUtils;
import tv.lorvenor.widget.R;

/**
 * Footer with a circle that spins once onStartAnimator is called, replaced by a text tip while
 * noMoreData is set.
 */
public class CommonFooterTransparent extends FrameLayout implements RefreshFooter{
    /**
     * Same object as this footer, because inflating with attachToRoot true returns the root it
     * attached to.
     */
    private View contentView;
    private View circleView;
    private TextView hintView;
    private RotateAnimation rotateAnimation;
    /**
     * Written only by setNoMoreData and read by onStateChanged and onFinish.
     */
    private boolean noMoreData;
    /**
     * Tip text from XML, possibly null.
     */
    private String noMoreDataTip;


    public CommonFooterTransparent(@NonNull Context context) {
        this(context, null);
    }

    public CommonFooterTransparent(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonFooterTransparent(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonFooterTransparent);
        // This is null when the attribute is unset, and setNoMoreData(boolean) then falls back to the
        // list_data_full string.
        noMoreDataTip =  typedArray.getString(R.styleable.CommonFooterTransparent_commonfooter_no_more_data_tip);
        typedArray.recycle();
    }


    private void initView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_common_footer_transparent, this, true);

        hintView = contentView.findViewById(R.id.refresh_hint);
        circleView = contentView.findViewById(R.id.refresh_circle);
        // A full turn around the circle's centre (0.5 of its own width and height), repeated
        // forever with a linear interpolator; at 1000 ms per turn, the circle makes one
        // constant-speed revolution per second.
        rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1000);
    }


    // 切换“没有更多数据”的显示：隐藏旋转圈并显示提示文字
    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (this.noMoreData) {
            // Only a running animation is cancelled, and clearAnimation also detaches it so the
            // circle is no longer drawn rotated.
            if (rotateAnimation.hasStarted() && !rotateAnimation.hasEnded()) {
                rotateAnimation.cancel();
                circleView.clearAnimation();
            }
            circleView.setVisibility(GONE);
            hintView.setText(CollectionUtils.isEmpty(noMoreDataTip)?getContext().getResources().getString(R.string.list_data_full):noMoreDataTip);
            hintView.setVisibility(VISIBLE);
        } else {
            // Showing the circle again does not restart the spin; that waits for the next
            // onStartAnimator call.
            circleView.setVisibility(VISIBLE);
            hintView.setVisibility(GONE);
        }
        return false;
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int offsetMax) {

    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // While noMoreData is set, state changes are ignored until setNoMoreData(false) clears it.
        if (noMoreData) {
            return;
        }
        switch (newState) {

        }
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void onPulling(float percent, int offset, int footerHeight, int extendHeight) {

    }

    // 开始旋转动画
    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int footerHeight, int extendHeight) {
        // View.startAnimation resets the start time, so each call restarts the same animation
        // object from 0 degrees.
        circleView.startAnimation(rotateAnimation);
    }

    // 结束时停止旋转动画
    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // With noMoreData set, setNoMoreData(true) has already stopped the animation and hidden the circle.
        if (!noMoreData) {
            if (rotateAnimation.hasStarted() && !rotateAnimation.hasEnded()) {
                rotateAnimation.cancel();
                circleView.clearAnimation();
            }
        }
        // In the SmartRefreshLayout contract, this is the delay in milliseconds the layout holds
        // the finished state before springing back.
        return 200;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int offset, int height) {

    }

    @Override
    public void onReleasing(float percent, int offset, int height, int extendHeight) {

    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @NonNull
    @Override
    public View getView() {
        // The footer is itself the view the layout places; the inflated children live inside it.
        return CommonFooterTransparent.this;
    }
}
