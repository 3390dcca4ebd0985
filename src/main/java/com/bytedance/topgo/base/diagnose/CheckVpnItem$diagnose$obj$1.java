package com.bytedance.topgo.base.diagnose;

import com.bytedance.topgo.bean.VpnLocationBean;
import com.bytedance.topgo.network.BaseResponse;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson TypeToken that captures the generic BaseResponse<List<VpnDotBean>> type for
 * deserialization.
 */
public final class CheckVpnItem$diagnose$obj$1 extends TypeToken<BaseResponse<List<? extends VpnLocationBean.VpnDotBean>>> {
}
