/*
 * Generic holder for one image value of type T, created empty or with the image and read back
 * through getImage.
 */
package mg.dangjian.model;

public class PictureUpModel<T> {
    protected T image;

    public PictureUpModel() {
    }

    public T getImage() {
        return image;
    }

    public void setImage(T image) {
        this.image = image;
    }

    public PictureUpModel(T image) {
        this.image = image;
    }
}
