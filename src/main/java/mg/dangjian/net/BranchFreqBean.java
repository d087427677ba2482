package mg.dangjian.net;

import java.util.List;

/**
 * Organisational-life frequency of a branch for one month (/api/zhibu/zuzhihuiyi): per kind of
 * meeting, how many were held out of how many are due.
 */
public class BranchFreqBean {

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

    public static class DataBean {

        private String name;
        private int count;
        private int totalcishu;
        /**
         * Icon path relative to the server address; may be null.
         */
        private String cover_id;

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        public int getTotalcishu() {
            return totalcishu;
        }

        public String getCover_id() {
            return cover_id;
        }
    }
}
