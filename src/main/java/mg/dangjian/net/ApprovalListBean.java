/*
 * Holds one approval-list response: a status code, a message and the approval rows. It has getters
 * only, so nothing in this class changes it after it is filled.
 */
package mg.dangjian.net;

import java.util.List;

public class ApprovalListBean {

    private String msg;
    private int status;
    /**
     * Null when the response carries no rows. getData hands back this list itself.
     */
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
     * One approval row (/api/shenpi/shenpi, /api/shenpi/myshenpilist). Both times are long
     * seconds and read 0 when unset, so an approval time of 0 means not yet approved.
     */
    public static class DataBean {

        public long getCreate_time() {
            return create_time;
        }

        private long create_time;

        public int getId() {
            return id;
        }

        private int id;

        public int getStatus() {
            return status;
        }

        /**
         * The row's own status, separate from the response-level status above.
         */
        private int status;

        public int getKeshistatus() {
            return keshistatus;
        }

        private int keshistatus;

        public long getShenpitime() {
            return shenpitime;
        }

        private long shenpitime;

        public int getKeshiid() {
            return keshiid;
        }

        private int keshiid;

        public String getTitle() {
            return title;
        }

        private String title;
    }
}
