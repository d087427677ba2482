/*
 * Holds a topic list response: msg, code and a data object whose topics list carries the items.
 * Each TopicItemBean gives a multi-type list adapter its view type through
 * MultiItemEntity.getItemType, picked from its level and tag count. It also keeps a read flag that
 * only setRead changes.
 */
package jaltaro.dangjian.net;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class TopicListBean {

    private String msg;
    private int code;
    /**
     * data reads null when the response has none, so getData().getTopics() needs a null check at
     * each step.
     */
    private TopicGroupBean data;

    public TopicGroupBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }


    public static class TopicGroupBean {
        private List<TopicItemBean> topics;

        public List<TopicItemBean> getTopics() {
            return topics;
        }

        public static class TopicItemBean implements MultiItemEntity {

            private int viewCount;
            private String url;
            private String author;
            private String cover;
            private String title;
            private long publishTime;
            private int level;
            private List<String> tags;
            private String subtitle;
            public int getViewCount() {
                return viewCount;
            }

            public String getSubtitle() {
                return subtitle;
            }

            public void setRead(boolean read) {
                this.read = read;
            }

            /**
             * Device-side flag that the getters do not touch: false until setRead is called, and
             * nothing else in this class changes it.
             */
            private boolean read;

            public List<String> getTags() {
                return tags;
            }

            public long getPublishTime() {
                return publishTime;
            }

            public String getAuthor() {
                return author;
            }

            public String getTitle() {
                return title;
            }

            public int getLevel() {
                return level;
            }

            public String getUrl() {
                return url;
            }


            public boolean isRead() {
                return read;
            }


            public String getCover() {
                return cover;
            }

            // View type for the list adapter, chosen by level and number of tags
            @Override
            public int getItemType() {
                // Every case ends in a return, so nothing falls through into the next case.
                // Example: level 1 with three tags gives 103, with one or two tags 102, and with
                // no tags or a null list 101.
                switch (level) {
                    case 0:
                    case 1:
                        if (tags!=null && tags.size()>=1) {
                            if (tags.size() > 2) {
                                return 103;
                            } else {
                                return 102;
                            }
                        }else {
                            return 101;
                        }

                    case 2:
                        return 201;
                    case 3:
                        return 301;
                    case 4:
                        return 401;
                    // Level 5 never reaches 103: an item with five tags still gets 102.
                    case 5:
                        if (tags!=null && tags.size()>=1){
                            return 102;
                        }else{
                            return 101;
                        }
                        // Any other level, negative ones included, gets 101, the same view as a
                        // level 0 item without tags.
                        default:
                            return 101;
                }
            }
        }
    }
}
