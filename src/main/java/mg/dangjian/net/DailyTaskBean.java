package jaltaro.dangjian.net;

import java.util.List;

/**
 * Banner list wrapper. getItems returns the stored list itself, or null.
 */
public class BannerListResponse {
    private int code;
    private String message;
    private List<Banner2> items;

    public List<Banner2> getItems() {
        return items;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    /**
     * The list comes back in stored order. This class never applies sortOrder.
     */
    public static class Banner2 {
        private String imageUrl;
        private String content;
        private String title;
        private String link;
        private int sortOrder;
        private int type;

        public String getTitle() {
            return title;
        }

        public int getSortOrder() {
            return sortOrder;
        }

        public String getContent() {
            return content;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public int getType() {
            return type;
        }

        public String getLink() {
            return link;
        }
    }
}
