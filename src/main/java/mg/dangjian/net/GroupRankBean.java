package jaltaro.dangjian.net;

import java.util.List;

public class SectionDetailResponse {
    private int code;
    private String message;
    private SectionGroup data;

    public SectionGroup getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    /**
     * header and items are independent, and either may be null.
     */
    public static class SectionGroup {

        private SectionHeader header;
        private List<SectionItem> items;

        public SectionHeader getHeader() {
            return header;
        }

        public List<SectionItem> getItems() {
            return items;
        }

        /**
         * weight defaults to 0, and no ordering by weight is applied here.
         */
        public static class SectionItem {
            private String value;
            private String label;
            private int weight;

            public String getLabel() {
                return label;
            }

            public int getWeight() {
                return weight;
            }

            public String getValue() {
                return value;
            }
        }


        /**
         * level reads 0 when unset.
         */
        public static class SectionHeader {
            private String title;
            private String subtitle;
            private int level;

            public String getSubtitle() {
                return subtitle;
            }

            public int getLevel() {
                return level;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
