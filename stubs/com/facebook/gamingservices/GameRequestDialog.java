// Stand-in for the Facebook SDK's GameRequestDialog (com.facebook.gamingservices), which is not
// served: in the cloud the host shows the dialog, asked with a POST of cloud/game_request (see
// GraphRequest). Its reply names the request ("request_id") and the recipients ("to"); a reply
// without a request id is a cancel.
package com.facebook.gamingservices;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {

    public GameRequestDialog(Activity activity) {
    }

    @Override
    public void show(GameRequestContent content) {
        Bundle params = new Bundle();
        params.putString("message", content.getMessage());
        params.putString("to", content.getTo());
        params.putString("action_type", String.valueOf(content.getActionType()));
        params.putString("filters", String.valueOf(content.getFilters()));
        params.putString("suggestions", String.valueOf(content.getSuggestions()));
        new GraphRequest(null, "cloud/game_request", params, HttpMethod.POST, response -> {
            JSONObject reply = response.getJSONObject();
            if (callback == null) {
                return;
            }
            if (response.getError() != null) {
                callback.onError(new FacebookException(response.getError().getErrorMessage()));
            } else if (!reply.has("request_id")) {
                callback.onCancel();
            } else {
                callback.onSuccess(new Result(reply.optJSONArray("to")));
            }
        }).executeAsync();
    }

    public static final class Result {
        private final List<String> recipients = new ArrayList<>();

        Result(JSONArray to) {
            for (int i = 0; to != null && i < to.length(); i++) {
                recipients.add(to.optString(i));
            }
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
