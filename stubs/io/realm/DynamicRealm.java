// Stand-in for the Realm database library (not served here: its real library needs Android
// native code). The view of a store handed to a RealmMigration.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}
