package com.zendeto.androidlelibrary.model;

import com.zendeto.androidlelibrary.config.Commands;

/**
 * One row of a command's answer as the command parsers report it: the command, its status
 * (1 = success, 0 = failure) and a title/value pair.
 */
public class CommandDataModel {
    public Commands Command;
    public int CommandId;
    public int StatusId;
    public String Title;
    public String Data;
}
