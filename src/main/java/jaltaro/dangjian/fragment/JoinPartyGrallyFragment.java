/*
 * Inflates the fragment_join_party_grally layout the first time onCreateView runs, keeps it in
 * rootView for later calls, and looks up its rv_pic RecyclerView.
 */
package jaltaro.dangjian.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseFragment;

public class JoinPartyGrallyFragment extends BaseFragment {
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            int step = bundle.getInt("step");
        }
        // rootView outlives the view, so repeat calls return the same tree and initViews runs
        // again on it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_join_party_grally, container, false);
        }
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        RecyclerView picRecyclerView = rootView.findViewById(R.id.rv_pic);
    }
}
