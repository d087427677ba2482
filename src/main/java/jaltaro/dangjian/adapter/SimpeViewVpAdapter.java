/*
 * Serves a fixed list of prebuilt views to a ViewPager. Each page is the view at its index, added
 * to the container when the pager needs it and removed when it is released. The view itself serves
 * as the page key.
 */
package jaltaro.dangjian.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class SimpeViewVpAdapter extends PagerAdapter {

    private ArrayList<View> views;

    public SimpeViewVpAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The view must not already have a parent when it is added, or addView throws.
        container.addView(views.get(position));
        return views.get(position);
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Comparing by identity works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }
}
