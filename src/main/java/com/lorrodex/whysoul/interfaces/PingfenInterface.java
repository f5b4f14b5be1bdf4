/*
 * Callback that passes one int number to a UI update.
 */
package com.lorrodex.whysoul.interfaces;

public interface PingfenInterface {
    public void updateUi(int index);
}
