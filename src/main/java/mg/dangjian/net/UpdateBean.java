package mg.dangjian.net;

/**
 * Latest app version (/api/index/banben type=1).
 */
public class UpdateBean {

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
     * versioncode is compared with the installed version code; an update is offered when it is
     * larger. size is shown as given (for example "12.5M"), and url is the APK to download.
     */
    public static class DataBean {

        private int versioncode;
        private String versionname;
        private String content;
        private String size;
        private String url;

        public int getVersioncode() {
            return versioncode;
        }

        public String getVersionname() {
            return versionname;
        }

        public String getContent() {
            return content;
        }

        public String getSize() {
            return size;
        }

        public String getUrl() {
            return url;
        }
    }
}
