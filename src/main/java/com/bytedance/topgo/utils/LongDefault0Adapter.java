package com.bytedance.topgo.utils;

import com.google.gson.JsonSyntaxException;

import unnamed.JsonLiteral;
import unnamed.JsonValue;
import unnamed.JsonValueAdapter;
import unnamed.JsonValueConverter;

public class LongDefault0Adapter implements JsonValueAdapter, JsonValueConverter {
    @Override
    public final Object fromJson(JsonValue json) {
        try {
            String d = json.asString();
            // Empty and "null" values are read as 0.
            if (d.equals("") || d.equals("null")) {
                return 0L;
            }
        } catch (Exception e) {
        }

        try {
            return Long.valueOf(json.asLong());
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public final JsonLiteral toJson(Object obj) {
        Long l = (Long) obj;
        return new JsonLiteral(l);
    }
}
