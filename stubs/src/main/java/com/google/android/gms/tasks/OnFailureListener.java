// Stand-in for com.google.android.gms.tasks.OnFailureListener of Google Play services tasks (com.google.android.gms:play-services-tasks): a listener of a Task.
package com.google.android.gms.tasks;

public interface OnFailureListener { void onFailure(Exception e); }
