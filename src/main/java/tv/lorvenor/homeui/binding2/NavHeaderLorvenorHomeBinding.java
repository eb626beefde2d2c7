/*
 * Abstract data-binding base for the nav_header_lorvenor_home layout. The constructor receives
 * sixteen already-found views and keeps them as public fields. The static inflate methods inflate
 * that layout through DataBindingUtil and cast the result to this type; the overload without a
 * component passes DataBindingUtil's default component.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;
import tv.lorvenor.widget.imageview.XuanCircleImageView;

/**
 * Base type for the nav_header_lorvenor_home layout. It holds its views as non-null public fields
 * plus the bound LorvenorHomeViewModel; a subclass supplies setViewModel.
 */
public abstract class NavHeaderLorvenorHomeBinding extends ViewDataBinding {
    @NonNull
    public final XuanCircleImageView coverImage;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView artistText;
    @NonNull
    public final TextView durationText;
    @NonNull
    public final TextView sizeText;
    @NonNull
    public final TextView statusText;
    @NonNull
    public final ImageView playButton;
    @NonNull
    public final ImageView deleteButton;
    @NonNull
    public final ImageView downloadButton;
    @NonNull
    public final ImageView toggleButton;
    @NonNull
    public final View divider;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final TextView badgeText;
    @NonNull
    public final TextView timeText;
    @NonNull
    public final TextView countText;
    @NonNull
    public final TextView labelText;
    @Bindable
    protected LorvenorHomeViewModel viewModel;

    /**
     * localFieldCount goes to ViewDataBinding and sets how many observable slots a subclass can
     * register; the views must arrive in parameter order.
     */
    protected NavHeaderLorvenorHomeBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , XuanCircleImageView coverImage
        , TextView titleText
        , TextView artistText
        , TextView durationText
        , TextView sizeText
        , TextView statusText
        , ImageView playButton
        , ImageView deleteButton
        , ImageView downloadButton
        , ImageView toggleButton
        , View divider
        , ConstraintLayout rootLayout
        , TextView badgeText
        , TextView timeText
        , TextView countText
        , TextView labelText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.coverImage = coverImage;
        this.titleText = titleText;
        this.artistText = artistText;
        this.durationText = durationText;
        this.sizeText = sizeText;
        this.statusText = statusText;
        this.playButton = playButton;
        this.deleteButton = deleteButton;
        this.downloadButton = downloadButton;
        this.toggleButton = toggleButton;
        this.divider = divider;
        this.rootLayout = rootLayout;
        this.badgeText = badgeText;
        this.timeText = timeText;
        this.countText = countText;
        this.labelText = labelText;
    }

    @NonNull
    public static NavHeaderLorvenorHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Same as the four-argument overload, using whatever component
        // DataBindingUtil.getDefaultComponent() returns.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static NavHeaderLorvenorHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The cast relies on DataBindingUtil returning this layout's binding, which is a subclass
        // of this type.
        return (NavHeaderLorvenorHomeBinding) DataBindingUtil
            .inflate(inflater, R.layout.nav_header_lorvenor_home, root, attachToRoot, bindingComponent);
    }

    /**
     * Subclasses store the model in viewModel and schedule a rebind; a null model is allowed.
     */
    public abstract void setViewModel(@Nullable LorvenorHomeViewModel viewModel);
}
