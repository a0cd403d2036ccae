package com.zendeto.androidlelibrary.model;

/**
 * One row of the installation step list: the command text and its status text.
 */
public class InstallationCommandDataModel {

    private String commandText;
    private String commandStatus;

    public String getCommandText() {
        return commandText;
    }

    public void setCommandText(String commandText) {
        this.commandText = commandText;
    }

    public String getCommandStatus() {
        return commandStatus;
    }

    public void setCommandStatus(String commandStatus) {
        this.commandStatus = commandStatus;
    }
}
