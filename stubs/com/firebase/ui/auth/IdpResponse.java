// Stand-in for FirebaseUI Auth's IdpResponse: reads a sign-in result intent. A result carrying an
// "email" extra (and optionally "displayName") and no "error" extra signs that user in to
// FirebaseAuth; an "error" extra becomes getError(). No result intent gives null.
package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class IdpResponse {

    private final Exception error;

    private IdpResponse(Exception error) {
        this.error = error;
    }

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null) {
            return null;
        }
        String error = resultIntent.getStringExtra("error");
        String email = resultIntent.getStringExtra("email");
        if (error == null && email != null) {
            FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser(email, resultIntent.getStringExtra("displayName")));
        }
        return new IdpResponse(error == null ? null : new Exception(error));
    }

    public Exception getError() {
        return error;
    }
}
