// Stand-in for AppsFlyer's invite link generator (not served here): the link is the OneLink template
// URL (its host replaced by the brand domain, when set) with the values and parameters set as its
// query. With no template there is no link.
package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;

import com.appsflyer.CreateOneLinkHttpTask;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkGenerator {
    private final String template;
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private String brandDomain;

    LinkGenerator(String template) {
        this.template = template;
    }

    public LinkGenerator addParameter(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    public LinkGenerator addParameters(Map<String, String> values) {
        parameters.putAll(values);
        return this;
    }

    public LinkGenerator setBaseDeeplink(String value) {
        return addParameter("base_deeplink", value);
    }

    public LinkGenerator setBrandDomain(String value) {
        brandDomain = value;
        return this;
    }

    public LinkGenerator setCampaign(String value) {
        return addParameter("campaign", value);
    }

    public LinkGenerator setChannel(String value) {
        return addParameter("channel", value);
    }

    public LinkGenerator setDeeplinkPath(String value) {
        return addParameter("deeplink_path", value);
    }

    public LinkGenerator setReferrerCustomerId(String value) {
        return addParameter("referrer_customer_id", value);
    }

    public LinkGenerator setReferrerImageURL(String value) {
        return addParameter("referrer_image_url", value);
    }

    public LinkGenerator setReferrerName(String value) {
        return addParameter("referrer_name", value);
    }

    public LinkGenerator setReferrerUID(String value) {
        return addParameter("referrer_uid", value);
    }

    /** @throws IllegalStateException without a OneLink template */
    public String generateLink() {
        if (template == null) {
            throw new IllegalStateException("no OneLink template: set appsflyer.onelink");
        }
        Uri.Builder builder = Uri.parse(template).buildUpon();
        if (brandDomain != null) {
            builder.authority(brandDomain);
        }
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
        return builder.build().toString();
    }

    /** Answers on a worker thread. */
    public void generateLink(Context context, CreateOneLinkHttpTask.ResponseListener listener) {
        // AppsFlyer asks its server for a short link, but this only builds the same long link as
        // generateLink() on a new thread. Only a missing template reaches onResponseError.
        new Thread(() -> {
            try {
                listener.onResponse(generateLink());
            } catch (IllegalStateException e) {
                listener.onResponseError(e.getMessage());
            }
        }).start();
    }
}
