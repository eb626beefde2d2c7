/*
 * Supplies one GalleryImageDetailFragment per URL to a ViewPager. The URLs come from a copy made
 * at construction, so later changes to the caller's list do not change the page count.
 */
package tv.lorvenor.feedbackui.photopick;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑动页面
 *
 */
public class ImageViewagerAdapter extends FragmentStatePagerAdapter {
    public List<String> imageUrls;
    public GalleryImageDetailFragment currentFragment;
    public GalleryImageDetailFragment.ImageActionListener detailListener;

    public ImageViewagerAdapter(FragmentManager fm, List<String> imageUrls, GalleryImageDetailFragment.ImageActionListener detailListener) {
        super(fm);
        if (imageUrls != null) {
            this.imageUrls = new ArrayList<>(imageUrls);
        }
        if (detailListener != null) {
            this.detailListener = detailListener;
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment with the shared listener and records it as
        // currentFragment. The pager may request neighbouring pages, so this field holds the last
        // page built, not necessarily the one on screen.
        GalleryImageDetailFragment mCurrentFragment = GalleryImageDetailFragment.newInstance(imageUrls.get(position));
        currentFragment = mCurrentFragment;
        mCurrentFragment.setImageActionListener(detailListener);
        return mCurrentFragment;
    }

    @Override
    public int getCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }
}
