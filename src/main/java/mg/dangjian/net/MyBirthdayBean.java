/*
 * Response of blessings a member received: each entry holds the message text and a time, plus two
 * nested objects, one with the sender's name and avatar and one with the gift's title and image.
 * Either nested object can be null on its own, so check each before reading it.
 */
package mg.dangjian.net;

import java.util.List;

/**
 * Blessings and gifts a member received (/api/liwu/myliwu).
 */
public class MyBirthdayBean {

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

        private String content;
        /**
         * A long that reads 0 when unset.
         */
        private long create_time;
        /**
         * The sender.
         */
        private DangyuaninfoBean dangyuaninfo;
        /**
         * The gift sent.
         */
        private LiwuinfoBean liwuinfo;

        public String getContent() {
            return content;
        }

        public long getCreate_time() {
            return create_time;
        }

        public DangyuaninfoBean getDangyuaninfo() {
            return dangyuaninfo;
        }

        public LiwuinfoBean getLiwuinfo() {
            return liwuinfo;
        }

        public static class DangyuaninfoBean {

            private String username;
            private String avatar;

            public String getUsername() {
                return username;
            }

            public String getAvatar() {
                return avatar;
            }
        }

        public static class LiwuinfoBean {

            private String title;
            /**
             * A single string here, while several other responses carry cover_id as a list.
             */
            private String cover_id;

            public String getTitle() {
                return title;
            }

            public String getCover_id() {
                return cover_id;
            }
        }
    }
}
