/*
 * Binds one SongItem to the chosen-MV row. setItem or invalidateAll marks the binding dirty and
 * requests a rebind; executeBindings later snapshots and clears the dirty bits, reads the item
 * once, and pushes text, images, visibilities and click listeners to the views. Bits 0x1 (item
 * changed) and 0x2 (full refresh) gate every view write. The higher bits are set only within one
 * pass to record which branch a derived condition took, so later conditions call item getters only
 * when they are needed. Two cached listener objects forward clicks to the item bound at the last
 * pass.
 */
package tv.lorvenor.main.databinding;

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

import tv.lorvenor.ktv.ui.songselection.mvaction.SongItem;
import tv.lorvenor.main.BR;
import tv.lorvenor.main.R;
import tv.lorvenor.main.bean.MvInfo;
import tv.lorvenor.main.binding.ImageBindingAdapter;
import tv.lorvenor.widget.imageview.XuanCircleImageView;
import tv.lorvenor.widget.imageview.XuanCornerImageView;

public class SongSelectionMvChosenItemBindingImpl extends SongSelectionMvChosenItemBinding  {

  @NonNull
  private final ConstraintLayout mRoot;
  /**
   * Receives the owner name; the MV singer names go to artistView.
   */
  @NonNull
  private final TextView singerView;
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // mapBindings puts the view with this id at bindings[8]. The other slots come from views
    // matched by their binding tags, which the constructor then clears with setTag(null).
    sViewsWithIds.put(R.id.item_divider, 8);
  }
  /**
   * Each listener is created on the first pass with a non-null item and then reused, so rebinding
   * does not allocate. Rewrapping also changes the target of a listener already set on a view.
   */
  private SongSelectionMvChosenItemBindingImpl.ItemClickListener itemClickListener;
  private SongSelectionMvChosenItemBindingImpl.DividerClickListener dividerClickListener;
  /**
   * Guarded by synchronized(this). It starts at -1L, so hasPendingBindings is true even before the
   * constructor's invalidateAll replaces it with 0x2.
   */
  private long mDirtyFlags = -1L;

  public SongSelectionMvChosenItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Nine slots: the root at index 0 and eight child views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private SongSelectionMvChosenItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Index order matters: each slot is cast to the type the super constructor expects, e.g.
    // bindings[1] becomes coverImage and bindings[8] becomes titleView.
    super(bindingComponent, root, 0, (ImageView) bindings[6], (ImageView) bindings[5], (ImageView) bindings[7], (TextView) bindings[8], (XuanCornerImageView) bindings[1], (TextView) bindings[2], (XuanCircleImageView) bindings[3]);
    this.dividerView.setTag(null);
    this.playButton.setTag(null);
    this.deleteButton.setTag(null);
    this.mRoot = (ConstraintLayout) bindings[0];
    this.mRoot.setTag(null);
    this.singerView = (TextView) bindings[4];
    this.singerView.setTag(null);
    this.coverImage.setTag(null);
    this.artistView.setTag(null);
    this.circleAvatar.setTag(null);
    // Stores this binding on root so it can be found again from the view; invalidateAll then
    // schedules the first full bind.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Plain assignment rather than OR: any earlier bits are replaced by 0x2, which still passes
      // every 0x3 check in executeBindings.
      mDirtyFlags = 0x2L;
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
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only BR.item is recognised; any other id returns false and leaves the binding unchanged. A
    // value that is not a SongItem fails the cast.
    if (BR.item == variableId) {
      setItem((SongItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItem(@Nullable SongItem item) {
    this.item = item;
    synchronized(this) {
      // Bit 0x1 records the change. executeBindings runs later, so several setItem calls before
      // then collapse into one pass with the latest item.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.item);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered (localFieldCount 0), so there is nothing to react to.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Taking and clearing the bits under the lock means a setItem that lands during this pass
      // sets fresh bits and triggers another pass rather than being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // localize variables for thread safety
    SongItem item = this.item;
    long dirtyItemFlags = dirtyFlags & 0x3L;
    ItemClickListener itemOnPlayClick;
    DividerClickListener itemOnDeleteClick;
    String itemOwnerName;
    String itemOwnerAvatarUrl;
    String itemMvInfoCoverUrl;
    String itemMvInfoSongName;
    String itemMvInfoSingerNameList;
    int itemPlaceholderRes;
    int itemErrorRes;
    int playButtonVisibility;
    boolean itemNotClickable;

    // When neither 0x1 nor 0x2 is set, the else branch leaves every value at null, false or 0. No
    // view reads them, because the final writes are gated by the same bits.
    if (dirtyItemFlags != 0) {
        boolean itemIsClickable;
        MvInfo itemMvInfo;
        if(item != null) {
            // read item.onPlayClick
            itemOnPlayClick = (itemClickListener == null) ? (itemClickListener = new ItemClickListener()) : itemClickListener;
            // wrapItem stores the item and returns the same listener. It would return null only
            // for a null item, which this branch excludes.
            itemOnPlayClick = itemOnPlayClick.wrapItem(item);
            // read item.onDeleteClick
            itemOnDeleteClick = (dividerClickListener == null) ? (dividerClickListener = new DividerClickListener()) : dividerClickListener;
            itemOnDeleteClick = itemOnDeleteClick.wrapItem(item);
            // read item.isClickable
            itemIsClickable = item.getClickable();
            // read item.ownerName
            itemOwnerName = item.getOwnerName();
            // read item.mvInfo
            itemMvInfo = item.getMvInfo();
            // read item.placeholderRes
            itemPlaceholderRes = item.getPlaceholderRes();
            // read item.ownerAvatarUrl
            itemOwnerAvatarUrl = item.getOwnerAvatarUrl();
            // read item.errorRes
            itemErrorRes = item.getErrorRes();
        }
        else {
            // A null item clears texts and images, hides the play button and leaves both click
            // listeners null.
            itemOnPlayClick = null;
            itemOnDeleteClick = null;
            itemOwnerName = null;
            itemMvInfo = null;
            itemOwnerAvatarUrl = null;
            itemIsClickable = false;
            itemPlaceholderRes = 0;
            itemErrorRes = 0;
        }
      if(dirtyItemFlags != 0) {
        if(itemIsClickable) {
            dirtyFlags |= 0x8L;
        }
        else {
            dirtyFlags |= 0x4L;
        }
      }
      // read item.isClickable ? View.VISIBLE : View.GONE
      playButtonVisibility = itemIsClickable ? View.VISIBLE : View.GONE;
      // read !item.isClickable
      itemNotClickable = !itemIsClickable;
      if((dirtyFlags & 0x3L) != 0) {
        if(itemNotClickable) {
            // Not clickable sets 0x80 and 0x200, which later let the code read selected, owner
            // uid, session id and playlist id. For a clickable item those reads are skipped and
            // every derived condition stays false.
            dirtyFlags = dirtyFlags | 0x80L | 0x200L;
        }
        else {
            dirtyFlags = dirtyFlags | 0x40L | 0x100L;
        }
      }
      // mvInfo may be null. Song name, singers and cover URL are then null.
      if(itemMvInfo != null) {
          // read item.mvInfo.songName
          itemMvInfoSongName = itemMvInfo.getSongName();
          // read item.mvInfo.singerNameList
          itemMvInfoSingerNameList = itemMvInfo.getSingerNameList();
          // read item.mvInfo.coverUrl
          itemMvInfoCoverUrl = itemMvInfo.getCoverUrl();
      }
      else {
          itemMvInfoCoverUrl = null;
          itemMvInfoSongName = null;
          itemMvInfoSingerNameList = null;
      }
    }
    else {
      itemMvInfoSongName = null;
      itemMvInfoSingerNameList = null;
      itemOnPlayClick = null;
      itemOnDeleteClick = null;
      itemOwnerName = null;
      itemMvInfoCoverUrl = null;
      itemOwnerAvatarUrl = null;
      itemNotClickable = false;
      playButtonVisibility = 0;
      itemPlaceholderRes = 0;
      itemErrorRes = 0;
    }

    long itemSessionId;
    boolean itemSessionIdIsOwnerUid;
    boolean itemNotSelected;
    // Entered only for a non-clickable item, since only that case sets 0x80 or 0x200.
    if((dirtyFlags & 0x280L) != 0) {
      long dirtyOwnerFlags = dirtyFlags & 0x200L;
      if(dirtyOwnerFlags != 0) {
        long itemOwnerUid;
        if(item != null) {
            // read item.uid
            itemOwnerUid = item.getOwnerUid();
            // read item.sessionId
            itemSessionId = item.getSessionId();
        }
        else {
            itemOwnerUid = 0;
            itemSessionId = 0;
        }
        // read item.sessionId == item.uid
        itemSessionIdIsOwnerUid = itemSessionId == itemOwnerUid;
        if(dirtyOwnerFlags != 0) {
          if(itemSessionIdIsOwnerUid) {
              // Sets 0x20 when session id equals owner uid and 0x10 otherwise. 0x10 later makes
              // the playlist comparison run, because ownership alone did not decide the divider.
              dirtyFlags |= 0x20L;
          }
          else {
              dirtyFlags |= 0x10L;
          }
        }
      }
      else {
        itemSessionId = 0;
        itemSessionIdIsOwnerUid = false;
      }
      // read !item.selected
      itemNotSelected = (dirtyFlags & 0x80L) != 0 && (item != null ? !item.getSelected() : true);
    }
    else {
      itemSessionId = 0;
      itemNotSelected = false;
      itemSessionIdIsOwnerUid = false;
    }

    long dirtySelectionFlags = dirtyFlags & 0x3L;
    boolean itemNotClickableNotSelected;
    if(dirtySelectionFlags != 0) {
      // Example: clickable false and selected false give true and bit 0x2000, which forces the
      // playlist comparison below; selected true gives 0x1000 instead.
      itemNotClickableNotSelected = itemNotClickable && itemNotSelected;
      if(dirtySelectionFlags != 0) {
        if(itemNotClickableNotSelected) {
            dirtyFlags |= 0x2000L;
        }
        else {
            dirtyFlags |= 0x1000L;
        }
      }
    }
    else {
      itemNotClickableNotSelected = false;
    }

    boolean itemSessionIdIsPlaylistId;
    // Runs when the row is not clickable and not selected (0x2000), or when the session is not the
    // owner (0x10). In both cases itemSessionId was already assigned in the owner block, and it is
    // read again here for a non-null item.
    if((dirtyFlags & 0x2010L) != 0) {
      long itemPlaylistId;
      if(item != null) {
          // read item.playlistId
          itemPlaylistId = item.getPlaylistId();
          // read item.sessionId
          itemSessionId = item.getSessionId();
      }
      else {
          itemPlaylistId = 0;
      }
      // read item.sessionId == item.playlistId
      itemSessionIdIsPlaylistId = itemSessionId == itemPlaylistId;
    }
    else {
      itemSessionIdIsPlaylistId = false;
    }

    // owned by the session user, or else in the session's playlist
    boolean itemOwnedOrInPlaylist;
    if((dirtyFlags & 0x200L) != 0) {
      // A matching owner uid decides the result on its own, which is why the playlist comparison
      // can be skipped when 0x20 was set.
      itemOwnedOrInPlaylist = itemSessionIdIsOwnerUid ? true : itemSessionIdIsPlaylistId;
    }
    else {
      itemOwnedOrInPlaylist = false;
    }

    long dirtyDeleteFlags = dirtyFlags & 0x3L;
    int deleteButtonVisibility;
    if(dirtyDeleteFlags != 0) {
      // Example: not clickable, not selected, session id 7 and playlist id 7 give VISIBLE; the
      // same row with selected true gives GONE.
      boolean showDeleteButton = itemNotClickableNotSelected && itemSessionIdIsPlaylistId;
      if(dirtyDeleteFlags != 0) {
        if(showDeleteButton) {
            dirtyFlags |= 0x800L;
        }
        else {
            dirtyFlags |= 0x400L;
        }
      }
      deleteButtonVisibility = showDeleteButton ? View.VISIBLE : View.GONE;
    }
    else {
      deleteButtonVisibility = 0;
    }

    long dirtyDividerFlags = dirtyFlags & 0x3L;
    int dividerViewVisibility;
    if(dirtyDividerFlags != 0) {
      // Example: not clickable, session id 3 and owner uid 3 give VISIBLE without reading the
      // playlist id. A clickable item always gives GONE here.
      boolean showDividerView = itemNotClickable && itemOwnedOrInPlaylist;
      if(dirtyDividerFlags != 0) {
        if(showDividerView) {
            dirtyFlags |= 0x8000L;
        }
        else {
            dirtyFlags |= 0x4000L;
        }
      }
      dividerViewVisibility = showDividerView ? View.VISIBLE : View.GONE;
    }
    else {
      dividerViewVisibility = 0;
    }

    // All view writes happen together, and only when 0x1 or 0x2 was set, so each value used here
    // comes from the path that computed it in this pass.
    if ((dirtyFlags & 0x3L) != 0) {
        this.dividerView.setVisibility(dividerViewVisibility);
        this.dividerView.setOnClickListener(itemOnDeleteClick);
        this.playButton.setVisibility(playButtonVisibility);
        this.deleteButton.setVisibility(deleteButtonVisibility);
        this.deleteButton.setOnClickListener(itemOnPlayClick);
        TextViewBindingAdapter.setText(this.singerView, itemOwnerName);
        // The cover gets placeholderRes while the avatar gets errorRes; how each resource is
        // applied is left to ImageBindingAdapter.loadImage.
        ImageBindingAdapter.loadImage(this.coverImage, itemMvInfoCoverUrl, itemPlaceholderRes);
        TextViewBindingAdapter.setText(this.titleView, itemMvInfoSongName);
        TextViewBindingAdapter.setText(this.artistView, itemMvInfoSingerNameList);
        ImageBindingAdapter.loadImage(this.circleAvatar, itemOwnerAvatarUrl, itemErrorRes);
    }
  }
  // Listener Stub Implementations
  public static class ItemClickListener implements View.OnClickListener{
    private SongItem item;
    public ItemClickListener wrapItem(SongItem item) {
      this.item = item;
      return this.item == null ? null : this;
    }
    @Override
    public void onClick(View arg0) {
      this.item.onPlayClick(arg0);
    }
  }
  /**
   * Same pattern, forwarding a click to the wrapped item's onDeleteClick.
   */
  public static class DividerClickListener implements View.OnClickListener{
    private SongItem item;
      public DividerClickListener wrapItem(SongItem item) {
          this.item = item;
          return this.item == null ? null : this;
      }
    @Override
    public void onClick(View arg0) {
      this.item.onDeleteClick(arg0);
    }
  }
}
