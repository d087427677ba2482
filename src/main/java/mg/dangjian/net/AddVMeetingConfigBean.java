package jaltaro.dangjian.net;

import java.util.List;

public class ChannelWrapperBean {

    private String msg;
    private int code;
    private ChannelInfoBean data;

    public ChannelInfoBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }


    /**
     * Unlike the meeting channel bean, time here is a String and id a long, and the class is not
     * Parcelable. turn and tags read null when unset.
     */
    public static class ChannelInfoBean {

        private String liveUrl;
        private String title;
        private String cover;
        private ChannelTurnBean turn;

        public String getLiveUrl() {
            return liveUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }

        public List<String> getTags() {
            return tags;
        }

        public String getTime() {
            return time;
        }

        public String getUrl() {
            return url;
        }

        public ChannelTurnBean getTurn() {
            return turn;
        }

        public long getId() {
            return id;
        }

        private List<String> tags;
        private String time;
        private String url;
        private long id;

        /**
         * Holds only turnName.
         */
        public static class ChannelTurnBean {

            private String turnName;

            public String getTurnName() {
                return turnName;
            }
        }
    }
}
