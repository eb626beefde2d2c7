/*
 * Abstract data-binding class for the layout activity_melody_game_over. It holds a bindable
 * MelodyGameOverViewModel and final references to that layout's views: text fields, images, a
 * RecyclerView, guidelines and the root ConstraintLayout. The static inflate methods inflate the
 * layout through DataBindingUtil, with or without an explicit DataBindingComponent, and cast the
 * result to this type. A concrete subclass supplies setViewModel and the binding logic.
 */
package tv.lorvenor.main.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import tv.lorvenor.main.R;
import tv.lorvenor.melody.gameover.viewmodel.MelodyGameOverViewModel;

public abstract class ActivityMelodyGameOverBinding extends ViewDataBinding {
    /**
     * Current view model, kept for the subclass to read when it binds; it is written through
     * setViewModel.
     */
    @Bindable
    protected MelodyGameOverViewModel viewModel;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView scoreText;

    @NonNull
    public final TextView rankText;

    @NonNull
    public final Guideline topGuideline;

    @NonNull
    public final Guideline middleGuideline;

    @NonNull
    public final Guideline bottomGuideline;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final ImageView avatarImage;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final CircleImageView avatar;

    @NonNull
    public final TextView levelText;

    @NonNull
    public final TextView expText;

    @NonNull
    public final TextView coinText;

    @NonNull
    public final TextView timeText;

    @NonNull
    public final ImageView rankImage;

    @NonNull
    public final Guideline endGuideline;

    /**
     * Each view argument is stored in the field of the same name, in the order passed.
     * localFieldCount goes to ViewDataBinding, which sizes its observable listener slots from it.
     */
    protected ActivityMelodyGameOverBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, RecyclerView recyclerView2, TextView scoreText2, TextView rankText2, Guideline topGuideline2, Guideline middleGuideline2, Guideline bottomGuideline2, TextView nameText2, ImageView avatarImage2, ConstraintLayout rootLayout2, CircleImageView avatar2, TextView levelText2, TextView expText2, TextView coinText2, TextView timeText2, ImageView rankImage2, Guideline endGuideline2) {
        super(bindingComponent, root, localFieldCount);
        this.recyclerView = recyclerView2;
        this.scoreText = scoreText2;
        this.rankText = rankText2;
        this.topGuideline = topGuideline2;
        this.middleGuideline = middleGuideline2;
        this.bottomGuideline = bottomGuideline2;
        this.nameText = nameText2;
        this.avatarImage = avatarImage2;
        this.rootLayout = rootLayout2;
        this.avatar = avatar2;
        this.levelText = levelText2;
        this.expText = expText2;
        this.coinText = coinText2;
        this.timeText = timeText2;
        this.rankImage = rankImage2;
        this.endGuideline = endGuideline2;
    }

    @NonNull
    public static ActivityMelodyGameOverBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the application-wide default component, which stays null unless
        // DataBindingUtil.setDefaultComponent was called.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityMelodyGameOverBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil returns the binding generated for this layout, and the cast relies on
        // that binding extending this class. With attachToRoot true the inflated view is added to
        // root.
        return (ActivityMelodyGameOverBinding) DataBindingUtil.inflate(inflater, R.layout.activity_melody_game_over, root, attachToRoot, bindingComponent);
    }

    /**
     * Abstract, so each concrete binding decides how the model reaches the views; the annotation
     * allows null.
     */
    public abstract void setViewModel(@Nullable MelodyGameOverViewModel viewModel2);
}
