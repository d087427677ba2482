/*
 * Response envelope of status, msg and data; each of the four choice lists is reached as
 * getData().getX(), and the getter returns the stored list as is.
 */
package mg.dangjian.net;

import java.util.List;

/**
 * Choices for the application form (/api/dangyuanfazhan/category): ethnic groups, political
 * status, education and league positions.
 */
public class JPConfigBean {

    private int status;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }


    public static class DataBean {

        /**
         * Each list reads null when its key is absent from the response, and getData() itself is
         * null when data is absent.
         */
        private List<String> minzu;
        private List<String> mianmao;
        private List<String> xueli;
        private List<String> tuanneizhiwu;

        public List<String> getMinzu() {
            return minzu;
        }

        public List<String> getMianmao() {
            return mianmao;
        }

        public List<String> getXueli() {
            return xueli;
        }

        public List<String> getTuanneizhiwu() {
            return tuanneizhiwu;
        }

    }
}
