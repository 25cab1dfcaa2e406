package com.google.android.play.core.install;

/** Stand-in for Play's in-app update library: the Play Store is not rebuilt here. */
public class InstallState {
    private final int installStatus;

    public InstallState(int installStatus) {
        this.installStatus = installStatus;
    }

    public int installStatus() {
        return installStatus;
    }
}
