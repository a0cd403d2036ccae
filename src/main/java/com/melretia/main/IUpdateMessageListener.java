package com.melreTia.main;

/**
 * Receives the virtual hub status line each time it changes.
 */
public interface IUpdateMessageListener {

    void update(String message);
}
