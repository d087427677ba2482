/*
 * Holds the home-screen branch list answer: a status, a message and a list of entries, each giving
 * a branch's id, title and icon path, all read through getters with no setters.
 */
package mg.dangjian.net;

import java.util.List;

/**
 * Branches shown on the home screen (/api/zhibu/index).
 */
public class BranchRandomBean {

    private int status;
    private String msg;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * A primitive, so an absent id reads 0.
         */
        private int id;
        private String title;
        /**
         * Icon path relative to the server address.
         */
        private String icon;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }
    }
}
