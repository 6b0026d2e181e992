/*
 * Persists a single customer user id in a private SharedPreferences file, reading and writing it
 * under one fixed key through a preferences handle fetched fresh on each call.
 */
package ru.pelraro.mrgservice.analytics.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

/**
 * Storage for AppsFlyer-related data.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AppsFlyerStorage {
	private static final String PREF_NAME = "mrgs.analytics.appsflyer";
	private static final String CUSTOMER_USER_ID_KEY = "customerUserId";

	private final Context context;

	public AppsFlyerStorage(@NonNull final Context context) {
		this.context = context;
	}

	@NonNull
	private SharedPreferences getPrefs() {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return the stored customer user id, or null if none is stored.
	 */
	@Nullable
	public String getCustomerUserId() {
		return getPrefs().getString(CUSTOMER_USER_ID_KEY, null);
	}

	/**
	 * apply() writes asynchronously, so the call returns before the value reaches disk; passing
	 * null removes the stored value, after which getCustomerUserId returns null.
	 */
	public void setCustomerUserId(@Nullable final String customerUserId) {
		getPrefs().edit()
				.putString(CUSTOMER_USER_ID_KEY, customerUserId)
				.apply();
	}
}
