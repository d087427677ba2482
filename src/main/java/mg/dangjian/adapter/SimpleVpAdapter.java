/*
 * Serves a caller-built list of fragments to a view pager: the page count is the list size, page i
 * is the fragment at index i, and a view belongs to the fragment whose root view it is.
 */
package mg.dangjian.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SimpleVpAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    public SimpleVpAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The given list replaces the default empty one by reference, so later changes to the
        // caller's list show up in getCount and getItem.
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
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == ((Fragment) o).getView();
    }
}
