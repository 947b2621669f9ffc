// Stand-in for the LINE SDK: not the real SDK; only what the sign-in SDK calls.
package com.linecorp.linesdk;

public class Scope {
    public static final Scope PROFILE = new Scope();

    private Scope() {
    }
}
