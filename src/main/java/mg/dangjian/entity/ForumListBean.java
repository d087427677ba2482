package jaltaro.dangjian.entity;

import java.util.List;

/**
 * A named group of content items with a count.
 */
public class ContentListEntity {

    private String name;

    /**
     * The count is stored on its own and is not derived from items, so the two can differ.
     */
    private int count;

    private List<Item> items;

    /**
     * Returns the held list itself, so changes to it affect this object.
     */
    public List<Item> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public static class Item {

        private int id;
        private String title;
        private String content;
        private int level;
        private String imageUrl;
        /**
         * A raw long, and this class does not convert or interpret its unit.
         */
        private long time;
        private String author;
        /**
         * Only status, checked and finished have setters, so they are the only item fields that
         * can change after creation.
         */
        private int status;
        private boolean checked;
        private boolean finished;
        private List<String> tags;

        public String getContent() {
            return content;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }

        public List<String> getTags() {
            return tags;
        }

        public long getTime() {
            return time;
        }

        public int getId() {
            return id;
        }

        public int getLevel() {
            return level;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getAuthor() {
            return author;
        }

        public int getStatus() {
            return status;
        }

        public boolean isChecked() {
            return checked;
        }

        public boolean isFinished() {
            return finished;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getTitle() {
            return title;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
