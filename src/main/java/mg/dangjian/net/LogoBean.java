package mg.dangjian.net;

/**
 * Site settings (/api/index/websiteinfo): the logos and the sensitive-word list.
 */
public class LogoBean {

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
     * logo and pclogo are image paths relative to the server address. filterword holds the
     * sensitive words separated by CRLF; it may be null or empty.
     */
    public static class DataBean {

        private String logo;
        private String pclogo;
        private String filterword;

        public String getLogo() {
            return logo;
        }

        public String getPclogo() {
            return pclogo;
        }

        public String getFilterword() {
            return filterword;
        }
    }
}
