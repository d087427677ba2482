package mg.dangjian.model;

/**
 * The seconds left on a TimeCountTimer, posted on the EventBus at every tick.
 */
public class TimeCountEvent {
    private final long sec;

    public TimeCountEvent(long sec) {
        this.sec = sec;
    }

    public long getSec() {
        return sec;
    }
}
