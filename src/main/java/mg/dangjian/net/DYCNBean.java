/*
 * Holds one page of members' commitments as a status, a message and a list of entries; each entry
 * carries the commitment text, its measures, the author's uid, name and avatar, and two times, all
 * read through getters.
 */
package mg.dangjian.net;

import java.util.List;

/**
 * A page of members' commitments (/api/huibaoandcn/chengnuo).
 */
public class DYCNBean {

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
        /**
         * The commitment itself.
         */
        private String shixiang;
        /**
         * The measures taken to keep it.
         */
        private String cuoshi;
        private int uid;
        /**
         * create_time and endtime are longs, so they read 0 when unset; nothing here orders them
         * or checks that endtime comes after create_time.
         */
        private long create_time;
        private long endtime;
        private String username;
        private String avatar;

        public int getId() {
            return id;
        }

        public String getShixiang() {
            return shixiang;
        }

        public String getCuoshi() {
            return cuoshi;
        }

        public int getUid() {
            return uid;
        }

        public long getCreate_time() {
            return create_time;
        }

        public long getEndtime() {
            return endtime;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
