// Stand-in for Play services' GoogleSignInOptions (…auth.api.signin), which is not served.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();
}
