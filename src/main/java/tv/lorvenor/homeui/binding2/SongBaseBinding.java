/*
 * Abstract holder for a song row's eleven views, plus four bindable variables. The views range
 * from the play, next and close buttons to the title, artist and duration texts and a
 * play-progress widget. The constructor stores each view reference once; a subclass supplies the
 * views after view mapping and writes the variables through its setters. This class applies none
 * of the song, presenter, position or key-handler values to the views itself.
 */
package tv.lorvenor.homeui.binding2;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.lorvenor.homeui.song.binding.SongItemListener;
import tv.lorvenor.homeui.song.item.CustomKey;
import tv.lorvenor.homeui.song.viewmodel.Song;
import tv.lorvenor.widget.progressbar.PlayProgressWidget;

public abstract class SongBaseBinding extends ViewDataBinding {

    protected SongBaseBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , ImageView moreView
        , ImageView likeView
        , ImageView shareView
        , ImageView downloadView
        , ImageView playView
        , ImageView nextView
        , TextView titleView
        , PlayProgressWidget progressWidget
        , ImageView closeView
        , TextView artistView
        , TextView durationView) {
        super(bindingComponent, root, localFieldCount);
        this.moreView = moreView;
        this.likeView = likeView;
        this.shareView = shareView;
        this.downloadView = downloadView;
        this.playView = playView;
        this.nextView = nextView;
        this.titleView = titleView;
        this.progressWidget = progressWidget;
        this.closeView = closeView;
        this.artistView = artistView;
        this.durationView = durationView;
    }

    @Bindable
    protected Song song;
    @Bindable
    protected SongItemListener presenter;
    /**
     * A boxed Integer, so it can be null until a position is set.
     */
    @Bindable
    protected Integer position;
    /**
     * Typed as CustomKey and held alongside the presenter; it has no effect within this class.
     */
    @Bindable
    protected CustomKey playHandler;
    @NonNull
    public final ImageView moreView;
    @NonNull
    public final ImageView likeView;
    @NonNull
    public final ImageView shareView;
    @NonNull
    public final ImageView downloadView;
    @NonNull
    public final ImageView playView;
    @NonNull
    public final ImageView nextView;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final PlayProgressWidget progressWidget;
    @NonNull
    public final ImageView closeView;
    @NonNull
    public final TextView artistView;
    @NonNull
    public final TextView durationView;

}
