// Stand-in for com.google.android.gms.tasks.Task of Google Play services tasks (play-services-tasks), used by the
// stand-ins of Firebase, Play services location, Places, ML Kit and Play Core. A Task is completed once, through
// TaskCompletionSource (or Tasks.forResult/forException). Listeners given an Executor run on it; listeners without
// one are posted to the main looper, as with the real library (under Robolectric: idle the main looper). A listener
// added after completion is called too.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class Task<TResult> {
    private static final Executor MAIN = r -> new Handler(Looper.getMainLooper()).post(r);

    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {}

    public synchronized boolean isComplete() { return complete; }

    public synchronized boolean isSuccessful() { return complete && exception == null; }

    public synchronized Exception getException() { return exception; }

    public synchronized TResult getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(MAIN, listener);
    }

    public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        return whenComplete(executor, () -> { if (exception == null) listener.onSuccess(result); });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(MAIN, listener);
    }

    public Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return whenComplete(executor, () -> { if (exception != null) listener.onFailure(exception); });
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return whenComplete(MAIN, () -> listener.onComplete(this));
    }

    /** When this task succeeds, runs continuation on executor and completes the returned task like the task it gives. */
    public <TContinuationResult> Task<TContinuationResult> onSuccessTask(
            Executor executor, SuccessContinuation<? super TResult, TContinuationResult> continuation) {
        TaskCompletionSource<TContinuationResult> next = new TaskCompletionSource<>();
        whenComplete(executor, () -> {
            if (exception != null) { next.setException(exception); return; }
            try {
                Task<TContinuationResult> t = continuation.then(result);
                if (t == null) { next.setException(new NullPointerException("Continuation returned null")); return; }
                t.whenComplete(Runnable::run, () -> {
                    if (t.exception != null) next.setException(t.exception); else next.setResult(t.result);
                });
            } catch (Exception e) {
                next.setException(e);
            }
        });
        return next.getTask();
    }

    private Task<TResult> whenComplete(Executor executor, Runnable action) {
        Runnable run = () -> executor.execute(action);
        synchronized (this) {
            if (!complete) { pending.add(run); return this; }
        }
        run.run();
        return this;
    }

    void complete(TResult result, Exception exception) {
        List<Runnable> toRun;
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            this.complete = true;
            this.result = result;
            this.exception = exception;
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : toRun) r.run();
    }
}
