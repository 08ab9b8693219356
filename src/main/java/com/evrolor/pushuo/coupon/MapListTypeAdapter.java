/*
 * Gson adapter that reads any JSON value into plain Java objects, recursing into containers.
 * Arrays become ArrayList and objects become insertion-ordered LinkedTreeMap. Strings, booleans
 * and null map directly, and numbers become Long or Double. Writing is handed to Gson's built-in
 * Object adapter.
 */
package com.evrolor.pushuo.coupon;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MapListTypeAdapter extends TypeAdapter<Object> {
    /**
     * Built once per adapter instance from a default Gson, and used only by write.
     */
    private final TypeAdapter<Object> objectAdapter = new Gson().getAdapter(Object.class);

    @SuppressWarnings("unchecked")
    @Override
    public Object read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        switch (token) {
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                in.beginArray();
                while (in.hasNext()) {
                    // Each element is read by calling read again, so nested arrays and objects
                    // keep their structure.
                    list.add(read(in));
                }
                in.endArray();
                return list;

            case BEGIN_OBJECT:
                Map<String, Object> map = new LinkedTreeMap<>();
                in.beginObject();
                while (in.hasNext()) {
                    map.put(in.nextName(), read(in));
                }
                in.endObject();
                return map;

            case STRING:
                return in.nextString();

            // A number containing a dot becomes Double and any other becomes Long: "3" gives 3L
            // and "3.5" gives 3.5. Text without a dot, such as "1e3", goes to Long.parseLong,
            // which throws NumberFormatException.
            case NUMBER:
                String s = in.nextString();
                if (s.indexOf('.') != -1) {
                    double d = Double.parseDouble(s);
                    return d;
                } else {
                    long l = Long.parseLong(s);
                    return l;
                }

            case BOOLEAN:
                return in.nextBoolean();

            case NULL:
                in.nextNull();
                return null;

            // Any remaining token, such as END_ARRAY, NAME or END_DOCUMENT, cannot start a value.
            default:
                throw new IllegalStateException();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        objectAdapter.write(out, value);
    }
}
