/*
 * Models a JSON reply for one record with scalar details and a list of member entries, filled by
 * Gson through field names. The wrapper carries status and msg, the static nested DataBean holds
 * the details, and DangyuanlistBean describes each member. Keys missing from the JSON leave fields
 * at 0 or null.
 */
package mg.dangjian.net;

import java.util.List;

public class BranchDetailBean {


    /**
     * Null when the reply has no data key, so check it before reading any detail.
     */
    private DataBean data;
    private String msg;
    private int status;

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static class DataBean {

        private int icon;
        private String tencent_groupid;
        private String erweima;
        private String title;
        private int id;
        private String name;
        /**
         * Held as long so values above 2147483647 still fit; jiemantime uses the same type.
         */
        private long xuanjutime;
        private long jiemantime;
        private int renqinianxian;
        /**
         * A single String here, while BirthdayGiftListBean.ListBean uses a list of strings for its
         * cover_id key.
         */
        private String cover_id;
        /**
         * Null when the key is absent; each element becomes one DangyuanlistBean.
         */
        private List<DangyuanlistBean> dangyuanlist;

        public int getIcon() {
            return icon;
        }

        public String getTencent_groupid() {
            return tencent_groupid;
        }

        public String getErweima() {
            return erweima;
        }

        public String getTitle() {
            return title;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public long getXuanjutime() {
            return xuanjutime;
        }

        public long getJiemantime() {
            return jiemantime;
        }

        public int getRenqinianxian() {
            return renqinianxian;
        }

        public String getCover_id() {
            return cover_id;
        }

        public List<DangyuanlistBean> getDangyuanlist() {
            return dangyuanlist;
        }

        public void setIcon( int icon) {
            this.icon = icon;
        }

        public void setTencent_groupid(String tencent_groupid) {
            this.tencent_groupid = tencent_groupid;
        }

        public void setErweima(String erweima) {
            this.erweima = erweima;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setId( int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setXuanjutime(long xuanjutime) {
            this.xuanjutime = xuanjutime;
        }

        public void setJiemantime(long jiemantime) {
            this.jiemantime = jiemantime;
        }

        public void setRenqinianxian( int renqinianxian) {
            this.renqinianxian = renqinianxian;
        }

        public void setCover_id(String cover_id) {
            this.cover_id = cover_id;
        }

        public void setDangyuanlist(List<DangyuanlistBean> dangyuanlist) {
            this.dangyuanlist = dangyuanlist;
        }

        /**
         * One member entry; its fields are filled from the matching keys in each element of the
         * member array.
         */
        public static class DangyuanlistBean {

            private String avatar;
            private String zhiwu;
            private String username;
            private int uid;
            /**
             * Held as String here, whereas BranchInfoBean's member class reads the same key as an
             * int; a numeric JSON value arrives here as its text.
             */
            private String dangyuantype;

            public String getAvatar() {
                return avatar;
            }

            public String getZhiwu() {
                return zhiwu;
            }

            public String getUsername() {
                return username;
            }

            public int getUid() {
                return uid;
            }

            public String getDangyuantype() {
                return dangyuantype;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public void setZhiwu(String zhiwu) {
                this.zhiwu = zhiwu;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public void setUid( int uid) {
                this.uid = uid;
            }

            public void setDangyuantype(String dangyuantype) {
                this.dangyuantype = dangyuantype;
            }
        }
    }
}
