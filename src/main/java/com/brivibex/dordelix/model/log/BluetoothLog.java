/*
 * Holds a list of log lines; it starts as an empty mutable list, and setLog can replace it.
 */
package com.brivibex.dordelix.model.log;

import java.util.ArrayList;
import java.util.List;

public class BluetoothLog {
    private List<String> log = new ArrayList<>();
    
    public List<String> getLog() {
        return log;
    }
    
    public void setLog(List<String> log) {
        this.log = log;
    }
}
