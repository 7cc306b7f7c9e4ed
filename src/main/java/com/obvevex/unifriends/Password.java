package com.obvevex.unifriends;

/**
 * A password, and once hashed by Security, its hash and the salt used.
 */
public class Password {
    String password;
    String encryptedPassword;
    String salt;

    public Password(String password) {
        this.password = password;
    }

    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    public String getSalt() {
        return salt;
    }
}
