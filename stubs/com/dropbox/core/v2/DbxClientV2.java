// Stand-in for the Dropbox Core SDK's DbxClientV2: the account's Dropbox is the folder -Ddropbox.stub.dir (default <java.io.tmpdir>/dropbox-stub).
package com.dropbox.core.v2;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.users.DbxUserUsersRequests;

import java.io.File;

public class DbxClientV2 {
    private final DbxUserFilesRequests files;
    private final DbxUserUsersRequests users = new DbxUserUsersRequests();

    /**
     * The config and the access token are ignored; every call goes to the local folder, never to
     * the Dropbox API.
     */
    public DbxClientV2(DbxRequestConfig config, String accessToken) {
        File root = new File(System.getProperty("dropbox.stub.dir",
                new File(System.getProperty("java.io.tmpdir"), "dropbox-stub").getPath()));
        files = new DbxUserFilesRequests(root);
    }

    public DbxUserFilesRequests files() {
        return files;
    }

    public DbxUserUsersRequests users() {
        return users;
    }
}
