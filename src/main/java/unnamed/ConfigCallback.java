package unnamed;

import com.bytedance.topgo.network.BaseResponse;

import retrofit2.Response;

/**
 * The answers of AppConfigRepository.fetchLab and fetchSetting: whole replies (a stored one comes
 * as Response.success, without the server's headers).
 */
public interface ConfigCallback<T> extends AnswerCallback<Response<BaseResponse<T>>> {
}
