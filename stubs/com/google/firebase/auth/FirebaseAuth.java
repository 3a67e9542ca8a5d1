/*
 * Stand-in for Firebase Auth (a sign-in service, not rebuilt): signing in with an email and a
 * password of at least six characters succeeds with a user named after the email; there is no
 * account store behind it.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (email == null || !email.contains("@") || password == null || password.length() < 6) {
            return new Task<AuthResult>(null, new IllegalArgumentException("The email or password is invalid."));
        }
        final FirebaseUser user = new FirebaseUser(UUID.nameUUIDFromBytes(email.getBytes()).toString(), email,
                email.substring(0, email.indexOf('@')));
        return new Task<AuthResult>(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        }, null);
    }

    public void signOut() {
        // no session is kept, so there is nothing to end
    }
}
