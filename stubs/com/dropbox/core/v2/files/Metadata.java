// Stand-in for the Dropbox Core SDK's Metadata: name and lower-case path of an entry in the stand-in Dropbox folder.
package com.dropbox.core.v2.files;

public class Metadata {
    private final String name;
    private final String pathLower;

    public Metadata(String name, String pathLower) {
        this.name = name;
        this.pathLower = pathLower;
    }

    public String getName() {
        return name;
    }

    public String getPathLower() {
        return pathLower;
    }
}
