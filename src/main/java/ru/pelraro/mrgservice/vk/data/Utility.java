/*
 * Converts between VK SDK objects and this library's auth and user types. A token becomes
 * MRGSAuthInfo, stored scope names become VKScope values, and a VK user JSON object becomes an
 * MRGSUser. RqFriends and RqUsersInfo use the user conversion on each array element.
 */
package ru.pelraro.mrgservice.vk.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKScope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSUser;
import ru.pelraro.mrgservice.authentication.MRGSAuthInfo;
import ru.pelraro.mrgservice.authentication.MRGSAuthenticationNetwork;

/**
 * Collection of commonly using methods
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Utility {

    @NonNull
    public static MRGSAuthInfo toAuthInfo(@NonNull final VKAccessToken userToken) {
        final String accessToken = userToken.getAccessToken();
        final String refreshToken = userToken.getSecret();
        final long expiresAt = userToken.getCreated();
        // The token secret is passed as the refresh token, and the network is VKontakte.
        return new MRGSAuthInfo(MRGSAuthenticationNetwork.MRGSAuthenticationNetworkVKontakte, accessToken, refreshToken, 0L);
    }

    @NonNull
    public static List<VKScope> toVkScopes(@Nullable final List<String> scopes) {
        if (scopes == null || scopes.isEmpty())
            return new ArrayList<>();
        // Map scopes MRGSVkScope to VKScope
        final Map<String, VKScope> scopesMap = new HashMap<>(MRGSVkScope.values().length);
        for (MRGSVkScope scopeEnum : MRGSVkScope.values())
            scopesMap.put(scopeEnum.scopeName, scopeEnum.vkScope);
        // Make list of available scopes
        final List<VKScope> result = new ArrayList<>(scopes.size());
        for (String scope : scopes) {
            final VKScope vkScope = scopesMap.get(scope);
            // Names with no matching MRGSVkScope are dropped silently, so ["wall", "unknown"]
            // yields only VKScope.WALL; duplicate names are kept as duplicates.
            if (vkScope != null)
                result.add(vkScope);
        }
        return result;
    }

    public static MRGSUser vkJsonUserToMRGSUser(JSONObject vkuser) {
        MRGSUser mrgsUser = new MRGSUser(MRGSAuthenticationNetwork.MRGSAuthenticationNetworkVKontakte);
        // A missing id becomes "0".
        mrgsUser.setId(String.valueOf(vkuser.optInt("id", 0)));
        String firstName = vkuser.optString("first_name", "");
        String lastName = vkuser.optString("last_name", "");
        // The full name is the first and last name joined by a space, so when both are missing it
        // is a single space.
        mrgsUser.setName(vkuser.optString("screen_name", ""), firstName + " " + lastName, firstName, lastName, "");
        int sex = vkuser.optInt("sex", 0);
        String gender;
        // VK sex codes map as follows: 0 or a missing field gives an empty string, 1 gives female,
        // and any other value gives male.
        if (sex == 0) {
            gender = "";
        } else {
            gender = sex == 1 ? "female" : "male";
        }
        mrgsUser.setGender(gender);
        mrgsUser.setBirthDate(vkuser.optString("bdate", ""));
        mrgsUser.setAvatar(vkuser.optString("photo_400", ""));
        return mrgsUser;
    }
}
