/*
 * Realm library module that includes every RealmObject class of this library.
 */
package com.dalrirex.lib.alertmessages.realm.modules;

import io.realm.annotations.RealmModule;

@RealmModule(library = true, allClasses = true)
public class AlertMessageModule {
}
