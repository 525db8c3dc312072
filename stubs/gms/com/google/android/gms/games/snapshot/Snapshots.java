/*
 * Stand-in for Google Play services' Snapshots and the cloud-save server: each account's snapshots
 * are files under the app's files dir, created empty when missing. As Play services, a client
 * needs Games.API and Drive.SCOPE_APPFOLDER to open one. A run that wants conflicts
 * sets `conflicts`.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class Snapshots {
    /** How many more opens (a resolve opens again) meet a save from another device. */
    public static int conflicts;

    public static class OpenSnapshotResult {
        private final Status status;
        private final Snapshot snapshot;
        private final String conflictId;

        OpenSnapshotResult(int status, Snapshot snapshot, String conflictId) {
            this.status = new Status(status);
            this.snapshot = snapshot;
            this.conflictId = conflictId;
        }

        public Status getStatus() {
            return status;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public String getConflictId() {
            return conflictId;
        }
    }

    public static class CommitSnapshotResult {
        private final Status status;

        CommitSnapshotResult(int status) {
            this.status = new Status(status);
        }

        public Status getStatus() {
            return status;
        }
    }

    /** A conflict's id is the snapshot's name. */
    public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name,
            boolean createIfMissing) {
        // createIfMissing is ignored, so a missing file opens as empty bytes, where Play services
        // fails the open when it is false; nor is the name checked, where Play services takes only
        // 1 to 100 letters, digits or -._~ characters, so a name with a slash here reaches a
        // subfolder.
        File file = new File(client.getContext().getFilesDir(), "snapshots/" + client.account(Games.API, Drive.SCOPE_APPFOLDER) + "/" + name);
        OpenSnapshotResult result;
        try {
            byte[] bytes = file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
            Snapshot snapshot = new Snapshot(file, new SnapshotContents(bytes));
            if (conflicts > 0) {
                conflicts--;
                result = new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, snapshot, name);
            } else {
                result = new OpenSnapshotResult(GamesStatusCodes.STATUS_OK, snapshot, null);
            }
        } catch (IOException e) {
            result = new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE,
                    new Snapshot(file, null), null);
        }
        return new PendingResult<OpenSnapshotResult>(result);
    }

    /**
     * The metadata change is ignored, so no description is saved with the snapshot, unlike Play
     * services.
     */
    public synchronized PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client,
            Snapshot snapshot, SnapshotMetadataChange change) {
        int status = GamesStatusCodes.STATUS_OK;
        try {
            snapshot.file.getParentFile().mkdirs();
            Files.write(snapshot.file.toPath(), snapshot.getSnapshotContents().bytes);
        } catch (IOException e) {
            status = GamesStatusCodes.STATUS_INTERNAL_ERROR;
        }
        return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult(status));
    }

    /** Keeps snapshot as the resolved save, then opens it again. */
    public synchronized PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client,
            String conflictId, Snapshot snapshot) {
        commitAndClose(client, snapshot, null);
        return open(client, conflictId, true);
    }
}
