/*
 * Holds one poll as status, msg and data.info: the poll's type, title, text, time window, cover
 * images and candidates. Each candidate has a vote count and a flag for whether the reader chose
 * it. In grouped polls it also has a list of options, each with its own count and flag. Only the
 * options have setters, so they are the only part that can change after parsing.
 */
package mg.dangjian.net;

import java.util.List;

/**
 * One poll (/api/toupiao/detail).
 */
public class VoteDetailBean {

    private int status;
    private String msg;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * data only wraps info, so poll fields are reached as getData().getInfo().
     */
    public static class DataBean {

        private InfoBean info;

        public InfoBean getInfo() {
            return info;
        }

        /**
         * type 1 is a vote between pictures, 2 between texts, 3 grouped choices (each item with
         * child_item options). bgtime and endtime are in seconds.
         */
        public static class InfoBean {

            private int id;
            private int type;
            private String title;
            private String content;
            /**
             * In seconds. Compare with System.currentTimeMillis() / 1000, or multiply by 1000 for
             * a Date, to tell whether the poll is open.
             */
            private long bgtime;
            private long endtime;
            /**
             * Null when the response sends no images, so check it before taking the first entry.
             */
            private List<String> cover_id;
            private List<ItemBean> item;

            public int getId() {
                return id;
            }

            public int getType() {
                return type;
            }

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public long getBgtime() {
                return bgtime;
            }

            public long getEndtime() {
                return endtime;
            }

            public List<String> getCover_id() {
                return cover_id;
            }

            public List<ItemBean> getItem() {
                return item;
            }

            /**
             * One candidate: mingcheng its name, jieshao its description, touxiang its picture
             * path. is_vote is true once the reader voted for it.
             */
            public static class ItemBean {

                private int id;
                private String mingcheng;
                private String jieshao;
                private String touxiang;
                private int count;
                private boolean is_vote;
                /**
                 * Only type 3 items are described as having options, so guard against null or
                 * empty for the other types.
                 */
                private List<ChildItemBean> child_item;

                public int getId() {
                    return id;
                }

                public String getMingcheng() {
                    return mingcheng;
                }

                public String getJieshao() {
                    return jieshao;
                }

                public String getTouxiang() {
                    return touxiang;
                }

                public int getCount() {
                    return count;
                }

                /**
                 * Booleans read false when unset, so a missing flag looks the same as not voted.
                 */
                public boolean isIs_vote() {
                    return is_vote;
                }

                public List<ChildItemBean> getChild_item() {
                    return child_item;
                }

                /**
                 * One option of a grouped item. count and is_vote have setters so a vote shows
                 * before the poll reloads.
                 */
                public static class ChildItemBean {

                    private int id;
                    private String item;
                    /**
                     * A change made with setCount or setIs_vote lives only in this object and is
                     * replaced when the poll is parsed again. For example, a count raised locally
                     * from 4 to 5 stays 5 only if the server also counted the vote.
                     */
                    private int count;
                    private boolean is_vote;

                    public int getId() {
                        return id;
                    }

                    public String getItem() {
                        return item;
                    }

                    public int getCount() {
                        return count;
                    }

                    public void setCount(int count) {
                        this.count = count;
                    }

                    public boolean isIs_vote() {
                        return is_vote;
                    }

                    public void setIs_vote(boolean is_vote) {
                        this.is_vote = is_vote;
                    }
                }
            }
        }
    }
}
