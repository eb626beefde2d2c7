package tv.lorvenor.homeui.binding2;

import android.databinding.ViewDataBinding;
import android.databinding.c;
import android.databinding.k;
import android.databinding.l;
import android.support.annotation.af;
import android.support.annotation.ag;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;
import tv.lorvenor.homeui.ktvlist.data.BaseRoomInfo;
import tv.lorvenor.widget.imageview.XuanCircleImageView;
import tv.lorvenor.widget.imageview.XuanCornerImageView;

/**
 * Binding for one hot-room item. It carries both the home view model and the room shown in it.
 */
public abstract class ItemHomeHotBinding extends ViewDataBinding {
    @af
    public final XuanCornerImageView cornerImage;
    @af
    public final XuanCircleImageView circleImage;
    @af
    public final TextView roomNameText;

    @c
    protected LorvenorHomeViewModel viewModel;
    @c
    protected BaseRoomInfo roomInfo;

    protected ItemHomeHotBinding(k bindingComponent, View root, int localFieldCount, XuanCornerImageView cornerImage, XuanCircleImageView circleImage, TextView roomNameText) {
        super(bindingComponent, root, localFieldCount);
        this.cornerImage = cornerImage;
        this.circleImage = circleImage;
        this.roomNameText = roomNameText;
    }

    @af
    public static ItemHomeHotBinding inflate(@af LayoutInflater inflater, @ag ViewGroup parent, boolean attachToParent) {
        // Same as the four-argument form, using the component from l.a().
        return inflate(inflater, parent, attachToParent, l.a());
    }

    @af
    public static ItemHomeHotBinding inflate(@af LayoutInflater inflater, @ag ViewGroup parent, boolean attachToParent, @ag k bindingComponent) {
        // Inflates layout_karaoke_item_home_hot. The cast throws ClassCastException if that layout
        // produces a different binding class.
        return (ItemHomeHotBinding)l.a(inflater, R.layout.layout_karaoke_item_home_hot, parent, attachToParent, bindingComponent);
    }


    public abstract void setViewModel(@ag LorvenorHomeViewModel viewModel);

    public abstract void setRoomInfo(@ag BaseRoomInfo roomInfo);
}
