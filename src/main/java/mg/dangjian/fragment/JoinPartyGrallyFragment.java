/*
 * Shows the gallery layout: onCreateView inflates it only on the first call, caches the root in
 * rootView and then runs initViews, which looks up the picture RecyclerView.
 */
package mg.dangjian.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import mg.dangjian.R;
import mg.dangjian.base.BaseFragment;

/** Fragment for Join Party Grally Page*/
public class JoinPartyGrallyFragment extends BaseFragment {

    private View rootView;//缓存Fragment view

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            mBundle.getInt("step");
        }
        // Later calls return the same cached root instead of inflating a new one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_join_party_grally, container, false);
        }
        initViews(rootView);
        return rootView;
    }

    public JoinPartyGrallyFragment() {
    }

    private void initViews(View view) {
        RecyclerView multiSelectedGridView = view.findViewById(R.id.rv_pic);

    }

}
