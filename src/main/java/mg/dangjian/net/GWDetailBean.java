/*
 * Holds the detail answer for one document awaiting approval: an outer status and message plus one
 * data object carrying the document's own status, title, HTML content, unit, times, approval
 * opinion and signature.
 */
package mg.dangjian.net;

public class GWDetailBean {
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
     * One official document to approve (/api/shenpi/detail, name=gongwen). content is HTML.
     * create_time and shenpitime are longs in seconds.
     */
    public static class DataBean {

        /**
         * The document's own state, separate from the outer answer status; as an int it reads 0
         * when unset.
         */
        private int status;
        private long create_time;
        private String title;
        private String content;
        private String danwei;
        /**
         * Reads 0 when unset, which as a time in seconds would format as the start of the epoch.
         */
        private long shenpitime;
        private String shenpiyijian;
        private String qianming;


        public String getContent() {
            return content;
        }

        public long getCreate_time() {
            return create_time;
        }

        public String getDanwei() {
            return danwei;
        }

        public String getQianming() {
            return qianming;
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

        public String getTitle() {
            return title;
        }
    }

}
