/*
 * Row type for a sectioned list built on the com.chad.library SectionEntity. One constructor makes
 * a header row carrying text, and the other makes an item row wrapping a
 * GroupMemberListBean.DataBean.
 */
package mg.dangjian.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

import mg.dangjian.net.GroupMemberListBean;

public class GroupMemberListSection extends SectionEntity<GroupMemberListBean.DataBean> {
    public GroupMemberListSection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public GroupMemberListSection(GroupMemberListBean.DataBean dataBean) {
        super(dataBean);
    }

}
