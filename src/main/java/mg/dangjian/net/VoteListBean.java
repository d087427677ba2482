package mg.dangjian.net;

import java.util.List;

/**
 * A page of polls (/api/toupiao/toupiao).
 */
public class VoteListBean {

    private int status;
    private String msg;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * is_toupiao is true once the reader has voted. cover_id holds image paths relative to the
     * server address; the first one is shown.
     */
    public static class DataBean {

        private int id;
        private String title;
        private List<String> cover_id;
        private long create_time;
        private long endtime;
        private boolean is_toupiao;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public List<String> getCover_id() {
            return cover_id;
        }

        public long getCreate_time() {
            return create_time;
        }

        public long getEndtime() {
            return endtime;
        }

        public boolean isIs_toupiao() {
            return is_toupiao;
        }
    }
}
