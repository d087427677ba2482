package jaltaro.dangjian.net;

import java.util.List;

public class CommentListBean {

    private String msg;
    private int code;
    private List<CommentItemBean> data;

    public List<CommentItemBean> getData() {
        return data;
    }


    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }



    /**
     * createTime is a String here, not a long as in the other beans, so the caller shows or parses
     * it as text. floor, replyCount and likeCount read 0 when unset.
     */
    public static class CommentItemBean {

        private int replyCount;
        private String content;
        private int floor;
        private int likeCount;
        private String author;
        private String createTime;

        public String getContent() {
            return content;
        }

        public int getFloor() {
            return floor;
        }

        public int getReplyCount() {
            return replyCount;
        }

        public int getLikeCount() {
            return likeCount;
        }

        public String getAuthor() {
            return author;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
