package com.obvevex.unifriends.utility;

/**
 * A key and value pair as the server sends them through Gson.
 */
public class ServerStringValuePair {
    private String key;
    private String value;

    public ServerStringValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
