// Stand-in for the Dropbox Core SDK's HttpRequestor: the type of the requestor a DbxRequestConfig holds.
package com.dropbox.core.http;

public abstract class HttpRequestor {
}
