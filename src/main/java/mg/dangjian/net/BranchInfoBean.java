/*
 * Models a JSON reply that Gson fills by field name: status, msg and a data object with a record's
 * name, title, two times, a count and a member list. Its DataBean keeps a subset of the fields in
 * BranchDetailBean.DataBean, and the member class matches that file's except for the type of
 * dangyuantype.
 */
package mg.dangjian.net;

import java.util.List;

public class BranchInfoBean {

    /**
     * Null when the reply has no data key.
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

        /**
         * Held as long so values above 2147483647 still fit; xuanjutime uses the same type.
         */
        private long jiemantime;
        private String name;
        private int renqinianxian;
        private String title;
        private long xuanjutime;
        /**
         * Null when the key is absent; each element of the JSON array becomes one
         * DangyuanlistBean.
         */
        private List<DangyuanlistBean> dangyuanlist;

        public long getJiemantime() {
            return jiemantime;
        }

        public String getName() {
            return name;
        }

        public int getRenqinianxian() {
            return renqinianxian;
        }

        public String getTitle() {
            return title;
        }

        public long getXuanjutime() {
            return xuanjutime;
        }

        public List<DangyuanlistBean> getDangyuanlist() {
            return dangyuanlist;
        }

        public void setJiemantime(long jiemantime) {
            this.jiemantime = jiemantime;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRenqinianxian( int renqinianxian) {
            this.renqinianxian = renqinianxian;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setXuanjutime(long xuanjutime) {
            this.xuanjutime = xuanjutime;
        }

        public void setDangyuanlist(List<DangyuanlistBean> dangyuanlist) {
            this.dangyuanlist = dangyuanlist;
        }

        public static class DangyuanlistBean {

            private String avatar;
            private String zhiwu;
            private String username;
            private int uid;
            /**
             * Held as int, so a JSON value under this key that cannot be read as a number makes
             * parsing fail, and a missing key leaves 0.
             */
            private int dangyuantype;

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

            public int getDangyuantype() {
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

            public void setDangyuantype( int dangyuantype) {
                this.dangyuantype = dangyuantype;
            }
        }
    }
}
