package jaltaro.dangjian.net;

import java.util.List;

public class TagListResponse {
    private int code;
    private String message;
    private List<Tag> items;


    public List<Tag> getItems() {
        return items;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }


    /**
     * A label with its count. count reads 0 when unset.
     */
    public static class Tag {

        private String label;
        private int count;

        public String getLabel() {
            return label;
        }

        public int getCount() {
            return count;
        }
    }
}
