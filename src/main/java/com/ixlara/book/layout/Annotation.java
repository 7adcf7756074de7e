/*
 * Holds one note attached to laid-out text: a label, description, link and a list of string tags;
 * fields are public and also reachable through setters and getters.
 */
package com.ixlara.book.layout;

import java.util.ArrayList;
import java.util.List;

public class Annotation {
    public String label = null;
    public String description = null;
    public String link = null;

    public List tags = new ArrayList();

    public String getDescription() {
        return this.description;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLink() {
        return this.link;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the live list, so callers that add to it change this annotation's tags.
     */
    public List getTags() {
        return this.tags;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Duplicates are kept, and tags stay in the order they were added.
     */
    public void addTag(String tag) {
        this.tags.add(tag);
    }
}
