package jaltaro.dangjian.net;

import java.util.List;

/**
 * Unlike most responses here, this one has no message field, only code and data.
 */
public class SectionResponse {
    private int code;
    private SectionPage data;


    public SectionPage getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public static class SectionPage {

        private List<Section> sections;


        public List<Section> getSections() {
            return sections;
        }

        /**
         * Sections are not sorted by sortOrder here, and paragraphs may be null.
         */
        public static class Section {
            private int sortOrder;
            private String heading;
            private List<String> paragraphs;

            public List<String> getParagraphs() {
                return paragraphs;
            }

            public int getSortOrder() {
                return sortOrder;
            }

            public String getHeading() {
                return heading;
            }
        }
    }
}
