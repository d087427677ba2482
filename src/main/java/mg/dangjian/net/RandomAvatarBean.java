package jaltaro.dangjian.net;

import java.util.List;

public class ItemGroupResponse {

    private int code;
    private String msg;
    private ItemGroupData data;

    public ItemGroupData getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    /**
     * itemNames and items are separate lists with no tie between them. Either is null when unset,
     * and their sizes need not agree.
     */
    public static class ItemGroupData {

        private List<ItemNameBean> itemNames;
        private List<ItemTitleBean> items;

        public List<ItemTitleBean> getItems() {
            return items;
        }

        public List<ItemNameBean> getItemNames() {
            return itemNames;
        }

        public static class ItemNameBean {

            private String name;

            public String getName() {
                return name;
            }
        }

        public static class ItemTitleBean {

            private String title;

            public String getTitle() {
                return title;
            }
        }
    }
}
