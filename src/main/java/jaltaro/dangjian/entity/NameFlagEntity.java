/*
 * A name paired with a checked flag, both set only through the constructor since the class has no
 * setters.
 */
package jaltaro.dangjian.entity;

public class NameFlagEntity {
    String name;

    public boolean isChecked() {
        return checked;
    }

    boolean checked;

    public NameFlagEntity(String name, boolean checked){
        this.name=name;
        this.checked=checked;
    }

    public String getName() {
        return name;
    }
}
