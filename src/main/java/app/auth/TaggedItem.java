package app.auth;

import java.util.List;

/**
 * A sign-in outcome: the status name, the permissions that were refused, and whether the account
 * is new.
 */
public class TaggedItem {

    private String name;

    private List<String> tags;

    private boolean enabled;

    public TaggedItem(String name, List<String> tags, boolean enabled) {
        this.name = name;
        this.tags = tags;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public List<String> getTags() {
        return tags;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
