/*
 * Persists one MRGSAuthInfo per provider as an encoded file in the auth directory. save marshals
 * the info to bytes and encodes them with the key string, load reverses both steps, and clear
 * deletes the file. The two factories differ only in the file name, so Amazon and MyGames data
 * never share a file.
 */
package ru.pelraro.mrgservice;

import androidx.annotation.NonNull;

import java.io.File;

import ru.pelraro.mrgservice.authentication.MRGSAuthInfo;
import ru.pelraro.mrgservice.utils.MRGSParcelableUtil;
import ru.pelraro.mrgservice.utils.optional.Optional;

public class AuthInfoStorage {

    private static final String AMAZON     = "amzn.dat";
    private static final String MYGAMES    = "mygames.dat";

    public static AuthInfoStorage createAmazonStorage(String encryptString) {
        return new AuthInfoStorage(encryptString, AMAZON);
    }

    public static AuthInfoStorage createMyGamesStorage(String encryptString) {
        return new AuthInfoStorage(encryptString, MYGAMES);
    }

    private final String encryptString;
    private final String fileName;

    private AuthInfoStorage(String encryptString, String fileName) {
        this.encryptString = encryptString;
        this.fileName = fileName;
    }

    /**
     * Resolved on each call, so the path follows whatever MRGSFileManager reports at that moment.
     */
    private File getTokenFile() {
        File dir = new File(MRGSFileManager.getAuthPath());
        return new File(dir, fileName);
    }

    public void clear() {
        getTokenFile().delete();
    }

    @NonNull
    public Optional<MRGSAuthInfo> load() {
        // Returns empty, never null, in three cases: readFile gives null, decoding gives null, or
        // unmarshalling throws; only the last two are logged.
        byte[] fileContent = MRGSFileManager.readFile(getTokenFile());
        if (fileContent == null) {
            return Optional.empty();
        }
        byte[] decodedContent = MRGS.decode(fileContent, encryptString.getBytes(), false);
        if (decodedContent == null) {
            MRGSLog.error("TokenStorage can not decode token");
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(MRGSParcelableUtil.unmarshall(decodedContent, MRGSAuthInfo.CREATOR));
        } catch (Exception e) {
            MRGSLog.error(e);
            return Optional.empty();
        }
    }

    /**
     * Overwrites any earlier file for this provider; load must use the same key bytes to read it
     * back.
     */
    public void save(MRGSAuthInfo info) {
        MRGSFileManager.writeFile(
                MRGS.encode(MRGSParcelableUtil.marshall(info), encryptString.getBytes()),
                getTokenFile()
        );
    }
}
