package mg.dangjian.net;

import java.util.List;

/**
 * Wrapper for a page of organisational-life records (/api/Zuzhishenghuo/lists) plus a status and
 * message. This class never assigns its fields, so unset ones keep Java defaults: null for
 * objects and lists, 0 for numbers.
 */
public class OrgLifeListBean {
    private int status;
    private String msg;
    private List<DataBean> data;

    /**
     * Returns the stored list itself, not a copy, or null if none was set, so check for null
     * before iterating.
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

    /**
     * One record. The module it comes from (name) decides which fields are filled: a report, a
     * commitment, a whistle case, a letter, a volunteer request, a vote and so on. Numbers read 0
     * and strings read null when absent, so a real 0 looks the same as a missing value. Times are
     * longs in seconds.
     */
    public static class DataBean {

        private int id;
        private String title;
        private String url;
        private long create_time;
        private int uid;
        private String username;
        private String avatar;
        private String content;
        private String shixiang;
        private String cuoshi;
        private long endtime;
        private int count;
        private String lianxiren;
        private long bgtime;
        private List<String> cover_id;
        private int keshiid;
        private int keshistatus;
        private int status;
        private int toupiaoid;
        private int huifuuid;
        private String huifucontent;
        private long huifutime;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public long getCreate_time() {
            return create_time;
        }

        public int getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getContent() {
            return content;
        }

        public String getShixiang() {
            return shixiang;
        }

        public String getCuoshi() {
            return cuoshi;
        }

        public long getEndtime() {
            return endtime;
        }

        public int getCount() {
            return count;
        }

        public String getLianxiren() {
            return lianxiren;
        }

        public long getBgtime() {
            return bgtime;
        }

        public List<String> getCover_id() {
            return cover_id;
        }

        public int getKeshiid() {
            return keshiid;
        }

        public int getKeshistatus() {
            return keshistatus;
        }

        public int getStatus() {
            return status;
        }

        /**
         * The vote to open for a "toupiao" record, which differs from the record's own id.
         */
        public int getToupiaoid() {
            return toupiaoid;
        }

        public int getHuifuuid() {
            return huifuuid;
        }

        public String getHuifucontent() {
            return huifucontent;
        }

        public long getHuifutime() {
            return huifutime;
        }
    }
}
