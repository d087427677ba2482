package jaltaro.dangjian.net;

import java.util.List;

/**
 * Wrapper for a list of articles plus a code and message. This class never assigns its fields, so
 * unset ones keep Java defaults: null for objects and lists, 0 for numbers.
 */
public class ArticleListResponse {
    private int code;
    private String message;
    private List<Article> items;

    /**
     * Returns the stored list itself, not a copy, or null if none was set, so check for null
     * before iterating.
     */
    public List<Article> getItems() {
        return items;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    /**
     * One article entry. Numbers read 0 and strings read null when absent, so a real 0 looks the
     * same as a missing value.
     */
    public static class Article {

        private int articleId;
        private String summary;
        private long publishedAt;
        private String category;
        private String thumbnail;
        private String author;
        private int position;
        private String content;
        private String subtitle;
        private String coverUrl;
        private long createdAt;
        private long updatedAt;
        private int viewCount;
        private List<String> tags;
        private String title;
        private String link;
        private String sourceName;
        private long expireAt;
        private int status;
        private int readCount;
        private int likeCount;
        private int commentCount;

        public String getSummary() {
            return summary;
        }

        public long getUpdatedAt() {
            return updatedAt;
        }

        public String getAuthor() {
            return author;
        }

        public int getViewCount() {
            return viewCount;
        }

        public List<String> getTags() {
            return tags;
        }

        public long getPublishedAt() {
            return publishedAt;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public String getSourceName() {
            return sourceName;
        }

        public long getExpireAt() {
            return expireAt;
        }

        public String getLink() {
            return link;
        }

        public int getArticleId() {
            return articleId;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public int getLikeCount() {
            return likeCount;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public int getReadCount() {
            return readCount;
        }

        public String getCategory() {
            return category;
        }

        public int getStatus() {
            return status;
        }

        public int getPosition() {
            return position;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getContent() {
            return content;
        }
    }
}
