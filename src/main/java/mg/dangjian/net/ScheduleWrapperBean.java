/*
 * Holds one schedule response: code and data, whose schedule field is a single ScheduleDetailBean
 * rather than a list. Callers reach the details as getData().getSchedule(), and either step can be
 * null.
 */
package mg.dangjian.net;

import java.util.List;

public class ScheduleWrapperBean {

    private ScheduleDataBean data;
    private int code;

    public ScheduleDataBean getData() {
        return data;
    }

    public int getCode() {
        return code;
    }


    public static class ScheduleDataBean {

        private ScheduleDetailBean schedule;

        public ScheduleDetailBean getSchedule() {
            return schedule;
        }

        public static class ScheduleDetailBean {

            private String detail;
            private String place;
            /**
             * startTime and endTime are longs with no unit stated here. Both read 0 when unset,
             * and nothing here checks that endTime comes after startTime.
             */
            private long startTime;
            private long endTime;
            private int priority;

            public List<String> getMembers() {
                return members;
            }

            /**
             * Returned as stored by getMembers, and null when unset.
             */
            private List<String> members;
            private int type;
            private int status;
            private String title;

            public String getDetail() {
                return detail;
            }

            public String getPlace() {
                return place;
            }

            public long getStartTime() {
                return startTime;
            }

            public long getEndTime() {
                return endTime;
            }

            public int getPriority() {
                return priority;
            }

            public int getType() {
                return type;
            }

            public int getStatus() {
                return status;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
