/*
 * Resolves the SDK's folder inside the app's files directory and deletes a file tree recursively,
 * children before their parent.
 */
package app.dispatcher.storage;

import android.content.Context;

import java.io.File;

/** Finds and deletes the SDK's own folder. */
public class StorageCleaner {
    private final Context context;

    public StorageCleaner(Context context) {
        this.context = context;
    }

    public String getStoragePath() {
        return new File(context.getFilesDir(), "sdk").getAbsolutePath();
    }

    public void deleteDirectory(File file) {
        File[] children = file.listFiles();
        // Null for a plain file or an unreadable directory, so only this file is deleted.
        if (children != null) {
            for (File child : children) deleteDirectory(child);
        }
        file.delete();
    }
}
