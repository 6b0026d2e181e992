package ru.pelraro.mrgservice;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The service's folders in the game's files and reading and writing whole files there.
 */
public final class MRGSFileManager {
    private MRGSFileManager() {
    }

    /**
     * The service's own folder, ending with "/".
     */
    public static String getWritableAppPath() {
        return folder("mrgservice");
    }

    /**
     * The folder of the stored sign-in data.
     */
    public static String getAuthPath() {
        return folder("mrgservice/auth");
    }

    /**
     * The folder of the data kept for other games of the maker, ending with "/".
     */
    public static String getPastboardPath() {
        return folder("mrgservice/pasteboard");
    }

    private static String folder(String name) {
        File dir = new File(MRGService.getAppContext().getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /**
     * The file's content, or null when it is absent or can not be read.
     */
    @Nullable
    public static byte[] readFile(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            MRGSLog.error("MRGSFileManager can not read " + file, e);
            return null;
        }
    }

    @Nullable
    public static byte[] readFile(String path) {
        return readFile(new File(path));
    }

    public static void writeFile(byte[] data, File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            Files.write(file.toPath(), data);
        } catch (IOException e) {
            MRGSLog.error("MRGSFileManager can not write " + file, e);
        }
    }

    public static void writeFile(byte[] data, String path) {
        writeFile(data, new File(path));
    }
}
