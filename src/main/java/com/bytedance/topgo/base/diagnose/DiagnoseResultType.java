package com.bytedance.topgo.base.diagnose;

/** How one check ended; ITEM_NOT_DIAGNOSE: it was skipped. */
public enum DiagnoseResultType {
    ITEM_SUCCESS,
    ITEM_FAIL,
    ITEM_NOT_DIAGNOSE
}
