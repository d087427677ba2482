package jaltaro.dangjian.net;

import java.util.List;

public class GalleryListBean {

    private String msg;
    private int code;
    private List<GalleryItemBean> data;

    public List<GalleryItemBean> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }


    /**
     * images is a list kept apart from the single url, and either can be null. getImages returns
     * the stored list itself.
     */
    public static class GalleryItemBean {

        private long createTime;

        public long getCreateTime() {
            return createTime;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        private String title;
        private List<String> images;
        private String summary;
        private String url;

        public List<String> getImages() {
            return images;
        }
    }
}
