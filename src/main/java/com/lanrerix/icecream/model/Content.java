/*
 * Holds one playlist item as plain strings, set one field at a time with no parsing, so duration
 * stays text such as "45". The field names are the keys of the stored JSON that
 * GetContentActivityTest reads, so renaming a field changes those keys.
 */
package com.lanrerix.icecream.model;

/** One image or video of a playlist, as the player server lists it. */
public class Content {

    private String animationType;
    private String duration;
    private String title;
    private String type;
    private String url;

    public void setAnimationType(String animationType) {
        this.animationType = animationType;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
