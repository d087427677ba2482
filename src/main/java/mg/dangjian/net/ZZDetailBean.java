package jaltaro.dangjian.net;

/**
 * Wraps a single article detail. getData returns null when no detail was set, so check it before
 * reading any field.
 */
public class ArticleDetailResponse {
    private int code;
    private String message;
    private ArticleDetail data;

    public ArticleDetail getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    /**
     * Counts and times default to 0 and strings to null when unset.
     */
    public static class ArticleDetail {
        private int detailId;
        private int likeCount;
        private long timestamp;
        private String name;
        private String author;
        private String avatarUrl;
        private String remark;
        private long expireAt;
        private String extra;

        public long getTimestamp() {
            return timestamp;
        }

        public String getAuthor() {
            return author;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public long getExpireAt() {
            return expireAt;
        }

        public String getRemark() {
            return remark;
        }

        public int getLikeCount() {
            return likeCount;
        }

        public int getDetailId() {
            return detailId;
        }

        public String getExtra() {
            return extra;
        }

        public String getName() {
            return name;
        }
    }
}
