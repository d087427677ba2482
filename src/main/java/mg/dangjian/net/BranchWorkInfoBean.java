package mg.dangjian.net;

import java.util.List;

/**
 * Work information of a branch for one month (/api/zhibu/gongzuo): a count per item.
 */
public class BranchWorkInfoBean {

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

        private String title;
        private int count;

        public String getTitle() {
            return title;
        }

        public int getCount() {
            return count;
        }
    }
}
