/*
 * Wraps the single "result" string of a JSON response. It is Serializable so it can be passed on
 * whole, and toString prints the value between single quotes.
 */
package com.bytedance.topgo.bean;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;
import unnamed.StringConcatHelper;

public class CommonStringResultBean implements Serializable {
    @SerializedName("result")
    public String result;

    @Override
    public String toString() {
        return StringConcatHelper.concatToString(new StringBuilder("CommonStringResultBean{result='"), result, "'}");
    }
}
