package mg.dangjian.net;

import java.util.List;

/**
 * Branch locations for the big-data map (/api/dangwu/ditu).
 */
public class MapBean {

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
     * wei is the latitude and jing the longitude. Unset coordinates read 0.0, 0.0, a real point,
     * so a missing location cannot be told from one at that position. groups is the text of the
     * marker's info window.
     */
    public static class DataBean {

        private double wei;
        private String groups;
        private double jing;

        public String getGroups() {
            return groups;
        }

        public double getWei() {
            return wei;
        }

        public double getJing() {
            return jing;
        }
    }

}
