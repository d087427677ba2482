package jaltaro.dangjian.net;

import java.util.List;

public class LocationListBean {

    private String msg;
    private int code;
    private List<LocationItemBean> data;

    public List<LocationItemBean> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    /**
     * Unset coordinates read 0.0, 0.0, a real point, so a missing location cannot be told from one
     * at that position.
     */
    public static class LocationItemBean {

        private double latitude;
        private String name;
        private double longitude;

        public String getName() {
            return name;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

}
