package mg.dangjian.net;

import java.util.List;

/**
 * The 25 steps of joining the party (/api/dangyuanfazhan/buzhou), in step order.
 */
public class JPInfoBean {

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
     * content is the step's explanation shown as text.
     */
    public static class DataBean {

        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
