/*
 * Binds a single text view to a word item. The view shows the item's title with a start drawable
 * taken from the item's resource id, and clicks are forwarded with the word and position to a
 * handler. Each setter stores its variable, sets a dirty bit (word 0x1, handler 0x2, position 0x4)
 * and schedules a rebind. executeBindings later copies the pending bits under the lock and updates
 * only the affected parts. Handler and position are never bound to the view; onPositionClick reads
 * them when a click arrives, so changing them needs no redraw.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import tv.lorvenor.homeui.BR;
import tv.lorvenor.homeui.listener.ItemClickListener;
import tv.lorvenor.homeui.search.ui.items.LenovoWord;
import tv.lorvenor.homeui.search.ui.items.LenovoWordListener;
import tv.lorvenor.homeui.song.binding.SongBindingAdapters;

public class LenovoWordBinding extends LenovoWordBaseBinding implements ItemClickListener.OnPositionClickListener  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @Nullable
    private final android.view.View.OnClickListener clickListener;

    private long mDirtyFlags = -1;

    public LenovoWordBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The layout has no views found by id, so one slot is enough: the root itself, which is
        // also the title view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private LenovoWordBinding(DataBindingComponent bindingComponent, View root, Object[] objArr) {
        super(bindingComponent, root, 0
            , (TextView) objArr[0]
            );
        this.titleView.setTag(null);
        setRootTag(root);
        // Reused across rebinds; it calls back onPositionClick with id 1.
        this.clickListener = new ItemClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the full-rebind bit, covering both the text and the click listener.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Each cast throws ClassCastException on a value of the wrong type; any id other than
        // item, handler or position returns false.
        boolean variableSet = true;
            if (BR.item == variableId) {
                setWord((LenovoWord) variable);
            }
            else if (BR.handler == variableId) {
                setHandler((LenovoWordListener) variable);
            }
            else if (BR.position == variableId) {
                setPosition((Integer) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    public void setWord(@Nullable LenovoWord word) {
        this.word = word;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    public void setHandler(@Nullable LenovoWordListener handler) {
        this.handler = handler;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.handler);
        super.requestRebind();
    }
    public void setPosition(@Nullable Integer position) {
        this.position = position;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.position);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        LenovoWord word = this.word;
        LenovoWordListener handler = this.handler;
        int wordResource = 0;
        SpannableString wordTitle = null;
        Integer position = this.position;

        // Mask 0x9 is the word bit plus the full-rebind bit. Example: setWord then setPosition
        // before a frame gives 0x5; 0x5 & 0x9 = 0x1, so text and drawable refresh, while 0x5 & 0x8
        // = 0 leaves the listener alone.
        long dirtyFlagsForLenovoWord = dirtyFlags & 0x9L;
        if (dirtyFlagsForLenovoWord != 0) {

                // With a null word, a null title and resource 0 are still passed to the view
                // below.
                if (word != null) {
                    // read word.getTitle()
                    wordTitle = word.getTitle();
                    // read word.getResource()
                    wordResource = word.getResource();
                }
        }
        if ((dirtyFlagsForLenovoWord) != 0) {

            // The drawable is set before the text; both steps run only when the word changed or on
            // a full rebind.
            SongBindingAdapters.setTextDrawableStart(this.titleView, wordResource);
            TextViewBindingAdapter.setText(this.titleView, wordTitle);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            this.titleView.setOnClickListener(clickListener);
        }
    }
    @Override
    public final void onPositionClick(int position, View v) {
        // word
        LenovoWord word = this.word;
        // handler
        LenovoWordListener handler = this.handler;
        // position
        Integer position_ = this.position;



        // A null handler makes the click a no-op; the word and position passed on may still be
        // null.
        boolean playPresenterBoolean = handler != null;
        if (playPresenterBoolean) {
            handler.onItemClick(word, position_);
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
