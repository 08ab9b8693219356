// Stand-in for Umeng's UMessage: a pushed message, read from its JSON.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {
    public String title;
    public String ticker;
    public String text;
    public String after_open;
    public String url;
    public String activity;
    public String custom;
    public Map<String, String> extra;

    private final JSONObject raw;

    /**
     * Only these fields are read here; Umeng's UMessage also reads others, such as msg_id and
     * display_type.
     */
    public UMessage(JSONObject raw) throws JSONException {
        this.raw = raw;
        title = raw.optString("title", null);
        ticker = raw.optString("ticker", null);
        text = raw.optString("text", null);
        after_open = raw.optString("after_open", null);
        url = raw.optString("url", null);
        activity = raw.optString("activity", null);
        custom = raw.optString("custom", null);
        JSONObject extraJson = raw.optJSONObject("extra");
        if (extraJson != null) {
            extra = new HashMap<>();
            Iterator<String> keys = extraJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extra.put(key, extraJson.getString(key));
            }
        }
    }

    public JSONObject getRaw() {
        return raw;
    }
}
