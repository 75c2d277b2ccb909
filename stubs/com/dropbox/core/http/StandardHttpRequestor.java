// Stand-in for the Dropbox Core SDK's StandardHttpRequestor; the stand-in client sends nothing over the network.
package com.dropbox.core.http;

public class StandardHttpRequestor extends HttpRequestor {
    public static final StandardHttpRequestor INSTANCE = new StandardHttpRequestor();
}
