package mg.dangjian.entity;

import java.util.List;

/**
 * A page of forum posts (/api/bbs/index) or of help experiences (/api/jingzhunfupin/bangfuxinde).
 */
public class ForumListBean {

    private int status;

    private String msg;

    private List<DataBean> data;

    /**
     * Returns the held list itself, so changes to it affect this object.
     */
    public List<DataBean> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public static class DataBean {

        private int id;
        private String url;
        private String avatar;
        private String username;
        private String content;
        /**
         * Image paths relative to the server address; null when the post has none.
         */
        private List<String> cover_id;
        /**
         * A raw long, and this class does not convert or interpret its unit.
         */
        private long create_time;
        private int pinglunnum;
        /**
         * Only zannum, is_zan and read have setters, so they are the only fields that can change
         * after parsing. read is kept on the device and never comes from the server.
         */
        private int zannum;
        private boolean is_zan;
        private boolean read;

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

        public void setZannum(int zannum) {
            this.zannum = zannum;
        }

        public boolean isIs_zan() {
            return is_zan;
        }

        public void setIs_zan(boolean is_zan) {
            this.is_zan = is_zan;
        }

        public boolean isRead() {
            return read;
        }

        public void setRead(boolean read) {
            this.read = read;
        }
    }
}
