/*
 * Implements a SmartRefreshLayout header whose only content is a circle inflated from a layout.
 * initView builds the rotation once. onStartAnimator starts it on the circle, and onFinish cancels
 * it if it is still running, then returns the delay the layout waits before springing back. The
 * other callbacks do nothing, so pulling and releasing never change the circle, and the header
 * keeps no state beyond its views and the animation.
 */
package tv.lorvenor.widget.smartrefreshlayout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import tv.lorvenor.widget.R;

/**
 * Header showing only a circle, which spins from onStartAnimator(refreshLayout, ...) until
 * onFinish(refreshLayout, success) cancels it.
 */
public class CommonHeaderTransparent extends FrameLayout implements RefreshHeader {
    /**
     * Same object as this header, because inflating with attachToRoot true returns the root.
     */
    private View contentView;
    private View circleView;
    private RotateAnimation rotateAnimation;

    public CommonHeaderTransparent(@NonNull Context context) {
        this(context,null);
    }

    public CommonHeaderTransparent(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CommonHeaderTransparent(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_common_header_transparent,this,true);
        circleView = contentView.findViewById(R.id.refresh_circle);
        // A full 360-degree turn around the circle's centre, repeated forever with a linear
        // interpolator, so it spins at a constant one turn per 1000 ms.
        rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1000);
    }

    @Override
    public void onPulling(float percent, int offset, int headerHeight, int extendHeight) {
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int offsetMax) {

    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {

        }
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    // 开始旋转动画
    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int headerHeight, int extendHeight) {
        // View.startAnimation resets the start time, so calling this again restarts the same
        // animation from 0 degrees.
        circleView.startAnimation(rotateAnimation);
    }

    // 结束时停止旋转动画
    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // hasStarted covers a finish that arrives before any start, and clearAnimation detaches
        // the animation so the circle is drawn unrotated.
        if (rotateAnimation.hasStarted() && !rotateAnimation.hasEnded()) {
            rotateAnimation.cancel();
            circleView.clearAnimation();
        }

        // Delay in milliseconds the layout waits after finishing before it springs back.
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
    public void onReleasing(float percent, int offset, int headerHeight, int extendHeight) {

    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @NonNull
    @Override
    public View getView() {
        // Returns itself because the header is the view the layout places.
        return CommonHeaderTransparent.this;
    }
}
