/*
 * Shows group members under section headers, each member row with name, position text and avatar.
 * When checkable is true, each member row has a checkbox that writes its state straight into the
 * member's select flag, so the caller reads selections back from the list data. Header rows are
 * bound by convertHead from the section's header text, and member rows by convert from the wrapped
 * member t.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.entity.GroupMemberListSection;
import mg.dangjian.system.AppConfig;

public class GroupMemberListAdapter extends BaseSectionQuickAdapter<GroupMemberListSection, BaseViewHolder> {
    private boolean checkable;
    Context context;

    public GroupMemberListAdapter(Context context, int layoutResId, int sectionHeadResId, List data, boolean checkable) {
        super(layoutResId, sectionHeadResId, data);
        this.context = context;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        this.checkable = checkable;
    }


    @Override
    protected void convertHead(BaseViewHolder helper, GroupMemberListSection item) {
        helper.setText(R.id.tv_title, item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupMemberListSection item) {

        // The old listener is removed before setChecked, so restoring a recycled checkbox does not
        // fire the previous row's listener and write into another member. The new listener is
        // attached only after the state is set. When checkable is false, the checkbox is GONE.
        helper.setText(R.id.tv_name, item.t.getUsername())
                .setText(R.id.tv_position, item.t.getZhiwu())
                .setGone(R.id.cb_agree, checkable)
                .setOnCheckedChangeListener(R.id.cb_agree, (CompoundButton.OnCheckedChangeListener) null)
                .setChecked(R.id.cb_agree, item.t.isSelect())
                .setOnCheckedChangeListener(R.id.cb_agree, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        item.t.setSelect(isChecked);
                    }
                });
        Glide.with(context).load(AppConfig.baseUrl + item.t.getAvatar()).into((ImageView) helper.getView(R.id.iv_avatar));
    }

}
