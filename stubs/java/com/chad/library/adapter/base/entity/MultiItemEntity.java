// Stand-in for BaseRecyclerViewAdapterHelper 2.9.x (not served in this API): an item with a view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
