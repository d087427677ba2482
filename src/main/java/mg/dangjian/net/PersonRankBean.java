package mg.dangjian.net;

import java.util.List;

/**
 * Personal points ranking (/api/liwu/gerenjifen). data may be null. Inside it, info and list may
 * each be null independently.
 */
public class PersonRankBean {
    private int status;
    private String msg;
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

    public static class DataBean {

        private InfoBean info;
        private List<ListBean> list;

        public InfoBean getInfo() {
            return info;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * One ranked member; zuzhititle is the member's branch.
         */
        public static class ListBean {
            private String username;
            private int score;
            private String zuzhititle;
            private String avatar;

            public String getZuzhititle() {
                return zuzhititle;
            }

            public int getScore() {
                return score;
            }

            public String getUsername() {
                return username;
            }

            public String getAvatar() {
                return avatar;
            }
        }


        /**
         * The signed-in member. Nothing here enforces any relation between paiming and the list.
         */
        public static class InfoBean {
            private int score;
            private int paiming;
            private String username;
            private String avatar;

            public String getAvatar() {
                return avatar;
            }

            public int getPaiming() {
                return paiming;
            }

            public int getScore() {
                return score;
            }

            public String getUsername() {
                return username;
            }
        }
    }
}
