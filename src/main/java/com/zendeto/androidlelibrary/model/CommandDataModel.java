package com.zendeto.androidlelibrary.model;

import com.zendeto.androidlelibrary.config.Commands;

/**
 * One decoded reply to a device command: the command, its id, a title and the decoded data text,
 * and a status (1 = success).
 */
public class CommandDataModel {

    public Commands Command;
    public int CommandId;
    public String Title;
    public String Data;
    public int StatusId;
}
