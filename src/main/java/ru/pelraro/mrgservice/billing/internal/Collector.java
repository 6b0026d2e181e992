/*
 * Defines an asynchronous source of one result, which reports to the given callback as a non-null
 * value or an error.
 */
package ru.pelraro.mrgservice.billing.internal;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import ru.pelraro.mrgservice.MRGSError;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface Collector<Result> {
	void collect(@NonNull ResultCallback<Result> callback);

	interface ResultCallback<T> {
		void onSuccess(@NonNull T result);
		void onFailed(@NonNull MRGSError error);
	}
}
