/*
 * Runnable that reports one fixed result code, with null data, to a dispatcher's onParseResult;
 * the code passed at construction picks which of four values is sent.
 */
package unnamed;

public final class ResultRunnable implements Runnable {
    public final int code;
    public final MultiCallbackDispatcher listener;

    public ResultRunnable(MultiCallbackDispatcher listener, int code) {
        this.code = code;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Codes 0, 1 and 2 each map to their own value; any other code, such as 5, falls through
        // to 40003.
        switch (this.code) {
            case 0:
                this.listener.onParseResult(40006, null);
                return;
            case 1:
                this.listener.onParseResult(40002, null);
                return;
            case 2:
                this.listener.onParseResult(40001, null);
                return;
            default:
                this.listener.onParseResult(40003, null);
                return;
        }
    }
}
