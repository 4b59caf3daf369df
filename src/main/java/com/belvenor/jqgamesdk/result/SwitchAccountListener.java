/*
 * Single-method callback, onLogout, with no arguments.
 */
package com.belvenor.jqgamesdk.result;

public interface SwitchAccountListener {
    void onLogout();
}
