package mg.dangjian.net;

import java.util.List;

public class AffairsTextListBean {

    private String msg;
    private int status;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }


    /**
     * data wraps the categories in an object, so callers go through getData().getCategory().
     * Either step can return null.
     */
    public static class DataBean {
        private List<CategoryBean> category;

        public List<CategoryBean> getCategory() {
            return category;
        }

        public static class CategoryBean {

            private String title;
            private int id;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
