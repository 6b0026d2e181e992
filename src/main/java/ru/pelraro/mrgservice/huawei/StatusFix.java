/*
 * Copies the parts of a Huawei Status needed to resume its resolution into a Parcelable, so it can
 * travel in an intent extra or a saved-state bundle. The constructor reads the code, the message,
 * the pending intent and, through reflection, the "intent" field. writeToParcel and the Parcel
 * constructor must keep the same field order. startResolutionForResult launches whichever
 * resolution is present from the caller's activity.
 */
package ru.pelraro.mrgservice.huawei;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.Status;

import ru.pelraro.mrgservice.MRGSReflection;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class StatusFix extends Result implements Parcelable {

    private int statusCode;
    private String statusMessage;

    @Nullable
    private Intent intent;

    @Nullable
    private PendingIntent pendingIntent;

    public StatusFix(@NonNull Status status) {
        this.statusCode = status.getStatusCode();
        this.statusMessage = status.getStatusMessage();
        // Read by field name; when this yields null, only the pending intent can serve as a
        // resolution.
        this.intent = (Intent) MRGSReflection.getField(status, "intent");
        this.pendingIntent = status.getResolution();
    }

    public boolean hasResolution() {
        return pendingIntent != null || intent != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // The pending intent takes priority when both exist; with neither, nothing is started and
        // the activity receives no result for requestCode.
        if (hasResolution()) {
            if (pendingIntent != null) {
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, null,0, 0, 0);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.statusCode);
        dest.writeString(this.statusMessage);
        dest.writeParcelable(this.intent, flags);
        dest.writeParcelable(this.pendingIntent, flags);
    }

    protected StatusFix(Parcel in) {
        this.statusCode = in.readInt();
        this.statusMessage = in.readString();
        // The read order mirrors writeToParcel: int, string, intent, pending intent. Reordering
        // either side corrupts the restored object.
        this.intent = in.readParcelable(Intent.class.getClassLoader());
        this.pendingIntent = in.readParcelable(PendingIntent.class.getClassLoader());
    }

    public static final Creator<StatusFix> CREATOR = new Creator<StatusFix>() {
        @Override
        public StatusFix createFromParcel(Parcel source) {
            return new StatusFix(source);
        }

        @Override
        public StatusFix[] newArray(int size) {
            return new StatusFix[size];
        }
    };
}
