/* Stand-in for Google Play services' Snapshot: an open cloud save, kept in a file. */
package com.google.android.gms.games.snapshot;

import java.io.File;

public final class Snapshot {
    final File file;
    private final SnapshotContents contents;

    Snapshot(File file, SnapshotContents contents) {
        this.file = file;
        this.contents = contents;
    }

    /** null when the saved bytes could not be read. */
    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
