// Stand-in for the Realm database library (not served here: its real library needs Android
// native code). Called by Realm.getInstance when a store was kept at a lower schema version.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
