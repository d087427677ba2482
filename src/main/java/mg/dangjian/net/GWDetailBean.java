package jaltaro.dangjian.net;

public class FileInfoResponse {
    private int code;
    private String message;
    private FileInfo data;

    public FileInfo getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    /**
     * size is a long, so values past the int range (over 2,147,483,647) fit. Nothing in this class
     * verifies checksum against the file.
     */
    public static class FileInfo {

        private int version;
        private long createdAt;
        private String title;
        private String description;
        private String author;
        private long size;
        private String checksum;
        private String fileName;


        public String getDescription() {
            return description;
        }

        public long getCreatedAt() {
            return createdAt;
        }

        public String getAuthor() {
            return author;
        }

        public String getFileName() {
            return fileName;
        }

        public long getSize() {
            return size;
        }

        public String getChecksum() {
            return checksum;
        }

        public int getVersion() {
            return version;
        }

        public String getTitle() {
            return title;
        }
    }

}
