package jaltaro.dangjian.net;

import java.util.List;

public class StringListsResponse {

    private int code;
    private String msg;
    private StringListsData data;

    public StringListsData getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }


    /**
     * Four independent lists. Nothing here keeps them the same length, so index i in one need not
     * match index i in another.
     */
    public static class StringListsData {

        private List<String> ids;
        private List<String> urls;
        private List<String> labels;
        private List<String> names;

        public List<String> getIds() {
            return ids;
        }

        public List<String> getUrls() {
            return urls;
        }

        public List<String> getLabels() {
            return labels;
        }

        public List<String> getNames() {
            return names;
        }

    }
}
