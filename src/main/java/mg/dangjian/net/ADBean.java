package mg.dangjian.net;

import java.util.List;

/**
 * Banner list (/api/index/banner): each item has a title, an image path and a link. getData
 * returns the stored list itself.
 */
public class ADBean {
    private int status;
    private String msg;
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

    public static class DataBean {
        private String title;
        /**
         * Image path relative to the server address.
         */
        private String cover_id;
        private String url;

        public String getCover_id() {
            return cover_id;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
