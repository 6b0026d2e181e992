/*
 * Defines the two sides of the COPPA dialog: the view exposes page, loader, error and keyboard
 * operations, and the presenter, which also handles web client events, is told to load content, to
 * react to back presses and to detach.
 */
package ru.pelraro.mrgservice.coppa.internal.ui;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

interface Contract {

    interface View {
        @Nullable
        Activity getActivity();

        @Nullable
        Context getContext();

        void closeDialog();

        void showPage(@NonNull final String content);

        void showError(@NonNull final String title,
                       @NonNull final String message);

        void showLoader(@NonNull final String message);

        void hideLoader();

        void hideKeyboard();
    }

    interface Presenter extends WebClient.WebClientHandler {
        void loadContent();

        void onBackPressed();

        void onDetach();
    }
}
