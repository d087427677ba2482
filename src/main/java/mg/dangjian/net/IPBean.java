package mg.dangjian.net;

import java.util.List;

/**
 * Server list (/api/index/ipaddress on the address-lookup host). Unlike the app's own backend,
 * this answer carries its text under "message".
 */
public class IPBean {

    private int status;
    private String message;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * key is the code a user types; ipaddress the server address it selects.
     */
    public static class DataBean {

        private String key;
        private String title;
        private String ipaddress;

        public String getKey() {
            return key;
        }

        public String getTitle() {
            return title;
        }

        public String getIpaddress() {
            return ipaddress;
        }
    }
}
