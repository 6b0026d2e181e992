/*
 * Reads a stored user record from the auth directory, decodes it with the key string held in
 * encryptString, unmarshals it into a MyGamesUser and exposes only its userId. Every failing step,
 * whether a missing file, a null decode result or an unmarshal error, ends in null rather than an
 * exception.
 */
package ru.pelraro.mrgservice.internal.mygames;

import androidx.annotation.RestrictTo;
import androidx.annotation.Nullable;

import java.io.File;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSDefine;
import ru.pelraro.mrgservice.MRGSFileManager;
import ru.pelraro.mrgservice.utils.MRGSParcelableUtil;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class MyGamesUtils {

    private static final String MYGAMES = "mygames.user.dat";
    private static final String encryptString = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS);

    @Nullable
    private static MyGamesUser load() {
        File path = new File(MRGSFileManager.getAuthPath());
        byte[] data = MRGSFileManager.readFile(new File(path, MYGAMES));
        if (data == null) {
            return null;
        }
        data = MRGS.decode(data, encryptString.getBytes(), false);
        if (data == null) {
            return null;
        }
        try {
            return MRGSParcelableUtil.unmarshall(data, MyGamesUser.CREATOR);
        } catch (Exception ignore) {

        }
        return null;
    }

    /**
     * @return User Id
     */
    @Nullable
    public static String retrieveUserId() {
        // Catches Throwable so that errors raised anywhere in loading, including the file read,
        // also become a null id.
        try {
            MyGamesUser user = load();
            return user != null ? user.userId : null;
        } catch (Throwable e) {
            return null;
        }
    }
}
