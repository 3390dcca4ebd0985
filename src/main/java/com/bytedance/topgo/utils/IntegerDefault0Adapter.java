package com.bytedance.topgo.utils;

import com.google.gson.JsonSyntaxException;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class IntegerDefault0Adapter implements JsonDeserializer<Object>, JsonSerializer<Object> {
    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            String d = json.getAsString();
            Integer ivalue = 0;
            // Empty and "null" values are read as 0.
            if (d.equals("") || d.equals("null")) {
                return ivalue;
            }
        } catch (Exception e) {
        }

        try {
            return json.getAsInt();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public final JsonPrimitive serialize(Object obj, Type typeOfSrc, JsonSerializationContext context) {
        Integer num = (Integer) obj;
        return new JsonPrimitive(num);
    }
}
