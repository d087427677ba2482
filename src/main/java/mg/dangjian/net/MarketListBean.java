package mg.dangjian.net;

import java.util.List;

public class MarketListBean {

    private String msg;
    private int status;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }


    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }



    /**
     * One item of the love supermarket (/api/shop/index). price is in points; market_price is
     * the money value and stays text, shown as is. kucun is the stock and reads 0 when unset.
     */
    public static class DataBean {

        private String url;
        private String title;
        private String cover_id;
        private int kucun;
        private int price;
        private String market_price;

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getCover_id() {
            return cover_id;
        }

        public int getKucun() {
            return kucun;
        }

        public int getPrice() {
            return price;
        }

        public String getMarket_price() {
            return market_price;
        }
    }
}
