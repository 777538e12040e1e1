// Stand-in for com.google.android.gms.tasks.OnCompleteListener of Google Play services tasks (com.google.android.gms:play-services-tasks): a listener of a Task.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> { void onComplete(Task<TResult> task); }
