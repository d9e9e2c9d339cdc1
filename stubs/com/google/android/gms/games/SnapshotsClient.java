// Stand-in for Google Play Games' SnapshotsClient: the saved games live in memory; no network.
package com.google.android.gms.games;

import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {

    private final Map<String, byte[]> snapshots = new HashMap<>();

    // null when there is no snapshot of that name
    public byte[] read(String name) {
        return snapshots.get(name);
    }

    public void write(String name, byte[] data) {
        snapshots.put(name, data);
    }
}
