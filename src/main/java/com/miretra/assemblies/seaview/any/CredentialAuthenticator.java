/*
 * Supplies one fixed user name and password whenever Java's networking layer asks for
 * authentication, for any host or realm.
 */
package com.miretra.assemblies.seaview.any;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * <p>
 * 
 * Class responsible for intercepting authentication requests. Uses auth strings
 * passed into constructor
 * </p>
 * 
 */
public class CredentialAuthenticator extends Authenticator {

    private String userName;

    private String password;

    public CredentialAuthenticator(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // Both strings are kept as passed; a null password throws NullPointerException here when a
        // request arrives, not in the constructor.
        return new PasswordAuthentication(this.userName, this.password
                .toCharArray());
    }
}
