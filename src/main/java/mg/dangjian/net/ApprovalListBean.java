package jaltaro.dangjian.net;

import java.util.List;

public class ArticleListBean {

    private String msg;
    private int code;
    private List<ArticleItemBean> data;

    public List<ArticleItemBean> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }


    /**
     * All counters are int and both times are long. Every one reads 0 when unset, so a 0 count
     * cannot be told from a missing one.
     */
    public static class ArticleItemBean {

        public long getPublishTime() {
            return publishTime;
        }

        private long publishTime;

        public int getReadCount() {
            return readCount;
        }

        private int readCount;

        public int getShareCount() {
            return shareCount;
        }

        private int shareCount;

        public int getLikeCount() {
            return likeCount;
        }

        private int likeCount;

        public long getUpdateTime() {
            return updateTime;
        }

        private long updateTime;

        public int getCommentCount() {
            return commentCount;
        }

        private int commentCount;

        public String getTitle() {
            return title;
        }

        private String title;
    }
}
