package mg.dangjian.entity;

/**
 * A drawable resource id and title pair fixed at construction, with no setters.
 */
public class BranchDetailEntity {
    int res;
    String title;

    public BranchDetailEntity(int res,String title) {
        this.res=res;
        this.title=title;
    }

    public int getRes() {
        return res;
    }

    public String getTitle() {
        return title;
    }
}
