package com.bytedance.topgo.base.diagnose;

/** The result of one diagnose check. */
public class DiagnoseItemResult {
}
