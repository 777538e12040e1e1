// Stand-in for com.google.firebase.firestore.util.Executors (an internal class of Cloud Firestore that the code uses).
// The in-memory store has no I/O to wait for, so its "background" executor runs each task at once on the calling
// thread: results and snapshots given this executor arrive synchronously.
package com.google.firebase.firestore.util;

import java.util.concurrent.Executor;

public final class Executors {
    public static final Executor BACKGROUND_EXECUTOR = Runnable::run;

    private Executors() {}
}
