/*
 * A relay activity that starts a destination intent for a result and passes that result to a
 * ResultReceiver supplied by the caller. startIntentForResult packs both objects into the
 * launching intent. onStart reads them back and starts the destination with REQUEST_CODE.
 * onActivityResult forwards the returned intent and finishes. If either extra is missing, the
 * receiver, when present, gets RESULT_ERROR and the relay finishes.
 */
package ru.pelraro.mrgservice.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ResultReceiverActivity extends Activity {
    public static final String RESULT = "ACTIVITY_RESULT";
    public static final int RESULT_OK = Activity.RESULT_OK;
    public static final int RESULT_ERROR = Activity.RESULT_CANCELED;

    private static final String SRC_RESULT = "SRC_RESULT";
    private static final String DST_INTENT = "DST_INTENT";
    private static final int REQUEST_CODE = 9001;

    private ResultReceiver resultReceiver;
    private boolean destinationStarted;

    /**
     * Uses startActivity, so the calling activity gets no result of its own; everything comes back
     * through resultReceiver.
     */
    public static void startIntentForResult(@NonNull final Activity context,
        @NonNull final Intent destinationIntent,
        @NonNull final ResultReceiver resultReceiver) {
        final Intent intent = new Intent(context, ResultReceiverActivity.class);
        intent.putExtra(DST_INTENT, destinationIntent);
        intent.putExtra(SRC_RESULT, resultReceiver);
        context.startActivity(intent);
    }

    /**
     * Always sends RESULT_OK, since the destination's own result code is not passed on. The
     * returned data, which may be null, sits in the Bundle under RESULT.
     */
    private void close(final Intent data) {
        final Bundle result = new Bundle();
        result.putParcelable(RESULT, data);
        resultReceiver.send(RESULT_OK, result);
        finish();
    }

    /**
     * The null check is needed because this also runs when the receiver extra itself was absent.
     */
    private void closeWithError(final String error) {
        if (resultReceiver != null) {
            resultReceiver.send(RESULT_ERROR, new Bundle());
        }
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes are ignored and leave the relay open.
        if (requestCode == REQUEST_CODE) {
            close(data);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated relay has already started the destination, whose result still comes here.
        destinationStarted = savedInstanceState != null;
    }

    @Override
    protected void onStart() {
        super.onStart();

        resultReceiver = getIntent().getParcelableExtra(SRC_RESULT);
        if (resultReceiver == null) {
            closeWithError("receiver no set!!!");
            return;
        }

        final Intent intent = getIntent().getParcelableExtra(DST_INTENT);
        if (intent == null) {
            closeWithError("destination intent no set!!!");
            return;
        }

        // onStart runs again when the user comes back, so the destination is started only once.
        if (!destinationStarted) {
            destinationStarted = true;
            startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
