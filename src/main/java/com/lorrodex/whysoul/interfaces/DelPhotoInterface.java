/*
 * Callback that passes one int to a main screen update.
 */
package com.lorrodex.whysoul.interfaces;

public interface DelPhotoInterface {
    public void updateMainUi(int index);
}
