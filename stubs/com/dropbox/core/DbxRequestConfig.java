// Stand-in for the Dropbox Core SDK's DbxRequestConfig and its Builder: holds the client identifier and requestor.
package com.dropbox.core;

import com.dropbox.core.http.HttpRequestor;

public class DbxRequestConfig {
    private final String clientIdentifier;
    private final HttpRequestor httpRequestor;

    private DbxRequestConfig(String clientIdentifier, HttpRequestor httpRequestor) {
        this.clientIdentifier = clientIdentifier;
        this.httpRequestor = httpRequestor;
    }

    public static Builder newBuilder(String clientIdentifier) {
        return new Builder(clientIdentifier);
    }

    public static final class Builder {
        private final String clientIdentifier;
        private HttpRequestor httpRequestor;

        private Builder(String clientIdentifier) {
            this.clientIdentifier = clientIdentifier;
        }

        public Builder withHttpRequestor(HttpRequestor httpRequestor) {
            this.httpRequestor = httpRequestor;
            return this;
        }

        /**
         * The requestor stays null unless withHttpRequestor was called, whereas the SDK's builder
         * falls back to its standard requestor.
         */
        public DbxRequestConfig build() {
            return new DbxRequestConfig(clientIdentifier, httpRequestor);
        }
    }
}
