/*
 * Binds one hot melody item: the song supplies the corner image, title, a formatted player count
 * and its visibility, and a click on the root opens the melody through the view model. setSong,
 * setViewModel and invalidateAll record bits in mDirtyFlags and request a rebind; executeBindings
 * snapshots and clears those bits, derives every view value from the song, and applies them only
 * when the song bit or the invalidation bit is set. The click callback reads the song and view
 * model at click time, so it always uses the latest values even between binding passes.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import tv.lorvenor.homeui.BR;
import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;
import tv.lorvenor.homeui.listener.ItemClickListener;
import tv.lorvenor.homeui.melody.bean.MelodyListResult;
import tv.lorvenor.homeui.song.binding.SongBindingAdapters;
import tv.lorvenor.widget.imageview.XuanCornerImageView;

public class MelodyItemHomeHotBindingImpl extends MelodyItemHomeHotBinding implements ItemClickListener.OnPositionClickListener {

    @android.support.annotation.NonNull
    private final ConstraintLayout rootLayout;

    @android.support.annotation.Nullable
    private final View.OnClickListener clickCallback;
    /**
     * Bit 0x1 is the view model, 0x2 the song, 0x4 a full invalidation; the starting -1 is
     * replaced by invalidateAll in the constructor.
     */
    private long mDirtyFlags = -1L;

    public MelodyItemHomeHotBindingImpl(@android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent, @android.support.annotation.NonNull View root_) {
        // 4 array slots: root layout 0, corner image 1, title 2, player count 3; with no id table,
        // all four are found through layout tags.
        this(bindingComponent, root_, mapBindings(bindingComponent, root_, 4, sIncludes, sViewsWithIds));
    }

    private MelodyItemHomeHotBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root_, Object[] bindings) {
        super(bindingComponent, root_, 0
            , (XuanCornerImageView) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
        );
        // Each view's tag was only a marker for mapBindings, so it is cleared once the reference
        // is held.
        this.cornerImage.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText.setTag(null);
        this.playerCountText.setTag(null);
        setRootTag(root_);

        this.clickCallback = new ItemClickListener(this, 1);
        // Runs after clickCallback exists, so the first pass can attach it.
        invalidateAll();
    }

    /**
     * Marks every binding dirty and requests a rebind.
     */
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
            // A view-model-only change leaves 0x1 set and reports pending work although
            // executeBindings updates nothing for it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @android.support.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Accepts BR.viewModel and BR.song; any other id returns false, and a value of the wrong
        // type throws ClassCastException.
        if (BR.viewModel == variableId) {
            setViewModel((LorvenorHomeViewModel) variable);
        }
        else if (BR.song == variableId) {
            setSong((MelodyListResult.MrSongType) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@android.support.annotation.Nullable LorvenorHomeViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setSong(@android.support.annotation.Nullable MelodyListResult.MrSongType song) {
        this.song = song;
        synchronized(this) {
            // OR keeps any invalidation bit still waiting, so one pass can apply both.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.song);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copy and clear under the lock, so bits set elsewhere during binding are kept for the
            // next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults stand when song is null: image resource 0, null title, count 0, which
        // leads to the hidden count text.
        int songDrawableResWithTypeForHomeHot = 0;
        boolean playerCountGreaterThanZero = false;
        java.lang.String songDesc = null;
        int playerCountGreaterThanZeroViewVISIBLEViewGONE = 0;
        LorvenorHomeViewModel viewModel = this.viewModel;
        int songPlayerCount = 0;
        java.lang.String playerCountTextAndroidStringTabPlayerSongPlayerCount = null;
        MelodyListResult.MrSongType song = this.song;

        // 0x6 matches a song change (0x2) or an invalidation (0x4); a pass caused only by
        // setViewModel (0x1) skips every view update.
        if ((dirtyFlags & 0x6L) != 0) {



                if (song != null) {
                    // read song.drawableResWithTypeForHomeHot
                    songDrawableResWithTypeForHomeHot = song.getDrawableResWithTypeForHomeHot();
                    // read song.desc
                    songDesc = song.getDesc();
                    // read song.playerCount
                    songPlayerCount = song.getPlayerCount();
                }


                // read playerCount > 0
                playerCountGreaterThanZero = (songPlayerCount) > (0);
                // read @string/tab_player
                playerCountTextAndroidStringTabPlayerSongPlayerCount = playerCountText.getResources().getString(R.string.tab_player, songPlayerCount);
            if((dirtyFlags & 0x6L) != 0) {
                if(playerCountGreaterThanZero) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read playerCount > 0 ? View.VISIBLE : View.GONE
                playerCountGreaterThanZeroViewVISIBLEViewGONE = ((playerCountGreaterThanZero) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        if ((dirtyFlags & 0x6L) != 0) {

            // Receives 0 when there is no song, and the adapter decides how that value is shown.
            SongBindingAdapters.setImageResourceOrHide(this.cornerImage, songDrawableResWithTypeForHomeHot);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, songDesc);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.playerCountText, playerCountTextAndroidStringTabPlayerSongPlayerCount);
            // Visibility is set after the text, so a hidden count view still carries the latest
            // formatted string.
            this.playerCountText.setVisibility(playerCountGreaterThanZeroViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x4L) != 0) {
                    // Attached only on invalidation; setSong and setViewModel leave the existing
                    // listener in place.
                    this.rootLayout.setOnClickListener(this.clickCallback);
        }
    }

    // callback impls
    @Override
    public final void onPositionClick(int position, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // song != null
        boolean songJavaLangObjectNull = false;
        // song.fastMatch
        boolean songFastMatch = false;
        // viewModel
        LorvenorHomeViewModel viewModel = this.viewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // Both fields are read into locals once, so a concurrent setter cannot change them partway
        // through the handler.
        MelodyListResult.MrSongType song = this.song;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        songJavaLangObjectNull = (song) != (null);
        // Nothing happens unless both are present; fastMatch true passes 2 and false passes 1,
        // each with the song's type and the clicked view.
        if ((viewModelJavaLangObjectNull) && (songJavaLangObjectNull)) {


            songFastMatch = song.getFastMatch();
            if (songFastMatch) {



                viewModel.enterMelodyWithView(callbackArg_0, 2, song.getType());
            }
            else {



                viewModel.enterMelodyWithView(callbackArg_0, 1, song.getType());
            }
        }
    }
	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// No observable fields are registered, so there is never a change to react to.
		return false;
	}
	
	/**
	 * Declared after the constructors, yet static finals are assigned before any instance is
	 * built, so mapBindings always receives null for both tables.
	 */
	@android.support.annotation.Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	@android.support.annotation.Nullable
    private static final SparseIntArray sViewsWithIds          = null;
}
