package jaltaro.dangjian.net;

import java.util.List;

/**
 * No code or msg envelope: a group with id, name and its content items. getItems returns the
 * stored list itself.
 */
public class ContentListBean {
    private int id;
    private String name;
    private List<ContentItemBean> items;

    public List<ContentItemBean> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public static class ContentItemBean {
        private String title;
        private String content;
        private String remark;

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }

        public String getRemark() {
            return remark;
        }
    }
}
