package jaltaro.dangjian.net;

import java.util.List;

public class TagListBean {

    private String msg;
    private int code;
    private List<TagItemBean> data;

    public List<TagItemBean> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }


    /**
     * tagCount is an int and reads 0 when unset.
     */
    public static class TagItemBean {

        private String tagName;
        private int tagCount;

        public String getTagName() {
            return tagName;
        }

        public int getTagCount() {
            return tagCount;
        }
    }
}
