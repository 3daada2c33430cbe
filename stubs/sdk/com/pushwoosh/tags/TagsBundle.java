// Stand-in for the Pushwoosh SDK, which no registry serves: the tag set handed to
// Pushwoosh.setTags.
package com.pushwoosh.tags;

import java.util.HashMap;
import java.util.Map;

public class TagsBundle {
    private final Map<String, Object> mTags = new HashMap<>();

    TagsBundle(String key, Object value) {
        mTags.put(key, value);
    }

    public Map<String, Object> getMap() {
        return new HashMap<>(mTags);
    }
}
