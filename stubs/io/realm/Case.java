// Stand-in for the Realm database library (not served here: its real library needs Android
// native code). Letter case handling of string queries.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
