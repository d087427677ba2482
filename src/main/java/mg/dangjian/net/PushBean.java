/*
 * Holds a txt string and two ints, type and childtype, each read and written through a plain
 * getter and setter; unset ints read as 0.
 */
package mg.dangjian.net;

public class PushBean {

    private String txt;
    private int type;
    private int childtype;

    public String getTxt() {
        return txt;
    }

    public int getType() {
        return type;
    }

    public int getChildtype() {
        return childtype;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setChildtype(int childtype) {
        this.childtype = childtype;
    }
}
