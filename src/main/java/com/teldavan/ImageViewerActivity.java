/*
 * Pages full size through the image URLs held in the static list DetailsActivity.myImageurls, read
 * directly and not from the intent. That list must be filled before this screen opens and stay
 * unchanged while it is open. onCreate builds one display options object, shared by every page,
 * and an anonymous PagerAdapter whose page count and pages both come from that list.
 */
package com.teldavan;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the photos of the property open in DetailsActivity full size, a page per photo.
 */
public class ImageViewerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer);
        // Failed loads show the no_image placeholder, and cacheOnDisc keeps downloaded photos on
        // disk, so paging back does not fetch them again.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.mipmap.no_image).cacheOnDisc().build();
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return DetailsActivity.myImageurls.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = getLayoutInflater().inflate(R.layout.item_pager_image, container, false);
                ImageView imageView = (ImageView) page.findViewById(R.id.imageView);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.getInstance().displayImage(DetailsActivity.myImageurls.get(position), imageView, options);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Undoes the addView in instantiateItem. The inflated page itself is the key
                // object, which is why isViewFromObject compares by identity.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
    }
}
