/*
 * Wraps an AppsFlyer LinkGenerator obtained from ShareInviteHelper so invite links can be built
 * through the library's own types. Instances come only from the static generateInviteUrl factory.
 * Callers then chain setter calls, each of which forwards one value to the same wrapped generator
 * and returns this. The link is finally requested either synchronously with generateLink() or
 * asynchronously with generateLink(Context, ResponseListener). The wrapped generator is the only
 * state, so every parameter set on an instance builds up there until a link is generated.
 */
package ru.pelraro.mrgservice.analytics;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;

import java.util.Map;

public final class MRGSAppsFlyerLinkGenerator {
	/**
	 * The one generator that every method on this instance forwards to, so values passed to
	 * different setters all land on the same object.
	 */
	private final LinkGenerator linkGenerator;

	/**
	 * Private, so instances come only from generateInviteUrl.
	 */
	private MRGSAppsFlyerLinkGenerator(@NonNull final LinkGenerator linkGenerator) {
		this.linkGenerator = linkGenerator;
	}

	/**
	 * @see ShareInviteHelper#generateInviteUrl(Context)
	 */
	@NonNull
	public static MRGSAppsFlyerLinkGenerator generateInviteUrl(@NonNull final Context context) {
		return new MRGSAppsFlyerLinkGenerator(ShareInviteHelper.generateInviteUrl(context));
	}

	/**
	 * @see LinkGenerator#addParameter(String, String)
	 */
	@NonNull
	public MRGSAppsFlyerLinkGenerator addParameter(final String key, final String value) {
		// Returns this rather than a new wrapper, so a chain such as
		// generateInviteUrl(ctx).setChannel(a).setCampaign(b) keeps adding to one generator.
		linkGenerator.addParameter(key, value);
		return this;
	}

	/**
	 * @see LinkGenerator#addParameters(Map)
	 */
	@NonNull
	public MRGSAppsFlyerLinkGenerator addParameters(final Map<String, String> newParams) {
		linkGenerator.addParameters(newParams);
		return this;
	}

	/**
	 * @see LinkGenerator#generateLink()
	 */
	@NonNull
	public String generateLink() {
		// Returns the generator's result directly, while the Context overload below delivers its
		// result through a callback instead.
		return linkGenerator.generateLink();
	}

	/**
	 * @see LinkGenerator#setBaseDeeplink(String)
	 */
	@NonNull
	public MRGSAppsFlyerLinkGenerator setBaseDeeplink(final String baseDeeplink) {
		linkGenerator.setBaseDeeplink(baseDeeplink);
		return this;
	}

	/**
	 * @see LinkGenerator#setBrandDomain(String)
	 */
	@NonNull
	public MRGSAppsFlyerLinkGenerator setBrandDomain(final String brandDomain) {
		linkGenerator.setBrandDomain(brandDomain);
		return this;
	}

	/**
	 * @see LinkGenerator#setCampaign(String)
	 */
	@NonNull
	public MRGSAppsFlyerLinkGenerator setCampaign(final String campaign) {
		linkGenerator.setCampaign(campaign);
		return this;
	}

	/**
	 * @see LinkGenerator#setChannel(String)
	 */
	@NonNull
	public MRGSAppsFlyerLinkGenerator setChannel(final String channel) {
		linkGenerator.setChannel(channel);
		return this;
	}

	/**
	 * @see LinkGenerator#setDeeplinkPath(String)
	 */
	@NonNull
	public MRGSAppsFlyerLinkGenerator setDeeplinkPath(final String deeplinkPath) {
		linkGenerator.setDeeplinkPath(deeplinkPath);
		return this;
	}

	/**
	 * @see LinkGenerator#setReferrerCustomerId(String)
	 */
	@NonNull
	public MRGSAppsFlyerLinkGenerator setReferrerCustomerId(final String referrerCustomerId) {
		linkGenerator.setReferrerCustomerId(referrerCustomerId);
		return this;
	}

	/**
	 * @see LinkGenerator#setReferrerImageURL(String) 
	 */
	@NonNull
	public MRGSAppsFlyerLinkGenerator setReferrerImageURL(final String referrerImageURL) {
		linkGenerator.setReferrerImageURL(referrerImageURL);
		return this;
	}

	/**
	 * @see LinkGenerator#setReferrerName(String)
	 */
	@NonNull
	public MRGSAppsFlyerLinkGenerator setReferrerName(final String referrerName) {
		linkGenerator.setReferrerName(referrerName);
		return this;
	}

	/**
	 * @see LinkGenerator#setReferrerUID(String)
	 */
	@NonNull
	public MRGSAppsFlyerLinkGenerator setReferrerUID(final String referrerUID) {
		linkGenerator.setReferrerUID(referrerUID);
		return this;
	}

	/**
	 * @see LinkGenerator#generateLink(Context, CreateOneLinkHttpTask.ResponseListener)
	 */
	public void generateLink(@NonNull final Context context, @NonNull final ResponseListener listener) {
		// Adapts the library's own ResponseListener to the AppsFlyer listener type and forwards
		// each link and each error string unchanged, so callers never depend on the AppsFlyer
		// callback interface.
		linkGenerator.generateLink(context, new CreateOneLinkHttpTask.ResponseListener() {
			@Override
			public void onResponse(final String link) {
				listener.onResponse(link);
			}

			@Override
			public void onResponseError(final String error) {
				listener.onResponseError(error);
			}
		});
	}

	/**
	 * Interface definition for a callback to be invoked when a request call executed.
	 */
	public interface ResponseListener {
		@WorkerThread
		void onResponse(final String link);

		@WorkerThread
		void onResponseError(final String error);
	}
}
