package com.bytedance.topgo.activity;

import com.bytedance.topgo.base.PlaceholderActivity;
import com.bytedance.topgo.base.diagnose.DiagnoseItemResult;
import com.bytedance.topgo.network.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class DiagnoseAdvancedActivity extends PlaceholderActivity {
    /** The results of the checks, in the order they finished. */
    public final List<DiagnoseItemResult> results = new ArrayList<>();

    public static void applyResult(DiagnoseItemResult result, DiagnoseAdvancedActivity activity) {
        activity.results.add(result);
    }

    /** The server's answer to the diagnose report. */
    public static Object onDiagnoseResponse(DiagnoseAdvancedActivity activity, BaseResponse<?> response) {
        return Unit.INSTANCE;
    }
}
