/*
 * Declares the views of the matching screen that a binding subclass fills in, together with the
 * MatchingViewModel they read from. The subclass locates every view, passes it to the constructor
 * and implements the binding logic.
 */
package tv.lorvenor.main.databinding;

import android.databinding.Bindable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

public abstract class MatchingBinding extends android.databinding.ViewDataBinding {
        @NonNull
    public final TextView titleText;
        @NonNull
    public final TextView statusText;
        @NonNull
    public final android.databinding.ViewStubProxy failedStub;
        @NonNull
    public final de.hdodenhof.circleimageview.CircleImageView avatarImage;
        @NonNull
    public final tv.lorvenor.view.WaveView waveView;
        @NonNull
    public final TextView tipsText;
    /**
     * Marked bindable so the subclass's setter can report replacement through
     * notifyPropertyChanged; it stays null until a model is set.
     */
    @Bindable
    protected tv.lorvenor.melody.matching.MatchingViewModel viewModel;

    /**
     * localFieldCount tells the base class how many observable fields the subclass will register;
     * the views arrive already located.
     */
    protected MatchingBinding(final android.databinding.DataBindingComponent bindingComponent, final View root, final int localFieldCount
        , final TextView titleText, final TextView statusText, final android.databinding.ViewStubProxy failedStub, final de.hdodenhof.circleimageview.CircleImageView avatarImage, final tv.lorvenor.view.WaveView waveView, final TextView tipsText) {
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText;
        this.statusText = statusText;
        this.failedStub = failedStub;
        this.avatarImage = avatarImage;
        this.waveView = waveView;
        this.tipsText = tipsText;
    }
}
