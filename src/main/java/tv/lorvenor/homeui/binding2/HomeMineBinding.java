/*
 * Binds the drawer header and routes its clicks. The constructor maps the root and ten views, and
 * sets this binding as the click listener on the avatar, the name and six entry views. It then
 * requests a first bind. Dirty bits: 0x1 when the observed nickname field changes, 0x2 when
 * setViewModel runs, and 0x4 from invalidateAll. When any bit is set, executeBindings re-registers
 * the nickname field as local field 0 and writes it into drawerName.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import tv.lorvenor.homeui.BR;
import tv.lorvenor.homeui.R;
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel;
import tv.lorvenor.widget.imageview.XuanCircleImageView;

/**
 * Binding of nav_header_lorvenor_home, the drawer header: avatar, nickname (viewModel.nickname),
 * follower / following counts and the drawer entries, whose clicks go to the view model.
 */
public class HomeMineBinding extends ViewDataBinding implements View.OnClickListener {
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.drawer_avatar, 1);
        sViewsWithIds.put(R.id.drawer_name, 2);
        sViewsWithIds.put(R.id.follower_num, 3);
        sViewsWithIds.put(R.id.following_num, 4);
        sViewsWithIds.put(R.id.drawer_fans, 5);
        sViewsWithIds.put(R.id.drawer_following, 6);
        sViewsWithIds.put(R.id.drawer_my_song, 7);
        sViewsWithIds.put(R.id.drawer_upload, 8);
        sViewsWithIds.put(R.id.drawer_setting, 9);
        sViewsWithIds.put(R.id.drawer_feedback, 10);
    }

    @NonNull
    public final View navHeaderLayout;
    @NonNull
    public final XuanCircleImageView drawerAvatar;
    @NonNull
    public final TextView drawerName;
    @NonNull
    public final TextView followerNum;
    @NonNull
    public final TextView followingNum;
    private final View[] entries;
    @Bindable
    protected LorvenorHomeViewModel viewModel;
    private long mDirtyFlags = -1;

    public HomeMineBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven slots: the root at 0, plus the ten ids listed in sViewsWithIds at 1 to 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, null, sViewsWithIds));
    }

    private HomeMineBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field slot, used for the view model's nickname ObservableField.
        super(bindingComponent, root, 1);
        this.navHeaderLayout = (View) bindings[0];
        this.navHeaderLayout.setTag(null);
        this.drawerAvatar = (XuanCircleImageView) bindings[1];
        this.drawerName = (TextView) bindings[2];
        this.followerNum = (TextView) bindings[3];
        this.followingNum = (TextView) bindings[4];
        // Order matters: onClick picks the handler by position. Entries 0 and 1 are the avatar and
        // name, and entries 2 to 7 are slots 5 to 10 in sViewsWithIds order.
        this.entries = new View[]{drawerAvatar, drawerName, (View) bindings[5], (View) bindings[6], (View) bindings[7],
                (View) bindings[8], (View) bindings[9], (View) bindings[10]};
        for (View entry : entries) {
            entry.setOnClickListener(this);
        }
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void onClick(View view) {
        LorvenorHomeViewModel model = viewModel;
        // Clicks are ignored before a view model is set, or after it is set to null.
        if (model == null) {
            return;
        }
        if (view == entries[0] || view == entries[1]) {
            model.onPersonalClick(view);
        } else if (view == entries[2]) {
            model.onFollowerClick(view);
        } else if (view == entries[3]) {
            model.onFansClick(view);
        } else if (view == entries[4]) {
            model.onMySongClick(view);
        } else if (view == entries[5]) {
            model.onUploadClick(view);
        } else if (view == entries[6]) {
            model.onSettingClick(view);
        } else if (view == entries[7]) {
            model.onFeedbackClick(view);
        }
    }

    @Nullable
    public LorvenorHomeViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable LorvenorHomeViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // ORed in, so a pending nickname change or full invalidation is kept.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel == variableId) {
            setViewModel((LorvenorHomeViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the nickname registered in executeBindings. A change sets bit 0x1, and
        // returning true makes the base class schedule a rebind.
        if (localFieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read fresh on every pass, so a view model swapped in through setViewModel brings its own
        // nickname field.
        ObservableField<String> nickname = viewModel != null ? viewModel.getNickname() : null;
        // Moves the observation to the current field, or drops it when the field is null, so
        // changes to an old field no longer mark this binding dirty.
        updateRegistration(0, nickname);
        // With a null field, the text keeps its last value rather than being cleared.
        if ((dirtyFlags & 0x7L) != 0 && nickname != null) {
            drawerName.setText(nickname.get());
        }
    }
}
