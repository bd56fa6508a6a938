package com.tellelia.apps.activio.model;

/**
 * A list value shown as an on/off switch. The type tells which setting it is.
 */
public class SwitchItem implements Item {

    private final boolean state;
    private final int type;

    public SwitchItem(boolean state, int type) {
        this.state = state;
        this.type = type;
    }

    public boolean getState() {
        return state;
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
        return false;
    }
}
