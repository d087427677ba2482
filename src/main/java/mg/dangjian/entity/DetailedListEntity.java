package jaltaro.dangjian.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A list row whose getItemType picks the adapter layout.
 */
public class TypedItemEntity implements MultiItemEntity {
    private int itemType;
    private String title;

    public String getSubtitle() {
        return subtitle;
    }

    private String subtitle;

    public TypedItemEntity(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
        // The two-argument form always uses type 1001. Use the three-argument constructor for any
        // other layout.
        itemType = 1001;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
    public TypedItemEntity(String title, String subtitle, int itemType) {
        this.itemType = itemType;
        this.title = title;
        this.subtitle = subtitle;
    }
}
