/*
 * Holds the detail answer for one application: an outer status and message plus one data object
 * with the application's title, contact, remarks, approval opinion, signature, status and two
 * times, all read through getters.
 */
package mg.dangjian.net;

public class MSDetailBean {

    private DataBean data;
    private String msg;
    private int status;

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }


    /**
     * One livelihood application (/api/shenpi/detail, name=minsheng or dangyuanfa). status,
     * create_time and shenpitime read 0 when unset. title, lianxiren, beizhu, shenpiyijian and
     * qianming read null.
     */
    public static class DataBean {

        private String title;
        private String lianxiren;
        private String beizhu;
        private String shenpiyijian;
        /**
         * The application's own state, independent of the outer answer status.
         */
        private int status;
        private long create_time;

        public String getBeizhu() {
            return beizhu;
        }

        public long getShenpitime() {
            return shenpitime;
        }

        /**
         * Declared after its getter; where a field sits in the class does not change what the
         * getter returns.
         */
        private long shenpitime;

        public String getLianxiren() {
            return lianxiren;
        }

        public String getShenpiyijian() {
            return shenpiyijian;
        }

        public long getCreate_time() {
            return create_time;
        }

        public String getQianming() {
            return qianming;
        }

        public int getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        private String qianming;
    }
}
