package jaltaro.dangjian.entity;

/**
 * An id and name pair fixed at construction, with no setters.
 */
public class IdNameEntity {
    int id;
    String name;

    public IdNameEntity(int id,String name) {
        this.id=id;
        this.name=name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
