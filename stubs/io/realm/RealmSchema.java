// Stand-in for the Realm database library (not served here: its real library needs Android
// native code). The stand-in's schema is the model classes themselves; nothing here to edit.
package io.realm;

public class RealmSchema {
}
