package com.bytedance.topgo.utils;

import com.google.gson.JsonSyntaxException;

import unnamed.JsonLiteral;
import unnamed.JsonValue;
import unnamed.JsonValueAdapter;
import unnamed.JsonValueConverter;

public class IntegerDefault0Adapter implements JsonValueAdapter, JsonValueConverter {
    @Override
    public final Object fromJson(JsonValue json) {
        try {
            String d = json.asString();
            Integer ivalue = 0;
            // Empty and "null" values are read as 0.
            if (d.equals("") || d.equals("null")) {
                return ivalue;
            }
        } catch (Exception e) {
        }

        try {
            return json.asInt();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public final JsonLiteral toJson(Object obj) {
        Integer num = (Integer) obj;
        return new JsonLiteral(num);
    }
}
