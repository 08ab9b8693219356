// Stand-in for JD Kepler's message table (the SDK ships it under this short name): the text shown
// for a message key.
package g.c.a.a;

import java.util.HashMap;
import java.util.Map;

public class a {
    private static final a instance = new a();
    private final Map<String, String> messages = new HashMap<>();

    private a() {
        messages.put("kepler_check_net", "网络不可用，请检查网络设置");
    }

    public static a b() {
        return instance;
    }

    /** The text for key, or the key itself when the table has none. */
    public String a(String key) {
        String message = messages.get(key);
        return message != null ? message : key;
    }
}
