/*
 * Pages through a list of image URLs, one GalleryImageDetailFragment per page, starting at a given
 * position. The arguments supply the URLs, the start position and a page type, and after
 * recreation the position and type come from saved state. Each page change reports the index,
 * total and URL to an optional PageChangeListener. Some positions also post onNearEnd or
 * onNearStart. Set both listeners before the view is created: the adapter captures the detail
 * listener, and the first-page report fires during setup.
 */
package tv.lorvenor.feedbackui.photopick;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import tv.athena.klog.api.KLog;
import tv.athena.widget.viewpager.FixedTouchViewPager;
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment;
import tv.lorvenor.feedbackui.ui.R;

/**
 * 滑动大图预览
 */
public class ImagePagerFragment extends LorvenorBaseFragment {

    FixedTouchViewPager pager;
    private List<String> imageUrls = new ArrayList<>();
    private int currentPosition;
    private GalleryImageDetailFragment.ImageActionListener detailListener;
    private PageChangeListener pageChangeListener;
    /**
     * Static, so all instances share one value. newInstance resets it to 0.
     */
    private static int pageType;
    private ImageViewagerAdapter pagerAdapter;

    public static ImagePagerFragment newInstance(ArrayList<String> imageUrls, int position) {
        final ImagePagerFragment f = new ImagePagerFragment();
        pageType = 0;
        final Bundle args = new Bundle();
        args.putStringArrayList("params_urls", imageUrls);
        args.putInt("params_cur_pos", position);
        args.putInt("params_type", pageType);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View galleryView = inflater.inflate(R.layout.mn_im_image_pager_layout, container, false);
        pager = galleryView.findViewById(R.id.pager);
        if (savedInstanceState != null) {
            // On recreation the position and type come from saved state instead of the arguments;
            // the URL list always comes from the arguments.
            currentPosition = savedInstanceState.getInt("state_position");
            pageType = savedInstanceState.getInt("params_type", 0);
        } else {
            currentPosition = getArguments().getInt("params_cur_pos");
            pageType = getArguments().getInt("params_type", 0);
        }
        ArrayList<String> urls = getArguments().getStringArrayList("params_urls");
        // A missing list becomes an empty one, so getPageCount and notifyFirstPage work with zero
        // pages.
        if (urls == null) {
            imageUrls = new ArrayList<>();
        } else {
            imageUrls = urls;
        }
        setupPageListener();
        setupAdapter(imageUrls);
        return galleryView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Before the view exists there is no pager, so nothing is saved. Recreation then reads
        // position 0 and type 0 from the saved bundle.
        if (null != pager) {
            outState.putInt("state_position", pager.getCurrentItem());
            outState.putInt("params_type", pageType);
        }
    }

    private void setupAdapter(List<String> imageUrls) {
        pagerAdapter = new ImageViewagerAdapter(getChildFragmentManager(),
                imageUrls,
                detailListener);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentPosition);
        // Page 0 is reported by hand because selecting the page that is already current does not
        // raise onPageSelected. Other start positions are reported by the page listener set up
        // before this call.
        if (currentPosition == 0) {
            notifyFirstPage();
        }
    }

    private void notifyFirstPage() {
        if (pageChangeListener != null && !imageUrls.isEmpty()) {
            pageChangeListener.onPageInfo(0, getPageCount(), imageUrls.get(0));
        }
    }

    public void setPageChangeListener(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    private void setupPageListener() {
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                KLog.verbose("ImagePagerFragment", "zs ---onPageSelected  CoreFactory arg0 " + arg0);
                if (pageChangeListener != null) {
                    // Indexes imageUrls with the pager position, which relies on the adapter's
                    // copy having the same size as this list.
                    pageChangeListener.onPageInfo(arg0, getPageCount(), imageUrls.get(arg0));
                }
                // Example: with 10 pages, selecting index 8 posts onNearEnd. With 2 or fewer pages
                // it never fires.
                if (isPenultimatePage(arg0)) {
                    // Posted, so the callback runs after the page-change dispatch has finished.
                    pager.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pageChangeListener != null) {
                                pageChangeListener.onNearEnd();
                            }
                        }
                    });
                }

                // Example: with 10 pages, only index 2 posts onNearStart. With 1 or 2 pages, every
                // selection does.
                if (isNearStart(arg0)) {
                    pager.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pageChangeListener != null) {
                                pageChangeListener.onNearStart();
                            }
                        }
                    });

                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * 是否到了倒数第2页
     * 从0开始
     */
    private boolean isPenultimatePage(int position) {
        if (pager.getAdapter() == null) {
            return false;
        }
        return pager.getAdapter().getCount() > 2
                && position == pager.getAdapter().getCount() - 2;
    }

    /**
     * 是否到了第3页，或总数不超过2页
     * 从0开始
     */
    private boolean isNearStart(int position) {
        if (pager.getAdapter() == null) {
            return false;
        }
        if (pager.getAdapter().getCount() > 2) {
            if (position == 2) {
                return true;
            }
        }
        // With more than 2 pages this is reached only when position is not 2, and it returns
        // false. With 0 pages it also returns false.
        return (pager.getAdapter().getCount() == 2 || pager.getAdapter().getCount() == 1);
    }

    /**
     * 获取图片总数
     */
    private int getPageCount() {
        // Counts the adapter's copy of the URLs, not imageUrls.
        if (pager.getAdapter() == null) {
            return 0;
        }
        return pager.getAdapter().getCount();
    }


    /**
     * Affects only adapters created afterwards, so call it before onCreateView runs.
     */
    public void setDetailListener(GalleryImageDetailFragment.ImageActionListener detailListener) {
        this.detailListener = detailListener;
    }

    /**
     * 对外接口，页面切换回调
     */
    public interface PageChangeListener {
        void onPageInfo(int current, int count, String title);

        void onNearEnd();

        void onNearStart();
    }
}
