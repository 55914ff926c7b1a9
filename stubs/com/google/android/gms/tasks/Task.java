// Stand-in for Google Play services Tasks: the outcome of an asynchronous call. Every task here is
// already complete when it is handed out, so listeners run at once.
package com.google.android.gms.tasks;

public final class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public TResult getResult() {
        return result;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
