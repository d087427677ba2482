/*
 * Name-value pair with an extra beizhu string, used as one entry of JoinPartyContent.
 */
package mg.dangjian.entity;

public class JoinPartyContentItem {
    String name;
    String value;
    String beizhu;

    /**
     * This two-argument form sets beizhu to an empty string rather than null, so getBeizhu() on
     * such an item returns null only if setBeizhu is later given null.
     */
    public JoinPartyContentItem(String name, String value) {
        this.name = name;
        this.value = value;
        this.beizhu = "";
    }

    public String getBeizhu() {
        return beizhu;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setBeizhu(String beizhu) {
        this.beizhu = beizhu;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public JoinPartyContentItem(String name, String value, String beizhu) {
        this.name = name;
        this.value = value;
        this.beizhu = beizhu;
    }
}
