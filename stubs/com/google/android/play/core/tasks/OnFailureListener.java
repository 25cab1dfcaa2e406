package com.google.android.play.core.tasks;

/** Stand-in for Play's in-app update library: the Play Store is not rebuilt here. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
