/*
 * Abstract binding for a room list item that exposes a corner image, a circular image and a room
 * name text view, and holds a view model and a BaseRoomInfo as bindable variables. Instances come
 * from inflating layout_karaoke_item_home_hot, and a subclass implements the two setters that
 * store new values.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.ViewDataBinding;
import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;
import tv.lorvenor.homeui.ktvlist.data.BaseRoomInfo;
import tv.lorvenor.widget.imageview.XuanCircleImageView;
import tv.lorvenor.widget.imageview.XuanCornerImageView;

public abstract class ItemHomeHotBinding extends ViewDataBinding {
    @NonNull
    public final XuanCornerImageView cornerImage;
    @NonNull
    public final XuanCircleImageView circleImage;
    @NonNull
    public final TextView roomNameText;

    /**
     * Both variables start null, accept null, and the getters return whatever the last setter
     * stored.
     */
    @Bindable
    protected LorvenorHomeViewModel viewModel;
    @Bindable
    protected BaseRoomInfo roomInfo;

    protected ItemHomeHotBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, XuanCornerImageView cornerImage, XuanCircleImageView circleImage, TextView roomNameText) {
        super(bindingComponent, root, localFieldCount);
        this.cornerImage = cornerImage;
        this.circleImage = circleImage;
        this.roomNameText = roomNameText;
    }

    /**
     * Callers that need custom binding adapters use the four-argument form to pass their own
     * component.
     */
    @NonNull
    public static ItemHomeHotBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Same as the four-argument form, using the component from DataBindingUtil.getDefaultComponent().
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The cast holds because DataBindingUtil.inflate builds the binding class tied to this layout;
     * when attachToParent is false, parent only supplies layout params for the inflated root.
     */
    @NonNull
    public static ItemHomeHotBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent, @Nullable DataBindingComponent bindingComponent) {
        return (ItemHomeHotBinding)DataBindingUtil.inflate(inflater, R.layout.layout_karaoke_item_home_hot, parent, attachToParent, bindingComponent);
    }


    public LorvenorHomeViewModel getViewModel() {
        return viewModel;
    }

    public abstract void setViewModel(@Nullable LorvenorHomeViewModel viewModel);

    public BaseRoomInfo getRoomInfo() {
        return roomInfo;
    }

    public abstract void setRoomInfo(@Nullable BaseRoomInfo roomInfo);
}
