/*
 * Gson adapter that reads int fields leniently: an empty or "null" string becomes 0, and anything
 * else is parsed as an int. Integers are written back as JSON numbers.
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

public class IntegerDefault0Adapter implements JsonDeserializer<Object>, JsonSerializer<Object> {
    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            String text = json.getAsString();
            Integer zero = 0;
            // Empty and "null" values are read as 0.
            if (text.equals("") || text.equals("null")) {
                return zero;
            }
        } catch (Exception e) {
        }

        // A JSON number is truncated, so 3.7 becomes 3. A string must parse as a whole int, so
        // "3.7" or "abc" ends in JsonSyntaxException.
        try {
            return json.getAsInt();
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public final JsonPrimitive serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        Integer num = (Integer) src;
        return new JsonPrimitive(num);
    }
}
