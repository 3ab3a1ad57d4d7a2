// Stand-in for google-api-client's GoogleIdTokenVerifier: Google's signing keys cannot be had
// here, so a token is accepted when it parses, comes from the expected issuer and has not
// expired; otherwise verify returns null.
package com.google.api.client.googleapis.auth.oauth2;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

import java.util.Collection;

public class GoogleIdTokenVerifier {
    private final JsonFactory mJsonFactory;
    private final String mIssuer;

    private GoogleIdTokenVerifier(Builder builder) {
        mJsonFactory = builder.mJsonFactory;
        mIssuer = builder.mIssuer;
    }

    public GoogleIdToken verify(String idTokenString) {
        try {
            GoogleIdToken token = GoogleIdToken.parse(mJsonFactory, idTokenString);
            GoogleIdToken.Payload payload = token.getPayload();
            Long expires = payload.getExpirationTimeSeconds();
            boolean issuerOk = mIssuer == null || mIssuer.equals(payload.getIssuer());
            // No clock skew is allowed here; the library tolerates five minutes by default.
            boolean inTime = expires != null && expires * 1000 > System.currentTimeMillis();
            return issuerOk && inTime ? token : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static class Builder {
        private final JsonFactory mJsonFactory;
        private String mIssuer;

        public Builder(GooglePublicKeysManager publicKeys) {
            mJsonFactory = publicKeys.getJsonFactory();
        }

        public Builder(HttpTransport transport, JsonFactory jsonFactory) {
            mJsonFactory = jsonFactory;
        }

        /**
         * Ignored in this stub, unlike the library, which rejects tokens whose audience is not
         * listed.
         */
        public Builder setAudience(Collection<String> audience) {
            return this;
        }

        public Builder setIssuer(String issuer) {
            mIssuer = issuer;
            return this;
        }

        public GoogleIdTokenVerifier build() {
            return new GoogleIdTokenVerifier(this);
        }
    }
}
