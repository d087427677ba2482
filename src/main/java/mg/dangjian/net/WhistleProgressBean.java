/*
 * Holds one department's progress on a whistle case as status, msg and a DataBean of read-only
 * values; nothing is computed here, so each value is exactly as the server sent it.
 */
package mg.dangjian.net;

/**
 * Progress of one department on a whistle case (/api/chuishao/keshidetail).
 */
public class WhistleProgressBean {

    /**
     * This is the response's status. The DataBean has its own status with a different meaning, so
     * don't mix the two.
     */
    private int status;
    private String msg;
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

    /**
     * status is above 0 once the department has reported. Times are in seconds; bgtime and
     * endtime bound the rectification period. cuoshi holds the measures and jindu the progress.
     */
    public static class DataBean {

        private int status;
        private String title;
        private String chuishaoavatar;
        private String chuishaousername;
        private long create_time;
        private String keshiname;
        private String lingshaousername;
        /**
         * A long in seconds like the other times. Unset reads 0, so check before formatting a 0 as
         * a date.
         */
        private long baodaotime;
        private long bgtime;
        private long endtime;
        /**
         * Unset strings read null, so guard before showing them or taking their length.
         */
        private String cuoshi;
        private String jindu;

        public int getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public String getChuishaoavatar() {
            return chuishaoavatar;
        }

        public String getChuishaousername() {
            return chuishaousername;
        }

        public long getCreate_time() {
            return create_time;
        }

        public String getKeshiname() {
            return keshiname;
        }

        public String getLingshaousername() {
            return lingshaousername;
        }

        public long getBaodaotime() {
            return baodaotime;
        }

        public long getBgtime() {
            return bgtime;
        }

        public long getEndtime() {
            return endtime;
        }

        public String getCuoshi() {
            return cuoshi;
        }

        public String getJindu() {
            return jindu;
        }
    }
}
