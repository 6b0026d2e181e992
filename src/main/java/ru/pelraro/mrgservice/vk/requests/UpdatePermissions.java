/*
 * Asks VK through account.getAppPermissions for the permission bitmask the app holds for one user,
 * then converts it into MRGSVkScope names. The names are in the scopeName form that
 * Utility.toVkScopes maps back to VKScope values.
 */
package ru.pelraro.mrgservice.vk.requests;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.VKApiResponseParser;
import com.vk.api.sdk.VKMethodCall;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.exceptions.VKApiIllegalResponseException;
import com.vk.api.sdk.internal.ApiCommand;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mrgservice.vk.data.MRGSVkScope;

/**
 * Retrieves current access permissions
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class UpdatePermissions extends ApiCommand<List<String>> {

    private static final String J_RESPONSE = "response";

    private String userId;

    /**
     * userId is sent unchanged as the user_id argument.
     */
    public UpdatePermissions(@NonNull String userId) {
        this.userId = userId;
    }

    @Override
    protected List<String> onExecute(@NotNull VKApiManager vkApiManager) throws InterruptedException, IOException, VKApiException {
        return vkApiManager.execute(new VKMethodCall.Builder()
                .method("account.getAppPermissions")
                .args("user_id", userId)
                .version(vkApiManager.getConfig().getVersion())
                .build(), new PermissionsParser());
    }

    /**
     * Parser to convert permissions mask into scope names
     */
    private static class PermissionsParser implements VKApiResponseParser<List<String>> {

        /**
         * Scopes are tested in enum declaration order, so the list follows that order. A mask of
         * 0x2002 gives [friends, wall], and bits that match no scope, such as 0x20, are ignored.
         */
        private List<String> convertMaskToPermissions(final int mask) {
            final List<String> permissions = new ArrayList<>();
            for (MRGSVkScope scope : MRGSVkScope.values()) {
                if ((mask & scope.scopeMask) == scope.scopeMask)
                    permissions.add(scope.scopeName);
            }
            return permissions;
        }

        @Override
        public List<String> parse(String response) throws VKApiException {
            try {
                final JSONObject jsonObject = new JSONObject(response);
                return convertMaskToPermissions(jsonObject.getInt(J_RESPONSE));
            } catch (JSONException e) {
                // A reply that is not JSON or has no integer response field is reported as an
                // illegal-response error, unlike the friends parsers, which return empty lists.
                throw new VKApiIllegalResponseException(e);
            }
        }
    }
}
