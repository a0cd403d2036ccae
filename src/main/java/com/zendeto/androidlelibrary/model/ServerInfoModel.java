/*
 * Mutable holder for one server choice, read and written through plain getters and setters that
 * apply no checks.
 */
package com.zendeto.androidlelibrary.model;

/**
 * One selectable server: its prefix index, display name and base URL.
 */
public class ServerInfoModel {

    private int id;
    private String name;
    private String url;

    /**
     * Leaves id at 0 and name and url null until the setters run.
     */
    public ServerInfoModel() {
    }

    public ServerInfoModel(int id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
