// Small in-memory stand-in for Realm's API (Realm's native library cannot run on a desktop JVM),
// with only the members this app calls.
package io.realm;

import java.util.ArrayList;

/** A list field of a model: a plain list, copied element by element when stored or detached. */
public class RealmList<E> extends ArrayList<E> {

    private static final long serialVersionUID = 1L;

    public RealmList() {
        super();
    }
}
