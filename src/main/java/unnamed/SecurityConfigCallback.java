package unnamed;

import com.bytedance.topgo.bean.SecurityConfig;
import com.bytedance.topgo.network.BaseResponse;

import java.util.List;

/** The answers of AppConfigRepository.fetchSecurityConfig. */
public interface SecurityConfigCallback extends AnswerCallback<BaseResponse<List<SecurityConfig>>> {
}
