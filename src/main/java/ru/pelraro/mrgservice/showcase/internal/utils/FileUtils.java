package ru.pelraro.mrgservice.showcase.internal.utils;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.io.File;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class FileUtils {

    /**
     * Deletes the directory with all it holds; a missing one is left as it is.
     */
    public static void deleteDirectory(@NonNull File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        directory.delete();
    }
}
