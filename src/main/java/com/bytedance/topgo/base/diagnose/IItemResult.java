package com.bytedance.topgo.base.diagnose;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The details of one check's result. collectionInfo writes them into the report: it finds or adds
 * the check's entry in the shared array and returns it.
 */
public interface IItemResult {
    JSONObject collectionInfo(Context ctx, DiagnoseItemResult itemResult, JSONArray resultTotalArr) throws JSONException;
}
