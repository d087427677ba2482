package jaltaro.dangjian.net;

import java.util.List;

public class RevisionListResponse {
    private int code;
    private String message;
    private List<Revision> items;


    public List<Revision> getItems() {
        return items;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    /**
     * Holds only a version number, which reads 0 if unset.
     */
    public static class Revision {


        private long version;


        public long getVersion() {
            return version;
        }
    }
}
