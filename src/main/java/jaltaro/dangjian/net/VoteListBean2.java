/*
 * Holds a vote list response: msg, code and data, whose votes list has one VoteItemBean per vote
 * with its id, title, count and option texts. voted is the only field with a setter, and it starts
 * false.
 */
package jaltaro.dangjian.net;

import java.util.List;

public class VoteListBean2 {

    private String msg;
    private int code;
    private VoteGroupBean data;

    public VoteGroupBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    public static class VoteGroupBean {

        public List<VoteItemBean> getVotes() {
            return votes;
        }

        private List<VoteItemBean> votes;

        public static class VoteItemBean {

            private int count;
            private String title;

            public void setVoted(boolean voted) {
                this.voted = voted;
            }

            /**
             * Package-private, unlike the other fields, so code in the same package can set it
             * without setVoted; it is false until set.
             */
            boolean voted;
            private int voteId;

            public int getVoteId() {
                return voteId;
            }

            public int getCount() {
                return count;
            }

            public String getTitle() {
                return title;
            }

            public boolean isVoted() {
                return voted;
            }

            public List<String> getOptions() {
                return options;
            }

            private List<String> options;
        }
    }
}
