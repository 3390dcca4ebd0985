package com.bytedance.topgo.bean;

import java.io.Serializable;

import unnamed.ac1;
import unnamed.StringConcatHelper;

/**
 * Holds a single string result. It may be null, and toString prints it between single quotes.
 */
public class CommonStringResultBean implements Serializable {
    @ac1("result")
    public String result;

    @Override
    public String toString() {
        return StringConcatHelper.i(new StringBuilder("CommonStringResultBean{result='"), result, "'}");
    }
}
