package mg.dangjian.net;

import java.util.List;

/**
 * Fulfilment records of one commitment (/api/huibaoandcn/jiannuo).
 */
public class PromiseListBean {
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

    /**
     * Holds only the text and a time in seconds. create_time reads 0 when unset.
     */
    public static class DataBean {
        private String content;
        private long create_time;

        public String getContent() {
            return content;
        }

        public long getCreate_time() {
            return create_time;
        }
    }
}
