/*
 * An RxJava mapping step that stores a response in ResponseCache under the given tag and passes it
 * on as a one-item Observable, so it fits operators such as flatMap. Type 0 takes a Retrofit
 * Response and stores its body; any other type takes a BaseResponse.
 */
package unnamed;

import com.bytedance.topgo.network.BaseResponse;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import retrofit2.Response;

public final class ResponseCacheFunction implements Function {

    public final String tag;
    public final int type;

    public ResponseCacheFunction(String tag, int type) {
        this.type = type;
        this.tag = tag;
    }

    @Override
    public final Object apply(Object response) {
        switch (type) {
            case 0:
                // The body is stored whatever the HTTP status, while the Response wrapper itself
                // is what gets emitted.
                Response httpResponse = (Response) response;
                ResponseCache.companion.getHolder().getInstance().putObject(httpResponse.body(), this.tag);
                return Observable.just(httpResponse);
            default:
                BaseResponse baseResponse = (BaseResponse) response;
                // Only successful responses are cached
                if (baseResponse != null && baseResponse.code == 0) {
                    ResponseCache.companion.getHolder().getInstance().putObject(baseResponse, this.tag);
                }
                return Observable.just(baseResponse);
        }
    }
}
