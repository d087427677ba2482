/*
 * Holds one volunteer application as status, msg and a DataBean of read-only values with no
 * setters, so every value stays as parsed.
 */
package mg.dangjian.net;

/**
 * One volunteer application (/api/shenpi/detail, name=zhiyuanzhe).
 */
public class ZYZDetailBean {

    private int status;
    private String msg;
    /**
     * Null when the response has no data object, so check it before calling any getter.
     */
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String title;
        private String lianxiren;
        private String mobile;
        private String shanchang;
        private String beizhu;
        /**
         * Unset numbers read 0 and unset strings null. shenpitime stays 0 until the server sets
         * it, so a 0 must not be formatted as a time.
         */
        private long create_time;
        private int status;
        private long shenpitime;
        private String shenpiyijian;
        private String qianming;

        public String getTitle() {
            return title;
        }

        public String getLianxiren() {
            return lianxiren;
        }

        public String getMobile() {
            return mobile;
        }

        public String getShanchang() {
            return shanchang;
        }

        public String getBeizhu() {
            return beizhu;
        }

        public long getCreate_time() {
            return create_time;
        }

        public int getStatus() {
            return status;
        }

        public long getShenpitime() {
            return shenpitime;
        }

        public String getShenpiyijian() {
            return shenpiyijian;
        }

        public String getQianming() {
            return qianming;
        }
    }
}
