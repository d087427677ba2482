/*
 * Shows a title-less confirmation dialog listing the entries passed as the "data" parcelable list,
 * each row with a name, an avatar and a check icon. Tapping a row flips that entry's check flag in
 * place and redraws only that row. The OK button posts the same list object, with every entry and
 * its current flag, on the default EventBus and then dismisses; cancel just dismisses.
 */
package mg.dangjian.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.base.BaseButtonDialogFragment;
import mg.dangjian.net.WhistleReleseConfigBean;
import mg.dangjian.system.AppConfig;

import org.greenrobot.eventbus.EventBus;

public class WhistleConfirmDialogFragment extends BaseButtonDialogFragment {
    /**
     * Shared by reference with the adapter, so the flags toggled by row clicks are what the OK
     * button posts. Stays null if the argument is absent or reading it throws.
     */
    List<WhistleReleseConfigBean.DataBean.ListBean> selectedList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                selectedList = bundle.getParcelableArrayList("data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_whistle_release_confirm_dialog, container);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscribers receive a plain List rather than a dedicated event type, and
                // unchecked entries are included, so they must read isCheck themselves.
                EventBus.getDefault().post(selectedList);
                dismiss();
            }
        });
        RecyclerView rv_data = rootView.findViewById(R.id.rv_data);
        BaseQuickAdapter adapter = new ConfirmAdapter(context, selectedList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                WhistleReleseConfigBean.DataBean.ListBean bean = selectedList.get(position);
                bean.setCheck(!bean.isCheck());
                // Only the changed row is rebound, which reruns convert and swaps its icon.
                adapter.notifyItemChanged(position);
            }
        });
        rv_data.setAdapter(adapter);
        return rootView;
    }

    class ConfirmAdapter extends BaseQuickAdapter<WhistleReleseConfigBean.DataBean.ListBean, BaseViewHolder> {

        Context context;

        public ConfirmAdapter(Context context, List<WhistleReleseConfigBean.DataBean.ListBean> data) {
            super(R.layout.layout_whistle_release_confirm_item, data);
            this.context = context;
        }

        @Override
        protected void convert(BaseViewHolder helper, WhistleReleseConfigBean.DataBean.ListBean item) {
            helper.setText(R.id.tv_name, item.getUsername());
            // Avatar paths are relative and get AppConfig.baseUrl prefixed.
            Glide.with(context).load(AppConfig.baseUrl + item.getAvatar()).into((ImageView) helper.getView(R.id.iv_avatar));
            // xz_icon marks a checked entry and xzqx_icon an unchecked one.
            helper.setImageResource(R.id.iv_state, item.isCheck() ? R.drawable.xz_icon : R.drawable.xzqx_icon);
        }
    }
}
