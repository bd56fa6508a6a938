package com.tellelia.apps.activio.model;

/**
 * A list label, e.g. the header of a settings row.
 */
public class SectionItem implements Item {

    private final String title;

    public SectionItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSection() {
        return true;
    }

    @Override
    public boolean isEntry() {
        return false;
    }
}
