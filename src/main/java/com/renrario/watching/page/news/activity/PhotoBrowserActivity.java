/*
 * Shows a swipeable gallery of images passed in the intent, with an "n/total" counter and a save
 * button. start puts the list and the start index into the intent; onCreate reads them, wires the
 * save button to PhotoSaveClickListener, which reads viewPager and images to find the current
 * picture, and attaches a PhotoPagerAdapter that shares the images list and the poolViews map.
 * Tapping a photo closes the browser.
 */
package com.renrario.watching.page.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renrario.watching.R;
import com.renrario.watching.common.activity.BaseActivity;
import com.renrario.watching.model.Image;
import com.renrario.watching.utils.ImageUtils;
import com.renrario.watching.view.photo.PhotoDraweeView;
import com.renrario.watching.view.photo.PhotoViewTapListener;
import com.renrario.watching.view.widget.HackyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoBrowserActivity extends BaseActivity {
    /**
     * Log tag that PhotoSaveBitmapSubscriber uses when a fetch fails.
     */
    static final String TAG = PhotoBrowserActivity.class.getSimpleName();
    /**
     * Package-private, like images, so PhotoSaveClickListener can read the current page and its
     * image.
     */
    HackyViewPager viewPager;
    List<Image> images;
    private TextView countIndicator, saveButton;
    /**
     * Page views keyed by position; a view stays here after its page is destroyed and is reused
     * when that position is shown again.
     */
    private Map<Integer, View> poolViews = new HashMap<Integer, View>();

    public static void start(Activity activity, int startIndex, List<Image> images) {
        Intent intent = new Intent(activity, PhotoBrowserActivity.class);
        intent.putExtra("index", startIndex);
        // The list is cast to ArrayList so it travels as a Serializable extra; callers must pass
        // an ArrayList, or the cast throws.
        intent.putExtra("images", (ArrayList) images);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_still);
        setContentView(R.layout.activity_photo_browser);

        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        countIndicator = (TextView) findViewById(R.id.tv_count_indicator);
        saveButton = (TextView) findViewById(R.id.tv_save);

        saveButton.setOnClickListener(PhotoSaveClickListener.create(this));
        images = (List<Image>) getIntent().getSerializableExtra("images");
        int startIndex = getIntent().getIntExtra("index", 0);
        if (images != null) {
            // The counter is 1-based: start index 2 of 5 images shows "3/5".
            countIndicator.setText((startIndex + 1) + "/" + images.size());
        }

        viewPager.setAdapter(new PhotoPagerAdapter());
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(startIndex);
    }

    @Override
    protected void onDestroy() {
        viewPager.removeOnPageChangeListener(pageChangeListener);
        super.onDestroy();
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public final void onPageSelected(int index) {
            countIndicator.setText((index + 1) + "/" + images.size());
        }

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public final void onPageScrollStateChanged(int state) {
        }
    };

    public class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public final int getCount() {
            return images.size();
        }

        @Override
        public final boolean isViewFromObject(final View view, final Object object) {
            // Each page's key object is its view, as instantiateItem returns the view itself.
            return view == object;
        }

        @Override
        public final void destroyItem(final View container, final int position, final Object object) {
            ((ViewPager) container).removeView(poolViews.get(position));
        }

        @Override
        public final Object instantiateItem(final View container, final int position) {
            // A pooled view for this position is reused, otherwise view_photo is inflated with no
            // parent; either way it goes back into poolViews so destroyItem can find it by
            // position.
            View view = poolViews.containsKey(position)
                    ? poolViews.get(position)
                    : LayoutInflater.from(PhotoBrowserActivity.this).inflate(R.layout.view_photo, null, false);

            poolViews.put(position, view);
            PhotoDraweeView imageView = (PhotoDraweeView) view.findViewById(R.id.iv_pic);
            // Tapping the photo closes the browser.
            imageView.setOnViewTapListener(new PhotoViewTapListener() {
                @Override
                public final void onViewTap(View view, float x, float y) {
                    finish();
                }
            });

            // Loads the URL that ImageUtils sizes to the image's width, the same URL the save
            // button fetches.
            imageView.setImageURI(Uri.parse(ImageUtils.getSizedUrlByWidth(images.get(position).url, images.get(position).width)));

            ((ViewPager) container).addView(view, 0);
            return view;
        }
    }
}
