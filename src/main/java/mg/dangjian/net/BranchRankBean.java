/*
 * Holds the branch members' points ranking: a status, a message and a list of entries pairing a
 * member's avatar and name with a score and a branch title, all read only through getters.
 */
package mg.dangjian.net;

import java.util.List;

/**
 * Points ranking of the members in the signed-in member's branch (/api/liwu/zuzhijifen).
 */
public class BranchRankBean {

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

        private String avatar;
        private String username;
        /**
         * Reads 0 when unset; no ordering by score is applied here.
         */
        private int score;
        private String zuzhititle;

        public String getAvatar() {
            return avatar;
        }

        public String getUsername() {
            return username;
        }

        public int getScore() {
            return score;
        }

        public String getZuzhititle() {
            return zuzhititle;
        }
    }
}
