/*
 * Fixes PictureUpModel's type to String and passes the path straight to it.
 */
package mg.dangjian.model;

/**
 * 待上传的一张图片，image 是本地文件路径。
 */
public class PictureModel extends PictureUpModel<String> {

    public PictureModel(String path) {
        super(path);
    }
}
