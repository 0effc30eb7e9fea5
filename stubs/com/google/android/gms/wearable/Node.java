// Stand-in for Google Play services' wearable Node: a device on the data layer, named by its id.
package com.google.android.gms.wearable;

public final class Node {
    private final String id;
    private final String displayName;

    Node(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return "Node{" + displayName + ", id=" + id + "}";
    }
}
