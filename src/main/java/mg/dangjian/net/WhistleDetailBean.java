package mg.dangjian.net;

import java.util.List;

/**
 * One whistle case (/api/chuishao/detail).
 */
public class WhistleDetailBean {

    private int status;
    private String msg;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * type is the case's category text. uid is the member who raised it. Times are in seconds.
     * querenren are the confirmers; keshilist the departments assigned to the case.
     */
    public static class DataBean {

        private String type;
        private int uid;
        private String avatar;
        private String username;
        private long create_time;
        private long bgtime;
        private String content;
        private boolean is_jijie;
        private List<QuerenrenBean> querenren;
        private List<KeshilistBean> keshilist;

        public String getType() {
            return type;
        }

        public int getUid() {
            return uid;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getUsername() {
            return username;
        }

        public long getCreate_time() {
            return create_time;
        }

        public long getBgtime() {
            return bgtime;
        }

        public String getContent() {
            return content;
        }

        public boolean isIs_jijie() {
            return is_jijie;
        }

        public List<QuerenrenBean> getQuerenren() {
            return querenren;
        }

        public List<KeshilistBean> getKeshilist() {
            return keshilist;
        }

        /**
         * A confirmer. The setters let a department be shown in the same list.
         */
        public static class QuerenrenBean {

            private String username;
            private String avatar;

            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }
        }

        /**
         * A department on the case. status 2 means its work has been checked. isbaodao is true
         * once it has reported, and keshibaodaoid then names that report.
         */
        public static class KeshilistBean {

            private int id;
            private String title;
            private String username;
            private String avatar;
            private int status;
            private boolean isbaodao;
            private int keshibaodaoid;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getUsername() {
                return username;
            }

            public String getAvatar() {
                return avatar;
            }

            public int getStatus() {
                return status;
            }

            public boolean isIsbaodao() {
                return isbaodao;
            }

            public int getKeshibaodaoid() {
                return keshibaodaoid;
            }
        }
    }
}
