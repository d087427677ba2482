/*
 * Declares three list callbacks over PictureItem2 subtypes, each taking an int serial first.
 * updateItem also receives a single item alongside the full list.
 */
package jaltaro.dangjian.utils;

import java.util.List;

import jaltaro.dangjian.event.PictureItem2;

public interface ListUpdater<T extends PictureItem2> {
    void setItems(int serial, List<T> items);

    void updateItem(int serial, T t, List<T> items);

    void addItems(int serial, List<T> items);
}
