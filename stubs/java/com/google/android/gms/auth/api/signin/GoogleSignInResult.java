// Stand-in for Google Play Services (play-services-auth): the outcome of a sign-in.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class GoogleSignInResult implements Result {
    /** Play Services' status code for a sign-in that found no account. */
    public static final int SIGN_IN_REQUIRED = 4;

    private final GoogleSignInAccount mAccount;
    private final Status mStatus;

    public GoogleSignInResult(GoogleSignInAccount account) {
        mAccount = account;
        mStatus = new Status(account != null ? 0 : SIGN_IN_REQUIRED);
    }

    public boolean isSuccess() {
        return mStatus.isSuccess();
    }

    public GoogleSignInAccount getSignInAccount() {
        return mAccount;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }
}
