/*
 * Binds one room item: a new room info reloads the owner's portrait into the circle image and the
 * room name into the text view, and a click on the root layout asks the view model to enter that
 * room. Setters and invalidateAll record changes as bits in dirtyFlags and request a rebind;
 * executeBindings later takes and clears those bits under the lock and updates only what they
 * cover. The view model changes no view; it is only read when the item is clicked.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import tv.lorvenor.homeui.BR;
import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.binding.ImageBindingAdapter;
import tv.lorvenor.homeui.binding.RoomNameBindingAdapter;
import tv.lorvenor.homeui.listener.ItemClickListener;
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;
import tv.lorvenor.homeui.ktvlist.data.BaseRoomInfo;
import tv.lorvenor.main.service.UserInfo;
import tv.lorvenor.widget.imageview.XuanCircleImageView;
import tv.lorvenor.widget.imageview.XuanCornerImageView;

public class ItemHomeHotBindingImpl extends ItemHomeHotBinding implements ItemClickListener.OnPositionClickListener {
    /**
     * No included layouts, so mapBindings fills slots only from tagged views and the ids
     * registered below.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    @NonNull
    private final ConstraintLayout rootLayout;
    @Nullable
    private final android.view.View.OnClickListener clickCallback;
    // bit 1: viewModel, bit 2: roomInfo, bit 4: full rebind
    private long dirtyFlags;

    static {
        // The corner image is found by id into slot 3 of the four-slot array; slots 0 to 2 hold
        // the root layout, circle image and text view.
        viewsWithIds.put(R.id.item_corner_image_view, 3);
    }

    public ItemHomeHotBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includes, viewsWithIds));
    }

    private ItemHomeHotBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (XuanCornerImageView)bindings[3], (XuanCircleImageView)bindings[1], (TextView)bindings[2]);
        // Minus one sets every bit until invalidateAll narrows it to the full-rebind bit at the
        // end of this constructor.
        this.dirtyFlags = -1L;
        this.circleImage.setTag(null);
        this.roomNameText.setTag(null);
        this.rootLayout = (ConstraintLayout)bindings[0];
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        // Clicks on the root pass through this listener, built with this binding and the id 1,
        // into onPositionClick.
        this.clickCallback = new ItemClickListener(this, 1);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, so the next executeBindings redoes the portrait, the name
            // and the click listener.
            this.dirtyFlags = 4L;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            this.setViewModel((LorvenorHomeViewModel)variable);
        } else {
            // An unknown id stores nothing and returns false, telling the caller this layout has
            // no such variable.
            if (BR.roomInfo != variableId) {
                variableSet = false;
                return variableSet;
            }

            this.setRoomInfo((BaseRoomInfo)variable);
        }

        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable LorvenorHomeViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // executeBindings only acts on bits 2 and 4 and those derived from them, so this bit
            // alone changes no view.
            this.dirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setRoomInfo(@Nullable BaseRoomInfo roomInfo) {
        this.roomInfo = roomInfo;
        synchronized(this) {
            this.dirtyFlags |= 2L;
        }

        this.notifyPropertyChanged(BR.roomInfo);
        super.requestRebind();
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked (local field count 0), so a field change never forces a
        // rebind.
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Copying and clearing in one locked step means a setter running during binding leaves
            // its bit for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        LorvenorHomeViewModel viewModel = this.viewModel;
        BaseRoomInfo roomInfo = this.roomInfo;
        long roomInfoFlags = dirtyFlags & 6L;
        boolean avatarUrlNotNull = true;
        String portraitUrl = null;
        boolean useAvatarUrl = false;
        int roomOwnerPortraitDefaultPortraitId;
        UserInfo roomOwnerUserInfo;
        boolean hasRoomOwner;
        if (roomInfoFlags != 0L) {
            roomOwnerPortraitDefaultPortraitId = R.drawable.default_portrait;

            if (roomInfo != null) {
                roomOwnerUserInfo = roomInfo.getRoomOwnerUserInfo();
            } else {
                roomOwnerUserInfo = null;
            }

            hasRoomOwner = roomOwnerUserInfo != null;
            if (roomInfoFlags != 0L) {
                if (hasRoomOwner) {
                    // Bit 16 means an owner exists, bit 8 that it is missing; only bit 16 lets the
                    // avatar url be read.
                    dirtyFlags |= 16L;
                } else {
                    dirtyFlags |= 8L;
                }
            }
        } else {
            roomOwnerUserInfo = null;
            roomOwnerPortraitDefaultPortraitId = 0;
            hasRoomOwner = false;
        }

        String roomOwnerUserInfoAvatarUrl;
        if ((dirtyFlags & 16L) != 0L) {
            if (roomOwnerUserInfo != null) {
                roomOwnerUserInfoAvatarUrl = roomOwnerUserInfo.getAvatarUrl();
            } else {
                roomOwnerUserInfoAvatarUrl = null;
            }

            if (roomOwnerUserInfoAvatarUrl == null) {
                avatarUrlNotNull = false;
            }
        } else {
            roomOwnerUserInfoAvatarUrl = null;
            avatarUrlNotNull = false;
        }

        long portraitFlags = dirtyFlags & 6L;
        if (portraitFlags != 0L) {
            if (hasRoomOwner) {
                // Example: an owner with url "a" sets bit 16, avatarUrlNotNull stays true,
                // useAvatarUrl becomes true and bit 64 is set; a null room info gives no owner,
                // bit 8, then bit 32.
                useAvatarUrl = avatarUrlNotNull;
            }

            if (portraitFlags != 0L) {
                if (useAvatarUrl) {
                    dirtyFlags |= 64L;
                } else {
                    dirtyFlags |= 32L;
                }
            }
        }

        if ((dirtyFlags & 64L) != 0L && roomOwnerUserInfo != null) {
            roomOwnerUserInfoAvatarUrl = roomOwnerUserInfo.getAvatarUrl();
        }

        long bindFlags = 6L & dirtyFlags;
        if (bindFlags != 0L) {
            // an empty url falls back to the default portrait
            portraitUrl = useAvatarUrl ? roomOwnerUserInfoAvatarUrl : "";
        }

        if (bindFlags != 0L) {
            ImageBindingAdapter.loadImageUrl(this.circleImage, portraitUrl, roomOwnerPortraitDefaultPortraitId);
            // The whole room info, possibly null, is passed on together with the singing icon
            // drawable.
            RoomNameBindingAdapter.setSongNameWithIcon(this.roomNameText, roomInfo, getDrawableFromResource(this.roomNameText, R.drawable.icon_ktv_list_sing));
        }


        if ((dirtyFlags & 4L) != 0L) {
            this.rootLayout.setOnClickListener(this.clickCallback);
        }


    }

    /**
     * The position is ignored; without a view model the click is dropped, otherwise the current
     * room info, possibly null, goes to enterRoomWithView with the clicked view.
     */
    public final void onPositionClick(int position, View view) {
        BaseRoomInfo roomInfo = this.roomInfo;
        LorvenorHomeViewModel viewModel = this.viewModel;
        boolean hasViewModel = viewModel != null;

        if (hasViewModel) {
            viewModel.enterRoomWithView(view, roomInfo);
        }

    }
}
