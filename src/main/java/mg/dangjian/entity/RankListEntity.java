/*
 * One ranking row holding an int num, a name and a reward string, each with a getter and setter.
 */
package mg.dangjian.entity;

public class RankListEntity {
    private int num;
    private String reward;
    private String name;

    /**
     * Arguments come as num, name, reward, while the fields are declared num, reward, name; both
     * strings share a type, so swapped arguments compile silently.
     */
    public RankListEntity(int num, String name, String reward) {
        this.num = num;
        this.name = name;
        this.reward = reward;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    public String getReward() {
        return reward;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }
}
