/*
 * Holds one notification's text, icon, type, param and first time as a Java object that travels
 * two ways. toJson and fromJson convert only the eight plain fields, while serialize writes the
 * whole object to bytes with Java serialization.
 */
package com.zalrivex.wordpopy.wordnotify;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One local notification requested from Unity. The cache keeps it as JSON; the alarm intent
 * carries it serialized.
 */
public class NotifyModel implements Serializable {
    public enum NotifyType {
        answer, normal
    }

    public int id;
    public String title;
    public String subText;
    public String content;
    public String icon;
    public String type;
    public String param;
    public long firstTime;
    /**
     * activityClass and times are not in the JSON, so a model rebuilt by fromJson has a null
     * activityClass and an empty times list.
     */
    public Class activityClass;
    public List<Long> times = new ArrayList<>();

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("title", title);
            json.put("subText", subText);
            // JSONObject.put with a null value removes the key, so a null field is left out of the
            // JSON.
            json.put("content", content);
            json.put("icon", icon);
            json.put("type", type);
            json.put("param", param);
            json.put("firstTime", firstTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static NotifyModel fromJson(JSONObject json) {
        NotifyModel model = new NotifyModel();
        // A missing id or firstTime reads back as 0.
        model.id = json.optInt("id");
        // The null fallback keeps a missing string field null rather than turning it into an empty
        // string, matching what toJson left out.
        model.title = json.optString("title", null);
        model.subText = json.optString("subText", null);
        model.content = json.optString("content", null);
        model.icon = json.optString("icon", null);
        model.type = json.optString("type", null);
        model.param = json.optString("param", null);
        model.firstTime = json.optLong("firstTime");
        return model;
    }

    public static Serializable serialize(NotifyModel model) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes and flushes the stream before toByteArray, so the returned
        // bytes hold the whole object; a byte array is itself Serializable, which is why it fits
        // the return type.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(model);
        }
        return bytes.toByteArray();
    }
}
