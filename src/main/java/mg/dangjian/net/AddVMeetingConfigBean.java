package mg.dangjian.net;

import java.util.List;

/**
 * What starting a new video meeting needs (/api/huiyi/index): the call credentials and the
 * channel id to create the meeting under.
 */
public class AddVMeetingConfigBean {

    private String msg;
    private int status;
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
     * Unlike the meeting list's channel bean, this one carries channel_id and is not Parcelable.
     * turn and gslb read null when unset.
     */
    public static class DataBean {

        private String appid;
        private String userid;
        private String nonce;
        private TurnBean turn;

        public String getAppid() {
            return appid;
        }

        public String getUserid() {
            return userid;
        }

        public String getNonce() {
            return nonce;
        }

        public List<String> getGslb() {
            return gslb;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getToken() {
            return token;
        }

        public TurnBean getTurn() {
            return turn;
        }

        public String getChannel_id() {
            return channel_id;
        }

        private List<String> gslb;
        private long timestamp;
        private String token;
        private String channel_id;

        /**
         * Holds only username.
         */
        public static class TurnBean {

            private String username;

            public String getUsername() {
                return username;
            }
        }
    }
}
