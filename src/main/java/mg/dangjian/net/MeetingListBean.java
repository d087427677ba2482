/*
 * Response for one page of branch activities. The payload bundles a publish flag with the activity
 * entries, so a caller reads both from getData() after checking it is not null. No field has a
 * setter, so unset values keep Java defaults.
 */
package mg.dangjian.net;

import java.util.List;

/**
 * A page of branch activities in one category (/api/zhibuhuodong/zhibuhuodong).
 */
public class MeetingListBean {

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
     * is_fabu tells whether the reader may publish an activity.
     */
    public static class DataBean {

        /**
         * Reads false when absent, so a missing flag counts as no right to publish.
         */
        private boolean is_fabu;
        private List<ListBean> list;

        public boolean isIs_fabu() {
            return is_fabu;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * status: above 1 ended, 1 in progress, 0 not started, -1 rejected. bgtime is the start
         * time.
         */
        public static class ListBean {

            private int id;
            /**
             * An unset status reads 0, the same value as not started, so a missing status looks
             * like an activity not yet begun.
             */
            private int status;
            private String title;
            private String avatar;
            private String username;
            private long bgtime;
            /**
             * Reads 0 when unset, which cannot be told from a real count of 0.
             */
            private int rizhi_count;

            public int getId() {
                return id;
            }

            public int getStatus() {
                return status;
            }

            public String getTitle() {
                return title;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getUsername() {
                return username;
            }

            public long getBgtime() {
                return bgtime;
            }

            public int getRizhi_count() {
                return rizhi_count;
            }
        }
    }
}
