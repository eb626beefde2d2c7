/*
 * Holds the view references and the bindable MvSelectionAction for the singer search-result row.
 * It inflates that row's layout through DataBindingUtil and casts the result to this type.
 * Subclasses get the avatar, name and divider views already looked up and must implement setItem.
 */
package tv.lorvenor.main.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import tv.lorvenor.main.R;
import tv.lorvenor.widget.imageview.XuanCircleImageView;

public abstract class SongSelectionSearchSingerItemBinding extends ViewDataBinding {
    @android.databinding.Bindable
    protected tv.lorvenor.ktv.ui.songselection.mvaction.MvSelectionAction item;
    @android.support.annotation.NonNull
    public final XuanCircleImageView avatar;
    @android.support.annotation.NonNull
    public final android.widget.TextView divider;
    @android.support.annotation.NonNull
    public final android.widget.TextView name;

    /**
     * localFieldCount is the number of observable slots the subclass registers.
     */
    protected SongSelectionSearchSingerItemBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
            , android.widget.TextView divider, XuanCircleImageView avatar, android.widget.TextView name) {
        super(bindingComponent, root, localFieldCount);
        this.divider = divider;
        this.avatar = avatar;
        this.name = name;
    }

    @android.support.annotation.NonNull
    public static SongSelectionSearchSingerItemBinding inflate(@android.support.annotation.NonNull android.view.LayoutInflater inflater, @android.support.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Passes the app-wide default DataBindingComponent, which may be null.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @android.support.annotation.NonNull
    public static SongSelectionSearchSingerItemBinding inflate(@android.support.annotation.NonNull android.view.LayoutInflater inflater, @android.support.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The cast fails if the binding created for this layout is not this type.
        return (SongSelectionSearchSingerItemBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.layout_song_selection_search_singer_item, root, attachToRoot, bindingComponent);
    }

    /**
     * Implementations defer view updates to the next executeBindings.
     */
    public abstract void setItem(@android.support.annotation.Nullable tv.lorvenor.ktv.ui.songselection.mvaction.MvSelectionAction itemAc);
}
