package jaltaro.dangjian.net;

import java.util.List;

/**
 * No code or msg. total is held apart from records, so nothing here makes it equal records.size().
 */
public class RecordListBean {

    private int total;
    private List<RecordItemBean> records;

    public List<RecordItemBean> getRecords() {
        return records;
    }

    public int getTotal() {
        return total;
    }

    /**
     * type is an int whose values are not interpreted in this class. createTime reads 0 when
     * unset.
     */
    public static class RecordItemBean {

        private int recordId;
        private String title;
        private int type;
        private String imageUrl;
        private long createTime;

        public String getAuthor() {
            return author;
        }

        private String author;

        public String getContent() {
            return content;
        }

        private String content;

        public long getCreateTime() {
            return createTime;
        }

        public int getRecordId() {
            return recordId;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
