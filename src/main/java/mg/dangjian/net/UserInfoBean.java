/*
 * Holds the signed-in member's profile as status, msg and data, with the profile itself one level
 * deeper at data.info. InfoBean keeps identity, party and dues dates, points and ranks, and two
 * nested level objects: the current level with its point span, and the next level's title and
 * text. Except for the avatar, which setAvatar can change, every field is read-only once parsed.
 */
package mg.dangjian.net;

/**
 * The signed-in member (/api/index/dangyuaninfo). Its data is kept app-wide in
 * AppConfig.userInfo.
 */
public class UserInfoBean {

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
     * data only wraps info, so profile fields are reached as getData().getInfo(); either step is
     * null when it is missing from the response.
     */
    public static class DataBean {

        private InfoBean info;

        public InfoBean getInfo() {
            return info;
        }

        /**
         * Times (endtime = day of joining the party, reg_time, enddangfeitime = dues paid up to)
         * are longs in seconds. is_dangyuan is 1 for a party member. jilu_time_inter is the
         * study-time logging interval as text. zhufuyu is the birthday greeting template with
         * {$username} and {$year} placeholders.
         */
        public static class InfoBean {

            /**
             * Unset numbers read 0, and unset strings and nested objects read null. A 0 rank
             * therefore cannot be told apart from a missing one.
             */
            private int uid;
            private String username;
            private String avatar;
            private String mobile;
            private String shenfenzheng;
            private String xueli;
            private String zhiwu;
            private String zuzhicat;
            /**
             * Seconds, so multiply by 1000 before building a java.util.Date or comparing with
             * System.currentTimeMillis().
             */
            private long endtime;
            private long reg_time;
            private long enddangfeitime;
            private int is_dangyuan;
            private int score;
            private int zhibuneirank;
            private int zhiburank;
            private JifendengjiBean jifendengji;
            private JifennextBean jifennext;
            /**
             * The placeholders contain $ and braces, which are special in regular expressions.
             * Fill them with String.replace, or escape them before using replaceAll.
             */
            private String zhufuyu;
            private String jilu_time_inter;
            private String alias;

            public int getUid() {
                return uid;
            }

            public String getUsername() {
                return username;
            }

            public String getAvatar() {
                return avatar;
            }

            /**
             * The only setter, so avatar is the one field that can change after parsing. Changing
             * it on the instance held in AppConfig.userInfo changes what every reader of that
             * instance sees.
             */
            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getMobile() {
                return mobile;
            }

            public String getShenfenzheng() {
                return shenfenzheng;
            }

            public String getXueli() {
                return xueli;
            }

            public String getZhiwu() {
                return zhiwu;
            }

            public String getZuzhicat() {
                return zuzhicat;
            }

            public long getEndtime() {
                return endtime;
            }

            public long getReg_time() {
                return reg_time;
            }

            public long getEnddangfeitime() {
                return enddangfeitime;
            }

            public int getIs_dangyuan() {
                return is_dangyuan;
            }

            public int getScore() {
                return score;
            }

            public int getZhibuneirank() {
                return zhibuneirank;
            }

            public int getZhiburank() {
                return zhiburank;
            }

            public JifendengjiBean getJifendengji() {
                return jifendengji;
            }

            /**
             * The next points level; null at the top level.
             */
            public JifennextBean getJifennext() {
                return jifennext;
            }

            public String getZhufuyu() {
                return zhufuyu;
            }

            public String getJilu_time_inter() {
                return jilu_time_inter;
            }

            public String getAlias() {
                return alias;
            }

            /**
             * The current points level: it spans jifen up to endjifen points.
             */
            public static class JifendengjiBean {

                private String title;
                /**
                 * The score is measured against this span. With jifen 100, endjifen 200 and a
                 * score of 150, the member is 50 of the level's 100 points through it.
                 */
                private int jifen;
                private int endjifen;
                private String content;

                public String getTitle() {
                    return title;
                }

                public int getJifen() {
                    return jifen;
                }

                public int getEndjifen() {
                    return endjifen;
                }

                public String getContent() {
                    return content;
                }
            }

            /**
             * Unlike the current level it carries no point bounds, so only its title and text are
             * available.
             */
            public static class JifennextBean {

                private String title;
                private String content;

                public String getTitle() {
                    return title;
                }

                public String getContent() {
                    return content;
                }
            }
        }
    }
}
