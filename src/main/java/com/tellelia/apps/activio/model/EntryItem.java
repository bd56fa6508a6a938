package com.tellelia.apps.activio.model;

/**
 * A list value shown as text, e.g. a settings value. The type tells which setting it is.
 */
public class EntryItem implements Item {

    private String title;
    private final int type;

    public EntryItem(String title, int type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public boolean isEntry() {
        return true;
    }
}
