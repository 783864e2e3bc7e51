// Stand-in for the Facebook SDK's LoginResult: what a sign-in gives back.
package com.facebook.login;

public final class LoginResult {
    LoginResult() { }
}
