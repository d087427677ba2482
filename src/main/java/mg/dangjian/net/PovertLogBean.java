package jaltaro.dangjian.net;

import java.util.List;

public class NoteListResponse {
    private int code;
    private String message;
    private List<Note> items;

    public List<Note> getItems() {
        return items;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    /**
     * attachments is a wildcard list, so its element type is unknown at compile time. Elements
     * must be checked or cast before use.
     */
    public static class Note {
        private String title;
        private long timestamp;
        private String summary;
        private List<?> attachments;

        public String getSummary() {
            return summary;
        }

        public List<?> getAttachments() {
            return attachments;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getTitle() {
            return title;
        }
    }
}
