// Stand-in for the Dropbox Core SDK's DbxUserUsersRequests: the account is named by -Ddropbox.stub.account (default "Dropbox User").
package com.dropbox.core.v2.users;

import com.dropbox.core.DbxException;

public class DbxUserUsersRequests {
    public FullAccount getCurrentAccount() throws DbxException {
        return new FullAccount(new Name(System.getProperty("dropbox.stub.account", "Dropbox User")));
    }
}
