package unnamed;

import java.util.HashMap;

public class FailureResultMap extends HashMap<String, String> {
    final /* synthetic */ ResultOwner outer;
    final /* synthetic */ int val$errCode;
    final /* synthetic */ String val$errMsg;

    /**
     * Builds a three-entry failure map. The code is stored as decimal text, so 404 becomes "404".
     */
    public FailureResultMap(ResultOwner resultOwner, String errMsg, int errCode) {
        this.outer = resultOwner;
        this.val$errMsg = errMsg;
        this.val$errCode = errCode;
        put("state", "failure");
        put("err_msg", errMsg);
        put("err_code", String.valueOf(errCode));
    }
}
