/*
 * Bundles a user name, a password and a server prefix index in public mutable fields, all set by
 * the constructor.
 */
package com.zendeto.androidlelibrary.config;

public class HarborCredentials {
    public String Username;
    public String Password;
    public int Prefix_Index = 0;

    public HarborCredentials(String _username, String _password, int _prefix_index) {
        this.Username = _username;
        this.Password = _password;
        this.Prefix_Index = _prefix_index;
    }
}
