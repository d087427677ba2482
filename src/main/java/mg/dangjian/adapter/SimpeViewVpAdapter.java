/*
 * Pages through a fixed list of views that are already built. Each page's view is its own key
 * object, added to the container when shown and removed when destroyed.
 */
package mg.dangjian.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class SimpeViewVpAdapter extends PagerAdapter {
    /**
     * Held by reference, not copied, so any change to the list needs notifyDataSetChanged.
     */
    private ArrayList<View> views;

    public SimpeViewVpAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so it must not already be attached elsewhere when the
        // pager adds it.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
