/*
 * Holds typed references to the views of the fragment_melody_ranking layout, a nested binding for
 * its included header, and a bindable RankingListViewModel whose setter a subclass supplies. The
 * static inflate methods are the entry point: DataBindingUtil inflates the layout, builds the
 * concrete binding, runs its constructor and returns it as this type, after which callers use the
 * public view fields and setViewModel.
 */
package tv.lorvenor.main.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import tv.lorvenor.main.R;
import tv.lorvenor.melody.ranking.viewmodel.RankingListViewModel;

/**
 * Abstract, so the bind logic that turns view model values into view state lives in a subclass;
 * this type only exposes the views and the variable.
 */
public abstract class FragmentMelodyRankingBinding extends ViewDataBinding {
    // fields
    @NonNull
    public final AbstractRankingBinding header;
    @NonNull
    public final Button leftButton;
    @NonNull
    public final TextView leftLabel;
    @NonNull
    public final Button rightButton;
    @NonNull
    public final TextView rightLabel;
    @NonNull
    public final SmartRefreshLayout refreshLayout;
    @NonNull
    public final RecyclerView rankingList;
    // variables
    @Bindable
    protected RankingListViewModel viewModel;

    // methods
    public abstract void setViewModel(@Nullable RankingListViewModel viewModel);

    /**
     * localFieldCount is the number of observable slots the subclass tracks; the views arrive in
     * the order the subclass pulls them from its mapped bindings array.
     */
    protected FragmentMelodyRankingBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , AbstractRankingBinding header
        , Button leftButton
        , TextView leftLabel
        , Button rightButton
        , TextView rightLabel
        , SmartRefreshLayout refreshLayout
        , RecyclerView rankingList
    ) {
        super(bindingComponent, root, localFieldCount);
        this.header = header;
        // Links header to this binding as its container, so a rebind the header requests goes
        // through this parent.
        setContainedBinding(this.header);
        this.leftButton = leftButton;
        this.leftLabel = leftLabel;
        this.rightButton = rightButton;
        this.rightLabel = rightLabel;
        this.refreshLayout = refreshLayout;
        this.rankingList = rankingList;
    }

    /**
     * Convenience overload that passes the default binding component.
     */
    @NonNull
    public static FragmentMelodyRankingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentMelodyRankingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflation goes through DataBindingUtil with this layout id, which builds the concrete
        // binding; attachToRoot decides whether the inflated view is added to root.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_melody_ranking, root, attachToRoot, bindingComponent);
    }
}
