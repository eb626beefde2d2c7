/*
 * Holds the single TextView and the bindable SingerSelectionAction for the letter row in the
 * singer list. It inflates that layout through DataBindingUtil and casts the result to this type.
 * Subclasses implement setItem and fill the text from the action.
 */
package tv.lorvenor.main.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import tv.lorvenor.ktv.ui.songselection.mvaction.SingerSelectionAction;
import tv.lorvenor.main.R;

public abstract class SongSelectionSingerLetterItemBinding extends ViewDataBinding {
    @android.databinding.Bindable
    protected SingerSelectionAction item;
    @android.support.annotation.NonNull
    public final android.widget.TextView letterText;

    /**
     * The TextView passed here is also the layout's root view.
     */
    protected SongSelectionSingerLetterItemBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
            , android.widget.TextView letterText) {
        super(bindingComponent, root, localFieldCount);
        this.letterText = letterText;
    }

    @android.support.annotation.NonNull
    public static SongSelectionSingerLetterItemBinding inflate(@android.support.annotation.NonNull android.view.LayoutInflater inflater, @android.support.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default DataBindingComponent, which may be null.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @android.support.annotation.NonNull
    public static SongSelectionSingerLetterItemBinding inflate(@android.support.annotation.NonNull android.view.LayoutInflater inflater, @android.support.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The cast fails if the binding created for this layout is not this type.
        return (SongSelectionSingerLetterItemBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.layout_song_selection_singer_letter_item, root, attachToRoot, bindingComponent);
    }

    /**
     * Implementations defer the text change to the next executeBindings.
     */
    public abstract void setItem(@android.support.annotation.Nullable SingerSelectionAction itemAc);
}
