/*
 * Plain holder of three strings, tilte, content and img, set through the constructor or the
 * setters and read back by the getters; nothing is validated or derived.
 */
package mg.dangjian.entity;

import io.reactivex.annotations.Nullable;

public class BranchChannelEntity {

    String tilte;
    String content;
    String img;

    public BranchChannelEntity(String tilte, String content, @Nullable String img) {
        this.tilte = tilte;
        this.content = content;
        this.img = img;
    }

    public String getContent() {
        return content;
    }

    public String getImg() {
        return img;
    }


    public String getTilte() {
        return tilte;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImg(String img) {
        this.img = img;
    }


    public void setTilte(String tilte) {
        this.tilte = tilte;
    }
}
