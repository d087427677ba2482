package mg.dangjian.net;

import java.util.List;

/**
 * Points history (/jifenjilu/apilist/).
 */
public class RankLogBean {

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
     * create_time is a long in seconds and reads 0 when unset, so 0 cannot be told apart from a
     * missing time.
     */
    public static class DataBean {

        private String beizhu;
        private long create_time;
        private int jifen;

        public String getBeizhu() {
            return beizhu;
        }

        public long getCreate_time() {
            return create_time;
        }

        public int getJifen() {
            return jifen;
        }
    }
}
