package jaltaro.dangjian.net;

import java.util.List;

/**
 * data, members and each owner can all be null, so chained getters need a check at every step.
 */
public class MemberResponse {
    private int code;
    private String message;
    private MemberPage data;

    public MemberPage getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public static class MemberPage {

        private List<Member> members;

        public List<Member> getMembers() {
            return members;
        }

        /**
         * owner is a nested object and reads null when absent.
         */
        public static class Member {

            private int sortOrder;
            private long timestamp;
            private int status;
            private String name;
            private Owner owner;
            private String note;

            public long getTimestamp() {
                return timestamp;
            }

            public Owner getOwner() {
                return owner;
            }

            public int getSortOrder() {
                return sortOrder;
            }

            public String getName() {
                return name;
            }

            public int getStatus() {
                return status;
            }

            public String getNote() {
                return note;
            }

            /**
             * Contact details are plain strings. Nothing here checks their format.
             */
            public static class Owner {
                private String phone;
                private String email;
                private int level;

                public String getEmail() {
                    return email;
                }

                public int getLevel() {
                    return level;
                }

                public String getPhone() {
                    return phone;
                }
            }
        }
    }
}
