// Stand-in for Firebase App Indexing's FirebaseUserActions: keeps the actions started and not
// yet ended (nothing is sent anywhere).
package com.google.firebase.appindexing;

import java.util.HashSet;
import java.util.Set;

public final class FirebaseUserActions {
    private static FirebaseUserActions instance;
    private final Set<Action> started = new HashSet<>();

    private FirebaseUserActions() {
    }

    public static synchronized FirebaseUserActions getInstance() {
        if (instance == null) instance = new FirebaseUserActions();
        return instance;
    }

    /** False when the action was already started. */
    public synchronized boolean start(Action action) {
        return started.add(action);
    }

    /** False when the action was not started. */
    public synchronized boolean end(Action action) {
        return started.remove(action);
    }
}
