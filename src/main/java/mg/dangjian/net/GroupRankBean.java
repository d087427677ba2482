package mg.dangjian.net;

import java.util.List;

/**
 * Branch ranking (/api/liwu/zuzhipaihang).
 */
public class GroupRankBean {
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

    /**
     * info and list are independent, and either may be null.
     */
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
         * score defaults to 0, and no ordering by score is applied here.
         */
        public static class ListBean {
            private String icon;
            private String title;
            private int score;

            public String getTitle() {
                return title;
            }

            public int getScore() {
                return score;
            }

            public String getIcon() {
                return icon;
            }
        }


        /**
         * The signed-in member's branch. score reads 0 when unset.
         */
        public static class InfoBean {
            private String title;
            private String icon;
            private int score;

            public String getIcon() {
                return icon;
            }

            public int getScore() {
                return score;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
