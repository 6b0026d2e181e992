/*
 * Builds a read-only user profile from a profile map, defaulting every field to an empty string so
 * the getters never return null. A null map or an empty profile_fields map leaves all fields
 * except possibly the id empty. The full name is formed only when both names are present, and
 * one-letter gender codes are expanded to words.
 */
package ru.pelraro.mrgservice.mygames;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class MyGamesUser {
    private static final String USER_ID_KEY = "user_id";
    private static final String PROFILE_FIELDS_KEY = "profile_fields";
    private static final String NICKNAME_KEY = "nickname";
    private static final String FIRST_NAME_KEY = "first_name";
    private static final String LAST_NAME_KEY = "last_name";
    private static final String BIRTHDAY_KEY = "birthday";
    private static final String GENDER_KEY = "gender";

    private String id = "";
    private String nickname = "";
    private String firstName = "";
    private String lastName = "";
    private String fullName = "";
    private String birthday = "";
    private String gender = "";

    /**
     * Private so instances come only from the from factory.
     */
    private MyGamesUser() {

    }

    @NonNull public String getBirthday() {
        return birthday;
    }

    @NonNull public String getFirstName() {
        return firstName;
    }

    @NonNull public String getFullName() {
        return fullName;
    }

    @NonNull public String getGender() {
        return gender;
    }

    @NonNull public String getId() {
        return id;
    }

    @NonNull public String getLastName() {
        return lastName;
    }

    @NonNull public String getNickname() {
        return nickname;
    }

    public static MyGamesUser from(@Nullable MRGSMap profileJson) {
        final MyGamesUser myGamesUser = new MyGamesUser();
        if (profileJson != null) {
            // String.valueOf turns a numeric user_id into text; the map lookup is given "" as its
            // default.
            myGamesUser.id = String.valueOf(profileJson.get(USER_ID_KEY, ""));
            final MRGSMap fields = (MRGSMap) profileJson.get(PROFILE_FIELDS_KEY, new MRGSMap());
            if (!fields.isEmpty()) {
                myGamesUser.nickname = (String) fields.get(NICKNAME_KEY, "");
                myGamesUser.firstName = (String) fields.get(FIRST_NAME_KEY, "");
                myGamesUser.lastName = (String) fields.get(LAST_NAME_KEY, "");
                // For first "Ann" and last "Lee", the full name is "Ann Lee". If either name is
                // empty, the full name stays "".
                if (MRGSStringUtils.isNotEmpty(myGamesUser.firstName) && MRGSStringUtils.isNotEmpty(myGamesUser.lastName)) {
                    myGamesUser.fullName = myGamesUser.firstName + " " + myGamesUser.lastName;
                }
                myGamesUser.birthday = (String) fields.get(BIRTHDAY_KEY, "");
                myGamesUser.gender = (String) fields.get(GENDER_KEY, "");
                // "m" is "male", "f" "female" and "u" "unknown"; no gender stays empty.
                if (myGamesUser.gender.equals("m")) {
                    myGamesUser.gender = "male";
                } else if (myGamesUser.gender.equals("u")) {
                    myGamesUser.gender = "unknown";
                } else if (myGamesUser.gender.equals("f")) {
                    myGamesUser.gender = "female";
                }
            }
        }
        return myGamesUser;
    }
}
