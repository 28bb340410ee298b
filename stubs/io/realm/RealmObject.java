// Stand-in for the Realm database library (not served here: its real library needs Android
// native code). Base class of the stored model classes; the stand-in keeps plain objects.
package io.realm;

public abstract class RealmObject {
}
