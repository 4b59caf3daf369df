/*
 * Single-method callback, with no arguments, for the exit event.
 */
package com.belvenor.jqgamesdk.result;

public interface OnExitListener {
    void onExit();
}
