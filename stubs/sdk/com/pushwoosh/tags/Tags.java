// Stand-in for the Pushwoosh SDK, which no registry serves: only the members this app calls.
package com.pushwoosh.tags;

public final class Tags {
    private Tags() {
    }

    public static TagsBundle stringTag(String key, String value) {
        return new TagsBundle(key, value);
    }
}
