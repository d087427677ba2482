/*
 * Builds the view for a step detail list, inflating its layout only on the first onCreateView call
 * and returning that same view afterwards.
 */
package mg.dangjian.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import mg.dangjian.R;
import mg.dangjian.base.BaseFragment;
import mg.dangjian.net.JPStepBean;

public class JoinPartyDetailListFragment extends BaseFragment {
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            JPStepBean.DataBean data = getArguments().getParcelable("data");
        }
        // Because rootView is cached, a later onCreateView returns the view inflated the first
        // time.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.fragment_join_party_detail_list, container, false);
        }
        initRecyclerView(rootView);
        return rootView;
    }

    private void initRecyclerView(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(R.id.rv_data);
    }
}
