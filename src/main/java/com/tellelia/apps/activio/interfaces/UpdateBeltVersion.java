/*
 * Passes a belt version string to its single method, onBeltVesionUpdate.
 */
package com.tellelia.apps.activio.interfaces;

public interface UpdateBeltVersion {
    public void onBeltVesionUpdate(String beltVersion);
}
