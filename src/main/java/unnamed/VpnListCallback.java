package unnamed;

import com.bytedance.topgo.bean.VpnLocationBean;
import com.bytedance.topgo.network.BaseResponse;

import java.util.List;

/** The answers of AppConfigRepository.fetchVpnList. */
public interface VpnListCallback extends AnswerCallback<BaseResponse<List<VpnLocationBean.VpnDotBean>>> {
}
