/*
 * Shows the device's photo albums as a list and handles a tap in one of two ways. With the
 * preview-cover flag set, a tap returns the album's folder name and bucket id to the host activity
 * and finishes it. Otherwise the tap opens PhotoPickActivity for that album. A successful result
 * is passed up through the activity, and extras from result code 2 are merged back into the
 * arguments. Albums arrive asynchronously from PhotoPickHelper through PhotoLoadCallback.
 */
package tv.lorvenor.feedbackui.photopick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.athena.core.service.locator.ServiceLocator;
import tv.athena.klog.api.KLog;
import tv.athena.util.CollectionUtils;
import tv.lorvenor.basesdk.kpi.IImageService;
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment;
import tv.lorvenor.feedbackui.ui.R;

/**
 * 相册选取
 */
public class AlbumPickFragment extends LorvenorBaseFragment implements PhotoLoadCallback {

    private ListView listView;
    private AlbumPickAdapter albumAdapter;
    private boolean previewCover;
    private List<AlbumInfo> albumList = new ArrayList<>();

    /**
     * Keeps the given extras as arguments. They are later forwarded whole to PhotoPickActivity and
     * copied into saved state.
     */
    public static AlbumPickFragment newInstance(Bundle extras) {
        AlbumPickFragment pick = new AlbumPickFragment();
        pick.setArguments(extras);
        return pick;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_sharp_girl_pick_albums, container, false);
        // After recreation the saved bundle holds both the arguments and the flag, so either
        // source supplies previewCover. One of them must be non-null.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
        previewCover = bundle.getBoolean("params_preview_cover", false);

        listView = view.findViewById(R.id.listview);
        listView.setOnItemClickListener(itemClickListener);
        albumAdapter = new AlbumPickAdapter(getActivity());
        listView.setAdapter(albumAdapter);
        // Albums are loaded on every view creation. Each new view gets a new, empty adapter, which
        // the next delivery can fill.
        PhotoPickHelper.getInstance().loadAlbums(getActivity(), this);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies every argument into the saved state so onCreateView can read them from it after
        // recreation.
        outState.putAll(getArguments());
        outState.putBoolean("params_preview_cover", previewCover);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2003 is the request code used below when opening PhotoPickActivity.
        if (requestCode == 2003) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            } else if (resultCode == 2) {
                if (null != data) {
                    getArguments().putAll(data.getExtras());
                }
            }
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AlbumInfo info = albumAdapter.getAlbum(position);
            if (info == null) {
                return;
            }
            KLog.info("AlbumPickFragment", "mItemClicked, info = " + info);
            // Preview-cover mode returns the album choice instead of opening its photos. The
            // all-photos row added in onAlbumsLoaded returns the bucket id REQUEST_ALL_PHOTOS.
            if (previewCover) {
                Intent intent = new Intent();
                intent.putExtra("params_folder_name", info.folder);
                intent.putExtra("params_bucket_id", info.bucketId);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                Intent intent = new Intent(getActivity(), PhotoPickActivity.class);
                // Passes along every current argument, including any merged from an earlier result
                // code 2, plus the chosen album's bucket id.
                intent.putExtras(getArguments());
                intent.putExtra("params_bucket_id", info.bucketId);
                // Started from the fragment, so the result arrives in this fragment's
                // onActivityResult.
                AlbumPickFragment.this.startActivityForResult(intent, 2003);
            }
        }
    };

    @Override
    public void onAlbumsLoaded(List<AlbumInfo> albums) {
        // The adapter accepts albums only while it is empty. An empty delivery leaves it empty, so
        // a later delivery can still fill it.
        if (albumAdapter != null && albums != null && albumAdapter.getCount() == 0) {
            if (previewCover) {
                try {
                    // Example: albums with 10 and 5 photos give an all-photos row with count 15,
                    // shown at the top with the first album's image and thumbnail. If albums is
                    // empty, get(0) throws before the insert. The catch logs the error and the
                    // list is shown without that row.
                    int count = 0;
                    for (AlbumInfo tmp : albums) {
                        count += tmp.count;
                    }
                    AlbumInfo info = new AlbumInfo();
                    info.folder = getActivity().getString(R.string.str_photos_album_pick_all_folder);
                    info.bucketId = "REQUEST_ALL_PHOTOS";
                    info.count = count;
                    info.image = albums.get(0).image;
                    info.thumb = albums.get(0).thumb;
                    albums.add(0, info);
                } catch (Exception exp) {
                    KLog.error("AlbumPickFragment", "onAlbumInfos", exp);
                }
            }

            albumAdapter.setAlbums(albums);
        }
    }

    @Override
    public void onPhotosLoaded(List<PhotoInfo> photos) {

    }

    /**
     * Keeps its own list and appends each non-empty setAlbums delivery instead of replacing the
     * rows. It refreshes the list view in both cases.
     */
    public static class AlbumPickAdapter extends BaseAdapter {
        private List<AlbumInfo> albums = new ArrayList<>();
        private LayoutInflater inflater;

        public AlbumPickAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setAlbums(List<AlbumInfo> albums) {
            if (albums != null && albums.size() > 0) {
                this.albums.addAll(albums);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int position) {
            return getAlbum(position);
        }

        /**
         * Throws for a position outside the list. Returns null only if the list holds a null
         * element.
         */
        public AlbumInfo getAlbum(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlbumViewHolder holder;
            // View-holder reuse: a new row inflates its layout and stores its holder as the tag,
            // and a recycled row reads the holder back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_sharp_albums, parent, false);
                holder = new AlbumViewHolder();
                holder.thumbView = convertView.findViewById(R.id.thumb);
                holder.nameView = convertView.findViewById(R.id.name);
                holder.countView = convertView.findViewById(R.id.count);
                convertView.setTag(holder);
            } else {
                holder = (AlbumViewHolder) convertView.getTag();
            }

            AlbumInfo info = getAlbum(position);
            KLog.info("AlbumPickFragment", "kwinters, LocalAlbumModel.AlbumInfo2 = " + info);
            if (info == null) {
                return convertView;
            }

            // Uses the thumbnail, or the full image when the thumbnail is empty.
            String uri = CollectionUtils.isEmpty(info.thumb) ? info.image : info.thumb;

            ServiceLocator.getService(IImageService.class).loadUrl(uri, holder.thumbView, R.drawable.icon_default_lorvenor);
            holder.nameView.setText(info.folder);
            // Example: a count of 42 is shown as (42).
            holder.countView.setText("(" + String.valueOf(info.count) + ")");

            return convertView;
        }

        private class AlbumViewHolder {
            ImageView thumbView;
            TextView nameView;
            TextView countView;
        }
    }
}
