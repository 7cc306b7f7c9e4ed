package com.obvevex.unifriends.user;

/**
 * Holds the user settings that are sent to the server.
 *
 */
public class UserSettingsClassToServer {

    public String displayName;

    public boolean displayClasses;

    public boolean canDownloadFull;

    /**
     * The fields are public and are set directly after construction.
     */
    public UserSettingsClassToServer() {
    }
}
