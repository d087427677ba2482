/*
 * Binds a sectioned member list. Header items get their title from convertHead. Member items show
 * name, position and avatar, plus a checkbox when checkable. The checkbox state is written back
 * into the member object, so the caller reads the selections from its own data list.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.entity.GroupMemberListSection;

public class GroupMemberListAdapter extends BaseSectionQuickAdapter<GroupMemberListSection, BaseViewHolder> {
    /**
     * Set once at construction; false hides every row's checkbox with GONE.
     */
    private boolean checkable;
    Context context;

    public GroupMemberListAdapter(Context context, int layoutResId, int headerResId, List data, boolean checkable) {
        super(layoutResId, headerResId, data);
        this.context = context;
        new SimpleDateFormat("yyyy-MM-dd HH:mm");
        this.checkable = checkable;
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupMemberListSection item) {
        helper.setText(R.id.tv_name, item.t.getHint())
                .setText(R.id.tv_position, item.t.getSubtitle())
                .setGone(R.id.cb_agree, checkable)
                .setOnCheckedChangeListener(R.id.cb_agree, (CompoundButton.OnCheckedChangeListener) null)
                .setChecked(R.id.cb_agree, item.t.isSelected())
                .setOnCheckedChangeListener(R.id.cb_agree, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Writes straight into the bound item, so the selection survives scrolling
                        // and rebinding.
                        item.t.setSelected(isChecked);
                    }
                });
        Glide.with(context).load(AppConfig.baseUrl + item.t.getTitle()).into((ImageView) helper.getView(R.id.iv_avatar));
    }

    @Override
    protected void convertHead(BaseViewHolder helper, GroupMemberListSection item) {
        helper.setText(R.id.tv_title, item.header);
    }

}
