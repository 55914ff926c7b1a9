// Stand-in for Firebase Remote Config: no config service can be reached here, so a fetch completes
// at once and activates nothing new; the app keeps its defaults.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

public final class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** The task's result tells whether fetched values were activated. */
    public Task<Boolean> fetchAndActivate() {
        return new Task<>(false);
    }
}
