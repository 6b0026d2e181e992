package ru.pelraro.mrgservice;

/**
 * Codes of the keys the service uses. The arrays are placeholders of the given form.
 */
public final class MRGSDefine {
    public static final int[] PASTEBOARD_ENCRYPT_APPLICATIONS = {0, 0, 0, 0, 0, 0, 0, 0};
    public static final int[] SERVER_ENCRYPT = {0, 0, 0, 0, 0, 0, 0, 0};

    private MRGSDefine() {
    }

    /**
     * The codes as the characters of a string, one character a code.
     */
    public static String show_encript_string(int[] codes) {
        StringBuilder result = new StringBuilder(codes.length);
        for (int code : codes) {
            result.append((char) code);
        }
        return result.toString();
    }
}
