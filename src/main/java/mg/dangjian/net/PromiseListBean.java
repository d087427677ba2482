package jaltaro.dangjian.net;

import java.util.List;

public class EventListResponse {
    private int code;
    private String message;
    private List<Event> items;


    public List<Event> getItems() {
        return items;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    /**
     * Holds only a name and a timestamp. timestamp reads 0 when unset.
     */
    public static class Event {
        private String name;
        private long timestamp;

        public String getName() {
            return name;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
