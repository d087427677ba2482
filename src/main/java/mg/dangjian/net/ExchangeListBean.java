package mg.dangjian.net;

import java.util.List;

/**
 * My exchange orders (/api/myorder/index). data, list and each goodsinfo can all be null, so
 * chained getters need a check at every step.
 */
public class ExchangeListBean {
    private int status;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public static class DataBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * goodsinfo is a nested object and reads null when absent.
         */
        public static class ListBean {

            private int id;
            private long create_time;
            private int price;
            private String url;
            private GoodsinfoBean goodsinfo;
            private String order_sn;

            public long getCreate_time() {
                return create_time;
            }

            public GoodsinfoBean getGoodsinfo() {
                return goodsinfo;
            }

            public int getId() {
                return id;
            }

            public String getUrl() {
                return url;
            }

            /**
             * Points paid.
             */
            public int getPrice() {
                return price;
            }

            public String getOrder_sn() {
                return order_sn;
            }

            /**
             * The ordered item. Nothing here checks the format of its fields.
             */
            public static class GoodsinfoBean {
                private String title;
                private String cover_id;
                private String market_price;

                public String getCover_id() {
                    return cover_id;
                }

                public String getMarket_price() {
                    return market_price;
                }

                public String getTitle() {
                    return title;
                }
            }
        }
    }
}
