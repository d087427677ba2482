/*
 * Models a coded response carrying one EventDetail with name, title, subtitle, location,
 * organizer, and start and end times held as longs. Nothing here assigns a field, so absent
 * strings read null and absent times read 0. No check ties endTime to startTime.
 */
package mg.dangjian.net;

public class EventResponse {
    private int code;
    private String message;
    private EventDetail data;

    public EventDetail getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public static class EventDetail {

        private String name;
        private String title;
        private String subtitle;
        private long startTime;
        private long endTime;
        private String location;
        private String organizer;

        public long getStartTime() {
            return startTime;
        }

        public String getName() {
            return name;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getLocation() {
            return location;
        }

        public String getOrganizer() {
            return organizer;
        }

        public String getTitle() {
            return title;
        }
    }
}
