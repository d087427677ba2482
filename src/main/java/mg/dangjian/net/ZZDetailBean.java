package mg.dangjian.net;

/**
 * Wraps a single branch-transfer application (/api/shenpi/detail, name=zuzhi). getData returns
 * null when no detail was set, so check it before reading any field.
 */
public class ZZDetailBean {
    private int status;
    private String msg;
    private DataBean data;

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
     * Numbers and times default to 0 and strings to null when unset. oldcatid and zuzhicat are
     * the current and the target branch names. status 0 means not yet decided, 1 agreed, other
     * values rejected.
     */
    public static class DataBean {
        private int uid;
        private int status;
        private long create_time;
        private String username;
        private String oldcatid;
        private String zuzhicat;
        private String shenpiyijian;
        private long shenpitime;
        private String qianming;

        public long getCreate_time() {
            return create_time;
        }

        public String getOldcatid() {
            return oldcatid;
        }

        public String getZuzhicat() {
            return zuzhicat;
        }

        public long getShenpitime() {
            return shenpitime;
        }

        public String getShenpiyijian() {
            return shenpiyijian;
        }

        public int getStatus() {
            return status;
        }

        public int getUid() {
            return uid;
        }

        /**
         * Path of the approver's signature image, relative to the server address.
         */
        public String getQianming() {
            return qianming;
        }

        public String getUsername() {
            return username;
        }
    }
}
