/*
 * Builds a string map for a failed result: state "failure", the message, and the code as decimal
 * text; the raw values stay in fields too.
 */
package unnamed;

import java.util.HashMap;

public class FailureResultMap extends HashMap<String, String> {
    final ResultOwner outer;
    final int errCode;
    final String errMsg;

    public FailureResultMap(ResultOwner resultOwner, String errMsg, int errCode) {
        this.outer = resultOwner;
        this.errMsg = errMsg;
        this.errCode = errCode;
        put("state", "failure");
        put("err_msg", errMsg);
        put("err_code", String.valueOf(errCode));
    }
}
