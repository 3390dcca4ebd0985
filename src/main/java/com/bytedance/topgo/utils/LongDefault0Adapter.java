/*
 * Gson adapter for long fields: an empty or "null" string becomes 0L, and anything else is parsed
 * as a long. Longs are written back as JSON numbers.
 */
package com.bytedance.topgo.utils;

import com.google.gson.JsonSyntaxException;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class LongDefault0Adapter implements JsonDeserializer<Object>, JsonSerializer<Object> {
    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Non-primitive elements throw from getAsString. That error is swallowed so getAsLong
        // decides the outcome.
        try {
            String text = json.getAsString();
            // Empty and "null" values are read as 0.
            if (text.equals("") || text.equals("null")) {
                return 0L;
            }
        } catch (Exception e) {
        }

        // A string such as "42" gives 42L. One that is not a whole number is rethrown as
        // JsonSyntaxException.
        try {
            return Long.valueOf(json.getAsLong());
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public final JsonPrimitive serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        Long number = (Long) src;
        return new JsonPrimitive(number);
    }
}
