// Stand-in for Google Play Services (play-services-base): a pending result that may be known at
// once (done) or only later, through its callback.
package com.google.android.gms.common.api;

public class OptionalPendingResult<R extends Result> extends PendingResult<R> {
    private final boolean mDone;

    public OptionalPendingResult(R result, boolean done) {
        super(result);
        mDone = done;
    }

    public boolean isDone() {
        return mDone;
    }

    /**
     * This returns the result even when it is not done, whereas Play Services throw then.
     */
    public R get() {
        return mResult;
    }
}
