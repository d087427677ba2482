/*
 * Title and content row for a multi-type list, where getItemType reports which kind of row the
 * entry is.
 */
package mg.dangjian.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class DetailedListEntity implements MultiItemEntity {
    private int itemType;
    private String title;

    public String getContent() {
        return content;
    }

    private String content;

    public DetailedListEntity(String title, String content) {
        this.title = title;
        this.content = content;
        // Rows made with two arguments get type 1001; the three-argument constructor sets any
        // other type.
        itemType = 1001;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
    public DetailedListEntity(String title, String content, int itemType) {
        this.itemType = itemType;
        this.title = title;
        this.content = content;
    }
}
