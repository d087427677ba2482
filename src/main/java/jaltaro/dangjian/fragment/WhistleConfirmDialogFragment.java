/*
 * Shows the entries passed in under "data" as a list the user can tick and untick, then on OK
 * hands the whole list to c.c().a and closes. Row taps flip each entry's selected flag in items,
 * and each row's icon is drawn from that flag. This makes items the state shared by the taps, the
 * rows and the OK button.
 */
package jaltaro.dangjian.fragment;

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

import com.bumptech.glide.b_2;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.greenrobot.eventbus.c;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.base.BaseButtonDialogFragment;
import jaltaro.dangjian.net.WhistleReleseConfigBean;

/**
 * 选择人员
 */
public class WhistleConfirmDialogFragment extends BaseButtonDialogFragment {
  
  List<WhistleReleseConfigBean.DataBean.ListBean> items;
  
  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    Bundle bundle = getArguments();
    if (bundle != null) {
      // Any failure while reading the list is only printed, which leaves items null.
      try {
        items = bundle.getParcelableArrayList("data");
      }catch (Exception e) {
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
        // Every entry is passed on, ticked or not, so the selected flags are the only record of
        // the choice.
        c.c().a(items);
        dismiss();
      }
    });
    RecyclerView dataListView = (RecyclerView) rootView.findViewById(R.id.rv_data);
    BaseQuickAdapter adapter = new WhistleConfirmAdapter2(activity, items);
    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Toggles the flag in place and redraws just that row; for example, an unticked entry at
        // position 2 becomes ticked and only row 2 rebinds.
        WhistleReleseConfigBean.DataBean.ListBean item = items.get(position);
        item.setSelected(!item.isSelected());
        adapter.notifyItemChanged(position);
      }
    });
    dataListView.setAdapter(adapter);
    return rootView;
  }
  
  class WhistleConfirmAdapter2 extends BaseQuickAdapter<WhistleReleseConfigBean.DataBean.ListBean, BaseViewHolder> {
    
    Context context;
    
    public WhistleConfirmAdapter2(Context context, List<WhistleReleseConfigBean.DataBean.ListBean> data) {
      super(R.layout.layout_whistle_release_confirm_item, data);
      this.context = context;
    }
    
    @Override
    protected void convert(BaseViewHolder helper, WhistleReleseConfigBean.DataBean.ListBean item) {
      helper.setText(R.id.tv_name, item.getName());
      // Avatar paths are relative and get baseUrl as a prefix.
      b_2.d(context).a(AppConfig.baseUrl + item.getAvatar()).a((ImageView)helper.getView(R.id.iv_avatar));
      // The state icon is xz_icon for a selected entry and xzqx_icon otherwise.
      helper.setImageResource(R.id.iv_state, item.isSelected() ? R.drawable.xz_icon : R.drawable.xzqx_icon);
    }
  }
}
