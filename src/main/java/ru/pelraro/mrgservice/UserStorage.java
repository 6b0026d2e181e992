/*
 * Load reverses save, which marshals the user to parcel bytes, encodes them with the key's bytes
 * and writes them; clear deletes the file, so the next load finds no user.
 */
package ru.pelraro.mrgservice;

import androidx.annotation.NonNull;

import java.io.File;

import ru.pelraro.mrgservice.utils.MRGSParcelableUtil;
import ru.pelraro.mrgservice.utils.optional.Optional;

/**
 * Stores the signed-in MRGSUser in its own file under the auth path, encoded with the key given at
 * creation, as AuthInfoStorage stores the token.
 */
public class UserStorage {

    private static final String MYGAMES = "mygames.user.dat";

    public static UserStorage createMyGamesStorage(String encryptString) {
        // Each storage made here uses the same file name, so they all read and write one file.
        return new UserStorage(encryptString, MYGAMES);
    }

    private final String encryptString;
    private final File file;

    private UserStorage(String encryptString, String fileName) {
        this.encryptString = encryptString;
        this.file = new File(MRGSFileManager.getAuthPath(), fileName);
    }

    public void clear() {
        file.delete();
    }

    @NonNull
    public Optional<MRGSUser> load() {
        byte[] content = MRGSFileManager.readFile(file);
        // When readFile gives null, decoding is skipped and load returns an empty Optional.
        byte[] decoded = content == null ? null : MRGS.decode(content, encryptString.getBytes(), false);
        try {
            return Optional.ofNullable(decoded == null ? null : MRGSParcelableUtil.unmarshall(decoded, MRGSUser.CREATOR));
        } catch (Exception e) {
            MRGSLog.error(e);
            return Optional.empty();
        }
    }

    public void save(MRGSUser user) {
        MRGSFileManager.writeFile(MRGS.encode(MRGSParcelableUtil.marshall(user), encryptString.getBytes()), file);
    }
}
