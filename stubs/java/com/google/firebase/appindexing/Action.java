// Stand-in for Firebase App Indexing's Action: a user action (type) on a named page (url).
package com.google.firebase.appindexing;

public final class Action {
    private final String type, name, url;

    public Action(String type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Action && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return type + " " + name + " " + url;
    }
}
