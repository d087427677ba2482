package mg.dangjian.net;

import java.util.List;

/**
 * Check-in history for one month (/api/userindex/qiandaolishi).
 */
public class CheckInLogBean {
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
     * Holds only the check-in time in seconds, which reads 0 if unset.
     */
    public static class DataBean {


        private long create_time;


        public long getCreate_time() {
            return create_time;
        }
    }
}
