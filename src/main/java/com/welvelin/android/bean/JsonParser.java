/*
 * Gson deserializer that builds a Template.Info by hand and reads only the width key. Every other
 * field keeps the defaults a new Info gets, such as printable true and bindColumnNum -1.
 */
package com.welvelin.android.bean;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * 自定义 Json 解析
 */

public class JsonParser implements JsonDeserializer<Template.Info> {
    @Override
    public Template.Info deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Template.Info info = new Template.Info();
        JsonObject jsonObject = json.getAsJsonObject();
        if (jsonObject.get("width") != null) {
            info.width = jsonObject.get("width").getAsInt();
        }
        return info;
    }
}
