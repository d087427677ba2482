/*
 * Response listing saved meeting places: a status, a message and a list of id and title pairs.
 * Nothing here sets a field, so absent values stay null or 0.
 */
package mg.dangjian.net;

import java.util.List;

/**
 * Saved meeting places (/api/zhibuhuodong/address).
 */
public class MeetingAddressBean {

    private int status;
    private String msg;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Returns the held list itself, or null when none came.
     */
    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String title;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
