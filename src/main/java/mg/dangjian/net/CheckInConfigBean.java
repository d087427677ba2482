package mg.dangjian.net;

import java.util.List;

/**
 * Attendance settings (/api/userindex/qiandaoset). The app reads the first entry only.
 */
public class CheckInConfigBean {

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
     * wei, jing and efficelimits are text that the app parses as doubles: latitude, longitude and
     * the allowed distance in metres.
     */
    public static class DataBean {

        private String address;
        private String wei;
        private String jing;
        private String efficelimits;

        public String getAddress() {
            return address;
        }

        public String getWei() {
            return wei;
        }

        public String getJing() {
            return jing;
        }

        public String getEfficelimits() {
            return efficelimits;
        }
    }
}
