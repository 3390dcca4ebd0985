/*
 * Builds the access self-check's result: diagnose takes the self-check URL from the DiagnoseParam,
 * hands a fresh DiagnoseResultSelfAccess to runAccessCheck to fill, then turns its success flag
 * and delay into the row's result and message. The same details object becomes the item's info.
 * Its collectionInfo later writes those details into the report, under an "advance" entry that
 * must already be in the shared array. Each diagnose call makes new objects and shares no state
 * with other calls.
 */
package com.bytedance.topgo.base.diagnose;

import android.content.Context;

import com.bytedance.topgo.base.vpn.VpnManager;
import com.bytedance.topgo.bean.VpnInfoBean;
import com.sanqihuyu.corplink.R;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DiagnoseChecker;
import unnamed.DiagnoseExecutorKt;
import unnamed.DiagnoseParam;
import unnamed.Logger;

/**
 * The access self-check: the config's self-check URL fetched up to three times (checkAccess), with
 * delay, jitter, TCP connect time and route. It passes when every fetch is answered.
 */
public class SelfCheckAccessItem implements DiagnoseChecker {

    /**
     * Tells the runner which check this is; it matches the type diagnose stamps on its result.
     */
    @Override
    public DiagnoseCheckType checkType() {
        return DiagnoseCheckType.ACCESS_SELFCHECK;
    }

    @Override
    public DiagnoseItemResult diagnose(Context ctx, DiagnoseParam param, VpnInfoBean currentVpnInfo, VpnManager vpnManager) {
        // The result starts pending, with isChecked false and no result type; this method never
        // sets isChecked.
        DiagnoseItemResult result = new DiagnoseItemResult(DiagnoseCheckType.ACCESS_SELFCHECK);
        DiagnoseResultSelfAccess access = new DiagnoseResultSelfAccess();
        // A null param leaves the URL null, which takes the failing branch below without any
        // network call.
        access.setUrl(param == null ? null : param.getSelfCheckUrl());
        if (access.getUrl() == null) {
            // Needed because the details object starts as a success; without it, a check that
            // never ran would pass.
            access.setSuccess(false);
        } else {
            // The check writes its outcome into access; the success flag and delay read below are
            // whatever it left there when the call returns.
            DiagnoseExecutorKt.runAccessCheck(this, access);
        }
        result.setInfo(access);
        if (access.isSuccess()) {
            result.setResult(DiagnoseResultType.ITEM_SUCCESS);
            // The delay set by the check fills the success message's format argument; the fail
            // message takes no argument.
            result.setMsg(ctx.getString(R.string.diagnose_selfcheck_access_ok, access.getDelay()));
        } else {
            result.setResult(DiagnoseResultType.ITEM_FAIL);
            result.setMsg(ctx.getString(R.string.diagnose_selfcheck_access_fail));
        }
        return result;
    }

    /**
     * Result of the access self-check. It adds an "api" object under the existing "advance" entry's
     * "info".
     */
    public static final class DiagnoseResultSelfAccess implements IItemResult, Serializable {
        private boolean isSuccess;
        private String url;
        /**
         * telnet is kept as text and gets "ms" appended in the report; jitter and length are held
         * here, but collectionInfo writes neither.
         */
        private String telnet;
        private long delay;
        private long jitter;
        private long length;
        private String error;
        private String traceroute;

        public DiagnoseResultSelfAccess() {
            // Counts as success until setSuccess(false) is called.
            this.isSuccess = true;
        }

        public final long getDelay() {
            return this.delay;
        }

        public final String getError() {
            return this.error;
        }

        public final long getJitter() {
            return this.jitter;
        }

        public final long getLength() {
            return this.length;
        }

        public final String getTelnet() {
            return this.telnet;
        }

        public final String getTraceroute() {
            return this.traceroute;
        }

        public final String getUrl() {
            return this.url;
        }

        public final boolean isSuccess() {
            return this.isSuccess;
        }

        public final void setDelay(long delay) {
            this.delay = delay;
        }

        public final void setError(String error) {
            this.error = error;
        }

        public final void setJitter(long jitter) {
            this.jitter = jitter;
        }

        public final void setLength(long length) {
            this.length = length;
        }

        public final void setSuccess(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        public final void setTelnet(String telnet) {
            this.telnet = telnet;
        }

        public final void setTraceroute(String traceroute) {
            this.traceroute = traceroute;
        }

        public final void setUrl(String url) {
            this.url = url;
        }

        /**
         * Returns the "advance" entry it changed, or null when the array has none; every
         * exception, including the one for a missing entry, is caught and logged and never reaches
         * the caller.
         */
        @Override  // com.bytedance.topgo.base.diagnose.IItemResult
        public JSONObject collectionInfo(Context ctx, DiagnoseItemResult itemResult, JSONArray resultTotalArr) {
            JSONObject advanceObject = null;
            boolean found = false;
            JSONObject infoObject = null;
            try {
                int count = resultTotalArr.length();
                for(int index = 0; index < count; ++index) {
                    JSONObject item = resultTotalArr.optJSONObject(index);
                    if("advance".equals(item.optString("type"))) {
                        advanceObject = item;
                        found = true;
                        break;
                    }
                }

                if(!found) {
                    // Thrown only to jump to the catch, so a missing entry is logged and null is
                    // returned with nothing changed.
                    throw new Exception("not found title:url item");
                }

                if(advanceObject != null) {
                    // This overwrites the entry-level success, so the item that writes last decides
                    // it.
                    advanceObject.put("success", this.isSuccess);
                }

                if(advanceObject != null) {
                    infoObject = advanceObject.optJSONObject("info");
                }

                // Without an "info" object on the entry, only the success flag changes.
                if(infoObject != null) {
                    // A new "api" object replaces any earlier one under "info"; delay goes in as a
                    // number, unlike the DNS check's "time", which is text.
                    JSONObject apiObject = new JSONObject();
                    infoObject.put("api", apiObject);
                    apiObject.put("url", this.url);
                    apiObject.put("success", this.isSuccess);
                    apiObject.put("delay", this.delay);
                    apiObject.put("error", this.error);
                    // A null telnet gives the text "nullms".
                    apiObject.put("telnet", this.telnet + "ms");
                    apiObject.put("traceroute", this.traceroute);
                }
            }
            catch(Exception exception) {
                Logger.error("SelfCheckAccessItem", "failed to new jsonobject", exception);
            }

            return advanceObject;
        }
    }
}
