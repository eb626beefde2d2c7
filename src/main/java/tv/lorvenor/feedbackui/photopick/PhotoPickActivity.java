/*
 * Shows one album's photos in a grid and returns the one tapped. onCreate sets the click handler
 * and asks the PhotoPickHelper singleton to load the album named by params_bucket_id, with this
 * activity as callback. onPhotosLoaded then installs an adapter that draws each photo as a cropped
 * image through the image service. A tap returns RESULT_OK with a one-element
 * params_selected_paths list, then finishes.
 */
package tv.lorvenor.feedbackui.photopick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import tv.athena.core.service.locator.ServiceLocator;
import tv.lorvenor.basesdk.kpi.IImageService;
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity;
import tv.lorvenor.feedbackui.ui.R;

/**
 * The photos of one album (params_bucket_id); a tap returns that photo's path in
 * params_selected_paths.
 */
public class PhotoPickActivity extends LorvenorBaseActivity implements PhotoLoadCallback {

    private GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pick);
        grid = findViewById(R.id.photo_grid);
        // The listener is set before any adapter exists, so taps take effect only once the photos
        // are loaded.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> paths = new ArrayList<>();
                // The item is the adapter's PhotoInfo. Its image field is both the address loaded
                // into the cell and the path returned.
                paths.add(((PhotoInfo) parent.getItemAtPosition(position)).image);
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("params_selected_paths", paths));
                finish();
            }
        });
        PhotoPickHelper.getInstance().loadAlbumPhotos(this, getIntent().getStringExtra("params_bucket_id"), this);
    }

    @Override
    public void onPhotosLoaded(List<PhotoInfo> photos) {
        // Resource id 0 is never inflated, because getView builds every cell itself.
        grid.setAdapter(new ArrayAdapter<PhotoInfo>(this, 0, photos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled ImageView is reused; any other convertView is replaced by a new one.
                ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                // Each cell fills its column's width and is a fixed 240 pixels tall.
                view.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ServiceLocator.getService(IImageService.class).loadUrl(getItem(position).image, view, R.drawable.icon_default_lorvenor);
                return view;
            }
        });
    }

    @Override
    public void onAlbumsLoaded(List<AlbumInfo> albums) {
    }
}
