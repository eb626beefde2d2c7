/*
 * Binds a singer row: the name text shows the singer's name, and the circular avatar loads the
 * thumbnail with a default cover as placeholder. A click on one view reports the singer and that
 * view to a presenter. Setters store the variable, set a dirty bit (singer 0x1, presenter 0x2,
 * full rebind 0x4) and schedule a rebind; executeBindings later applies only what those bits
 * touch. The presenter is not bound to any view; onPositionClick reads it at click time.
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

import tv.athena.widget.image.CircleImageView;
import tv.lorvenor.homeui.BR;
import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.listener.ItemClickListener;
import tv.lorvenor.homeui.singer.item.SingerClickListener;
import tv.lorvenor.homeui.singer.viewmodel.Singer;
import tv.lorvenor.homeui.song.binding.SongBindingAdapters;

public class SingerBinding extends SingerBaseBinding implements ItemClickListener.OnPositionClickListener  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @Nullable
    private final android.view.View.OnClickListener clickListener;
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    private final View arrowView;

    private long mDirtyFlags = -1;

    static {
        sViewsWithIds = new SparseIntArray();
        // Only this view is found by id, landing in slot 4. Slots 1 to 3 are found through binding
        // tags, and slot 0 is the root.
        sViewsWithIds.put(R.id.arrow, 4);
    }

    public SingerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private SingerBinding(DataBindingComponent bindingComponent, View root, Object[] objArr) {
        // The view mapped from R.id.arrow is handed over as the image, slot 3 as the name text and
        // slot 2 as the circular image.
        super(bindingComponent, root, 0
            , (ImageView) objArr[4]
            , (TextView) objArr[3]
            , (CircleImageView) objArr[2]
            );
        this.nameView.setTag(null);
        this.avatarCircleView.setTag(null);
        this.rootLayout = (ConstraintLayout) objArr[0];
        this.rootLayout.setTag(null);
        // Slot 1 is kept as a plain View and is the view that receives clicks.
        this.arrowView = (View) objArr[1];
        this.arrowView.setTag(null);
        setRootTag(root);
        // Reused for every rebind; onPositionClick ignores its id 1 because there is only one
        // click target.
        this.clickListener = new ItemClickListener(this, 1);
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
                setSinger((Singer) variable);
            }
            else if (BR.handler == variableId) {
                // The handler id maps to setPresenter; a value that is not a SingerClickListener
                // throws ClassCastException.
                setPresenter((SingerClickListener) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    public void setSinger(@Nullable Singer singer) {
        this.singer = singer;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
    public void setPresenter(@Nullable SingerClickListener presenter) {
        this.presenter = presenter;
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
        Singer singer = this.singer;
        SingerClickListener presenter = this.presenter;
        int avatarCircleViewAndroidDrawableDefaultSongCover = 0;
        java.lang.String singerAvatarThumbnail = null;
        java.lang.String singerName = null;
        // 0x5 covers a new singer or a full rebind. Example: setPresenter alone leaves 0x2, and
        // 0x2 & 0x5 = 0, so no text or image work is done.
        if ((dirtyFlags & 0x5L) != 0) {

            // placeholder image used while the avatar loads
            avatarCircleViewAndroidDrawableDefaultSongCover = R.drawable.default_song_cover;
                // For a null singer the name and thumbnail stay null, and both are still passed on
                // below along with the placeholder.
                if (singer != null) {
                    // read singer.getAvatarThumbnail()
                    singerAvatarThumbnail = singer.getAvatarThumbnail();
                    // read singer.getName()
                    singerName = singer.getName();
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {

            TextViewBindingAdapter.setText(this.nameView, singerName);
            // The placeholder id is passed together with the thumbnail; loadImage decides how to
            // use it.
            SongBindingAdapters.loadImage(this.avatarCircleView, singerAvatarThumbnail, avatarCircleViewAndroidDrawableDefaultSongCover);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // The listener is attached once per full rebind; the presenter can change later
            // without a rebind.
            this.arrowView.setOnClickListener(clickListener);
        }
    }
    @Override
    public final void onPositionClick(int position, View v) {
        // singer
        Singer singer = this.singer;
        // presenter
        SingerClickListener presenter = this.presenter;



        // A null presenter drops the click; otherwise the clicked view is passed along with the
        // singer, which may be null.
        boolean playPresenterBoolean = presenter != null;
        if (playPresenterBoolean) {
            presenter.onSingerClick(singer, v);
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
