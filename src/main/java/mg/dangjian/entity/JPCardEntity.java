/*
 * Holds a step label and an isOK flag, both set at construction and changeable through setters;
 * the flag uses the isOK()/setOK() boolean-property naming.
 */
package mg.dangjian.entity;

public class JPCardEntity {
    String step;
    boolean isOK;

    public JPCardEntity(String step, boolean isOK) {
        this.step = step;
        this.isOK = isOK;
    }

    public String getStep() {
        return step;
    }

    public boolean isOK() {
        return isOK;
    }

    public void setOK(boolean OK) {
        isOK = OK;
    }

    public void setStep(String step) {
        this.step = step;
    }
}
