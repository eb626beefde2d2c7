/*
 * Binds a search-word row: the title shows the word's keyword, a click on the row reports the word
 * as clicked, and a click on the icon reports it for removal. Each click goes through an
 * ItemClickListener that carries a fixed id into onPositionClick, which switches on that id and
 * reads the current word and handler. Dirty bits are 0x1 for the word, 0x2 for the handler and 0x4
 * for a full rebind. The handler bit updates no view because the handler is only read at click
 * time.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.lorvenor.homeui.BR;
import tv.lorvenor.homeui.listener.ItemClickListener;
import tv.lorvenor.homeui.search.ui.items.SearchWordListener;
import tv.lorvenor.homeui.search.viewmodel.SearchWord;

public class SearchWordBinding extends SearchWordBaseBinding implements ItemClickListener.OnPositionClickListener  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @Nullable
    private final android.view.View.OnClickListener clickListener;
    @Nullable
    private final android.view.View.OnClickListener removeClickListener;
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    private final ImageView iconView;

    private long mDirtyFlags = -1;

    public SearchWordBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the root at 0, the title at 1 and the icon at 2, all located through their
        // binding tags since no id map is given.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private SearchWordBinding(DataBindingComponent bindingComponent, View root, Object[] objArr) {
        super(bindingComponent, root, 0
            , (TextView) objArr[1]
            );
        this.rootLayout = (ConstraintLayout) objArr[0];
        this.rootLayout.setTag(null);
        this.iconView = (ImageView) objArr[2];
        this.iconView.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        // In onPositionClick, id 2 leads to onWordRemove and id 1 to onWordClick.
        this.clickListener = new ItemClickListener(this, 2);
        this.removeClickListener = new ItemClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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
        boolean variableSet = true;
            if (BR.item == variableId) {
                setWord((SearchWord) variable);
            }
            else if (BR.handler == variableId) {
                setHandler((SearchWordListener) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    public void setWord(@Nullable SearchWord word) {
        this.word = word;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    public void setHandler(@Nullable SearchWordListener handler) {
        this.handler = handler;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.handler);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String wordKeyword = null;
        SearchWord word = this.word;
        SearchWordListener handler = this.handler;

        // 0x5 is the word bit plus the full-rebind bit. Example: setHandler alone leaves 0x2, so
        // 0x2 & 0x5 = 0 and neither the text nor the listeners are touched.
        long dirtyFlagsForSongItem = dirtyFlags & 0x5L;
        if (dirtyFlagsForSongItem != 0) {

                if (word != null) {
                    // read word.getKeyword()
                    wordKeyword = word.getKeyword();
                }
        }
        // The listeners are attached only on a full rebind: the root gets the id-1 listener and
        // the icon the id-2 listener.
        if ((dirtyFlags & 0x4L) != 0) {

            this.rootLayout.setOnClickListener(removeClickListener);
            this.iconView.setOnClickListener(clickListener);
        }
        if ((dirtyFlagsForSongItem) != 0) {

            // A null word sets a null keyword on the title.
            TextViewBindingAdapter.setText(this.titleView, wordKeyword);
        }
    }
    @Override
    public final void onPositionClick(int position, View v) {
        // The ids match those given to the listeners in the constructor; any other id is ignored.
        switch (position) {
        case 2: {
            // word
            SearchWord word = this.word;
            // handler
            SearchWordListener handler = this.handler;



            // Without a handler the removal click is dropped; the word passed on may be null.
            boolean playPresenterBoolean = handler != null;
            if (playPresenterBoolean) {
                handler.onWordRemove(word);
            }
            break;
        }
        case 1: {
            // word
            SearchWord word = this.word;
            // handler
            SearchWordListener handler = this.handler;



            // The same null check applies to the row click.
            boolean playPresenterBoolean = handler != null;
            if (playPresenterBoolean) {
                handler.onWordClick(word);
            }
            break;
        }
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
