/*
 * Holds only an integer code, which reads 0 when unset.
 */
package mg.dangjian.net;

public class StatusResponse {
    private int code;

    public int getCode() {
        return code;
    }
}
