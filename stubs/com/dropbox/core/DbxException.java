// Stand-in for the Dropbox Core SDK's DbxException (the error every stand-in Dropbox call throws).
package com.dropbox.core;

public class DbxException extends Exception {
    public DbxException(String message) {
        super(message);
    }
}
