package mg.dangjian.entity;

import java.util.Map;

/**
 * Result of an Alipay payV2 call, read from the map it returns ("resultStatus", "result").
 * "9000" in resultStatus means paid.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
