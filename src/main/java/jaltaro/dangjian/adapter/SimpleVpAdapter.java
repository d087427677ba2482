/*
 * Supplies a ViewPager with fragments from a list owned by the caller, reporting the list size as
 * the page count and returning the fragment at each index.
 */
package jaltaro.dangjian.adapter;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SimpleVpAdapter extends FragmentStatePagerAdapter {

    /**
     * The empty list here is replaced by the constructor argument, so the caller's list is used
     * directly and any change to it changes the count.
     */
    private List<Fragment> fragments = new ArrayList<>();

    public SimpleVpAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // A page is matched by comparing the view with the fragment's own root view, which is null
        // until that view is created, so nothing matches before then.
        return view == ((Fragment) o).getView();
    }
}
