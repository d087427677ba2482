/*
 * Callback contract over a list of PictureUpModel items: one item added at a position, or the
 * whole list changed or loaded.
 */
package mg.dangjian.utils;

import java.util.List;

import mg.dangjian.model.PictureUpModel;

public interface PictureUpCallback<T extends PictureUpModel> {

    void onPictureAdded(int pos, T item, List<T> models);

    void onPicturesChanged(int errPos, List<T> models);

    void onPicturesLoaded(int errPos, List<T> data);

}
