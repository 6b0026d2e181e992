// Stand-in for Login with Amazon's AuthCancellation (…api.authorization), not served: the user
// turned the sign-in down.
package com.amazon.identity.auth.device.api.authorization;

public class AuthCancellation {
}
