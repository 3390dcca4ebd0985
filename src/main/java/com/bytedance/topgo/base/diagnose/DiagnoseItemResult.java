package com.bytedance.topgo.base.diagnose;

import java.io.Serializable;

/**
 * The result of one diagnose check: its type, how it ended, the message the row shows, the details
 * (written into the report) and how many sites failed. A row shows its spinner until isChecked.
 */
public class DiagnoseItemResult implements Serializable {
    private DiagnoseCheckType type;
    private DiagnoseResultType result;
    private String msg;
    private IItemResult info;
    private int failCount;
    public boolean isChecked;

    public DiagnoseItemResult() {
    }

    /** A pending result of the given check, as a row shows it before the check ends. */
    public DiagnoseItemResult(DiagnoseCheckType type) {
        this.type = type;
    }

    public DiagnoseCheckType getType() {
        return type;
    }

    public void setType(DiagnoseCheckType type) {
        this.type = type;
    }

    public DiagnoseResultType getResult() {
        return result;
    }

    public void setResult(DiagnoseResultType result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public IItemResult getInfo() {
        return info;
    }

    public void setInfo(IItemResult info) {
        this.info = info;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    /** Takes every field of item (a row's pending result takes its finished one). */
    public void copyFrom(DiagnoseItemResult item) {
        if (item == null) {
            return;
        }
        type = item.type;
        result = item.result;
        msg = item.msg;
        info = item.info;
        failCount = item.failCount;
        isChecked = item.isChecked;
    }

    @Override
    public String toString() {
        return "DiagnoseItemResult{type=" + type + ", result=" + result + ", msg='" + msg + "', failCount=" + failCount + "}";
    }
}
