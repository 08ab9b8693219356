// Stand-in for Umeng's TagManager: the device's tags, kept in the app's preferences; each call
// answers with success and the tags it read or left.
package com.umeng.message;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TagManager {
    private final SharedPreferences preferences;

    TagManager(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public interface TCallBack {
        void onMessage(boolean isSuccess, List<String> result);
    }

    /**
     * Every call here answers synchronously on the caller's thread from local preferences; Umeng's
     * TagManager contacts its server and answers later.
     */
    public void getTags(TCallBack callback) {
        callback.onMessage(true, new ArrayList<>(storedTags()));
    }

    public void addTags(TCallBack callback, String... tags) {
        Set<String> stored = storedTags();
        stored.addAll(Arrays.asList(tags));
        store(stored, callback);
    }

    public void deleteTags(TCallBack callback, String... tags) {
        Set<String> stored = storedTags();
        stored.removeAll(Arrays.asList(tags));
        store(stored, callback);
    }

    private Set<String> storedTags() {
        return new TreeSet<>(preferences.getStringSet("tags", Collections.<String>emptySet()));
    }

    private void store(Set<String> tags, TCallBack callback) {
        boolean saved = preferences.edit().putStringSet("tags", tags).commit();
        callback.onMessage(saved, new ArrayList<>(tags));
    }
}
