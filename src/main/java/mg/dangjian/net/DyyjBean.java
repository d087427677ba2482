/*
 * Holds one page of members' suggestions: a status, a message and a list of entries with author,
 * text, images, time and counts. Most fields are read-only; only the like count and the like flag
 * can be changed, so a screen can update an item in place.
 */
package mg.dangjian.net;

import java.util.List;

/**
 * A page of members' suggestions (/api/yijian/index).
 */
public class DyyjBean {

    private int status;
    private String msg;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private String url;
        private String avatar;
        private String username;
        private String content;
        /**
         * Image paths relative to the server address; null when the suggestion has none.
         */
        private List<String> cover_id;
        /**
         * A long that reads 0 when unset; pinglunnum likewise reads 0.
         */
        private long create_time;
        private int pinglunnum;
        /**
         * zannum and is_zan have setters so a like can be shown before the list reloads.
         */
        private int zannum;
        private boolean is_zan;

        public int getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getUsername() {
            return username;
        }

        public String getContent() {
            return content;
        }

        public List<String> getCover_id() {
            return cover_id;
        }

        public long getCreate_time() {
            return create_time;
        }

        public int getPinglunnum() {
            return pinglunnum;
        }

        public int getZannum() {
            return zannum;
        }

        /**
         * Stores the given number as is rather than adding one, so a caller liking an item that
         * has 4 likes passes 5.
         */
        public void setZannum(int zannum) {
            this.zannum = zannum;
        }

        public boolean isIs_zan() {
            return is_zan;
        }

        /**
         * Independent of setZannum: nothing here keeps the flag and the count in step.
         */
        public void setIs_zan(boolean is_zan) {
            this.is_zan = is_zan;
        }
    }
}
