// Stand-in for google-api-client's GooglePublicKeysManager: Google's public keys cannot be
// fetched here, so it only carries the JSON factory for the stand-in verifier.
package com.google.api.client.googleapis.auth.oauth2;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

public class GooglePublicKeysManager {
    private final JsonFactory mJsonFactory;

    public GooglePublicKeysManager(HttpTransport transport, JsonFactory jsonFactory) {
        mJsonFactory = jsonFactory;
    }

    public JsonFactory getJsonFactory() {
        return mJsonFactory;
    }
}
