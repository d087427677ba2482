package mg.dangjian.net;

import java.util.List;

/**
 * One item of the love supermarket (/api/shop/detail).
 */
public class MarketDetailBean {

    private int status;
    private String msg;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private InfoBean info;

        public InfoBean getInfo() {
            return info;
        }

        /**
         * price is in points and market_price the money value as text. efficttime is the number
         * of days to collect the item at address. content is HTML.
         */
        public static class InfoBean {

            private String title;
            private int kucun;
            private int efficttime;
            private String address;
            private int price;
            private String market_price;
            private long create_time;
            private String content;
            /**
             * Carousel image paths relative to the server address.
             */
            private List<String> lunbotu;

            public String getTitle() {
                return title;
            }

            public int getKucun() {
                return kucun;
            }

            public int getEfficttime() {
                return efficttime;
            }

            public String getAddress() {
                return address;
            }

            public int getPrice() {
                return price;
            }

            public String getMarket_price() {
                return market_price;
            }

            public long getCreate_time() {
                return create_time;
            }

            public String getContent() {
                return content;
            }

            public List<String> getLunbotu() {
                return lunbotu;
            }
        }
    }
}
