// Stand-in for google-api-client's GoogleIdToken: a parsed Google ID token (a JSON web token),
// built on google-http-client's JsonWebSignature.
package com.google.api.client.googleapis.auth.oauth2;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.webtoken.JsonWebSignature;
import com.google.api.client.json.webtoken.JsonWebToken;

import java.io.IOException;

public class GoogleIdToken extends JsonWebSignature {

    public GoogleIdToken(Header header, Payload payload, byte[] signatureBytes, byte[] signedContentBytes) {
        super(header, payload, signatureBytes, signedContentBytes);
    }

    public static GoogleIdToken parse(JsonFactory jsonFactory, String idTokenString) throws IOException {
        JsonWebSignature jws = JsonWebSignature.parser(jsonFactory).setPayloadClass(Payload.class).parse(idTokenString);
        return new GoogleIdToken(jws.getHeader(), (Payload) jws.getPayload(), jws.getSignatureBytes(),
                jws.getSignedContentBytes());
    }

    @Override
    public Payload getPayload() {
        return (Payload) super.getPayload();
    }

    /**
     * Declares none of the library's typed claim getters such as getEmail, so other claims are
     * read through the inherited generic accessors.
     */
    public static class Payload extends JsonWebToken.Payload {
    }
}
