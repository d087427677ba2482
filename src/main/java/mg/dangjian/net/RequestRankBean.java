package mg.dangjian.net;

import java.util.List;

/**
 * Reasons a member can ask points for (/api/jifen/jifenshenqing), each with its points.
 */
public class RequestRankBean {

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
     * jifen is an int and reads 0 when unset.
     */
    public static class DataBean {

        private String content;
        private int jifen;

        public String getContent() {
            return content;
        }

        public int getJifen() {
            return jifen;
        }
    }
}
