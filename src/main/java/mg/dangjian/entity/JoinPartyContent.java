/*
 * Ordered list of JoinPartyContentItem entries. The no-argument constructor starts it empty and
 * addItem grows it, or the whole list is supplied by the list constructor or setArray.
 */
package mg.dangjian.entity;

import java.util.ArrayList;
import java.util.List;

public class JoinPartyContent {
    List<JoinPartyContentItem> array;

    public JoinPartyContent() {
        array = new ArrayList<>();
    }

    public void addItem(JoinPartyContentItem item) {
        array.add(item);
    }

    public List<JoinPartyContentItem> getArray() {
        return array;
    }

    public void setArray(List<JoinPartyContentItem> array) {
        this.array = array;
    }

    /**
     * Uses the given list directly. If it is null, addItem throws NullPointerException, and an
     * unmodifiable list makes addItem throw UnsupportedOperationException.
     */
    public JoinPartyContent(List<JoinPartyContentItem> array) {
        this.array = array;
    }


}
