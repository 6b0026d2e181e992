package ru.pelraro.mrgservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.pelraro.mrgservice.support.MRGSMyGamesSupportTicket;
import ru.pelraro.mrgservice.support.internal.api.MRGSSupportApi;
import ru.pelraro.mrgservice.support.internal.api.MRGSSupportApiImpl;
import ru.pelraro.mrgservice.support.internal.common.MRGSSupportError;
import ru.pelraro.mrgservice.support.internal.ui.support.MyGamesSupportActivity;
import ru.pelraro.mrgservice.utils.MyComSupportParams;

/**
 * MyGames support: the support screen and the deletion of the user's profile. The results go to
 * the game's {@link Delegate}.
 */
public final class MRGSMyComSupport {
    private static final String SDK_NAME = "MyGamesSupport";

    /**
     * Colours of the support page.
     */
    public enum WidgetTheme {
        LIGHT,
        DARK
    }

    /**
     * The game's listener; called on the UI thread.
     */
    public interface Delegate {
        /**
         * The support screen could not be shown.
         */
        void onSupportError(@Nullable String message);

        /**
         * The deletion was requested (error null) or not (ticket null).
         */
        void onAccountDeletionRequested(@Nullable MRGSMyGamesSupportTicket ticket, @Nullable MRGSError error);

        /**
         * The deletion of the ticket was cancelled (error null) or not.
         */
        void onAccountDeletionCancelled(long ticketId, @Nullable MRGSError error);
    }

    private final MRGSSupportApi api;
    @Nullable
    private volatile Delegate delegate;
    @NonNull
    private WidgetTheme widgetTheme = WidgetTheme.LIGHT;

    MRGSMyComSupport(@NonNull String appId, @NonNull MRGSHost host) {
        api = new MRGSSupportApiImpl(appId, host);
        LocalBroadcastManager.getInstance(MRGService.getAppContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Delegate delegate = MRGSMyComSupport.this.delegate;
                if (delegate != null) {
                    delegate.onSupportError(intent.getStringExtra(MyGamesSupportActivity.ERROR));
                }
            }
        }, new IntentFilter(MyGamesSupportActivity.CALLBACK));
    }

    /**
     * @return support instance or null if the support module is not initialized
     */
    @Nullable
    public static MRGSMyComSupport getMyComSupport() {
        return MRGSSupportModule.getMyComSupport();
    }

    @NonNull
    public String getSdkName() {
        return SDK_NAME;
    }

    public void setDelegate(@Nullable Delegate delegate) {
        this.delegate = delegate;
    }

    @NonNull
    public WidgetTheme getWidgetTheme() {
        return widgetTheme;
    }

    public void setWidgetTheme(@NonNull WidgetTheme widgetTheme) {
        this.widgetTheme = widgetTheme;
    }

    /**
     * Opens the support screen.
     */
    public void showSupport(@NonNull MyComSupportParams params) {
        MyGamesSupportActivity.show(MRGService.getAppContext(), params);
    }

    /**
     * Asks the server to delete the current user's profile; the ticket goes to
     * {@link Delegate#onAccountDeletionRequested}.
     */
    public void requestAccountDeletion() {
        final String userId = MRGSUsers.instance().getCurrentUserId();
        if (userId == null) {
            onRequestAccountDeletion(null, MRGSSupportError.newError(1021, "User is not logged in."));
            return;
        }
        MRGSDevice.instance().getOpenUDID(deviceId -> api.deleteProfile(userId, deviceId));
    }

    /**
     * Asks the server to cancel the deletion of the ticket; the result goes to
     * {@link Delegate#onAccountDeletionCancelled}.
     */
    public void cancelAccountDeletion(long ticketId) {
        final String userId = MRGSUsers.instance().getCurrentUserId();
        if (userId == null) {
            onCancelAccountDeletion(ticketId, MRGSSupportError.newError(1021, "User is not logged in."));
            return;
        }
        api.cancelProfileDeletion(userId, ticketId);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void onRequestAccountDeletion(@Nullable MRGSMyGamesSupportTicket ticket, @Nullable MRGSError error) {
        Delegate delegate = this.delegate;
        if (delegate != null) {
            delegate.onAccountDeletionRequested(ticket, error);
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void onCancelAccountDeletion(long ticketId, @Nullable MRGSError error) {
        Delegate delegate = this.delegate;
        if (delegate != null) {
            delegate.onAccountDeletionCancelled(ticketId, error);
        }
    }
}
