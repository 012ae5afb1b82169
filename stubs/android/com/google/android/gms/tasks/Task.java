/*
 * Stand-in for Google Play services' Task: a result that is finished at once or, made with no
 * result, later by complete(). Listeners run on the main thread after the call that added them
 * has returned, or once the task is finished, as Play services does.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class Task<T> {
    private final List<OnCompleteListener<T>> waiting = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    /** A task still running; complete() finishes it. */
    public Task() {
    }

    public Task(T result, Exception exception) {
        complete(result, exception);
    }

    /** Finishes the task and hands it to the listeners waiting for it. */
    public void complete(T result, Exception exception) {
        List<OnCompleteListener<T>> listeners;
        synchronized (this) {
            this.result = result;
            this.exception = exception;
            complete = true;
            listeners = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (OnCompleteListener<T> listener : listeners) {
            post(listener);
        }
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /**
     * Returns the stored value even before completion or after a failure, whereas Play services'
     * getResult throws in both cases.
     */
    public synchronized T getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        synchronized (this) {
            if (!complete) {
                waiting.add(listener);
                return this;
            }
        }
        post(listener);
        return this;
    }

    private void post(final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }
}
