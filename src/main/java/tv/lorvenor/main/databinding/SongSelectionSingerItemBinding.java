/*
 * Holds the view references and the bindable SingerSelectionAction for a singer row on the
 * selection page. It inflates that layout through DataBindingUtil and casts the result to this
 * type. Subclasses get the avatar, name and divider views already resolved and must implement
 * setItem.
 */
package tv.lorvenor.main.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import tv.lorvenor.ktv.ui.songselection.mvaction.SingerSelectionAction;
import tv.lorvenor.main.R;
import tv.lorvenor.widget.imageview.XuanCircleImageView;

public abstract class SongSelectionSingerItemBinding extends ViewDataBinding {
    @android.databinding.Bindable
    protected SingerSelectionAction item;
    @android.support.annotation.NonNull
    public final XuanCircleImageView avatar;
    @android.support.annotation.NonNull
    public final android.widget.TextView divider;
    @android.support.annotation.NonNull
    public final android.widget.TextView name;

    /**
     * localFieldCount is the number of observable slots the subclass registers.
     */
    protected SongSelectionSingerItemBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
            , android.widget.TextView divider, XuanCircleImageView avatar, android.widget.TextView name) {
        super(bindingComponent, root, localFieldCount);
        this.divider = divider;
        this.avatar = avatar;
        this.name = name;
    }

    @android.support.annotation.NonNull
    public static SongSelectionSingerItemBinding inflate(@android.support.annotation.NonNull android.view.LayoutInflater inflater, @android.support.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Passes the app-wide default DataBindingComponent, which may be null.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @android.support.annotation.NonNull
    public static SongSelectionSingerItemBinding inflate(@android.support.annotation.NonNull android.view.LayoutInflater inflater, @android.support.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The cast fails if the binding created for this layout is not this type.
        return (SongSelectionSingerItemBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.layout_song_selection_singer_item, root, attachToRoot, bindingComponent);
    }

    /**
     * Implementations mark the item dirty and defer view changes to the next bind.
     */
    public abstract void setItem(@android.support.annotation.Nullable SingerSelectionAction itemAc);
}
