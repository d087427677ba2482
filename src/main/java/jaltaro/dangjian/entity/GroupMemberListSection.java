/*
 * Entry for a sectioned list: one constructor makes a header row carrying a title string, the
 * other wraps a single selectable item.
 */
package jaltaro.dangjian.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

import jaltaro.dangjian.net.SelectItemListResponse;

public class GroupMemberListSection extends SectionEntity<SelectItemListResponse.SelectItem> {
    public GroupMemberListSection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public GroupMemberListSection(SelectItemListResponse.SelectItem t) {
        super(t);
    }
}
