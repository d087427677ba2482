package jaltaro.dangjian.net;

import java.util.List;

public class SelectItemListResponse {


    private int code;
    private String message;
    private List<SelectItem> items;

    public List<SelectItem> getItems() {
        return items;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    /**
     * Unlike the other entries here, this one is mutable. A change to selected is seen by anyone
     * holding the same list from getItems.
     */
    public static class SelectItem {

        private int sortOrder;
        private String hint;
        private String subtitle;
        private String title;
        private boolean selected;

        public String getTitle() {
            return title;
        }

        public int getSortOrder() {
            return sortOrder;
        }

        public String getHint() {
            return hint;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * Changes the item in place. selected starts false until set.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
