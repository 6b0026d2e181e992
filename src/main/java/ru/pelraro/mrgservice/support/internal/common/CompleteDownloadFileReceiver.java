package ru.pelraro.mrgservice.support.internal.common;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.MRGSLog;

/**
 * Рассылальщик событий завершения скачивания вложения
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CompleteDownloadFileReceiver extends BroadcastReceiver {

    public static final String TAG = CompleteDownloadFileReceiver.class.getSimpleName();

    /**
     * Действие с рассылальщиком
     */
    public static final String ACTION_DOWNLOAD_COMPLETE = "android.intent.action.DOWNLOAD_COMPLETE";
    private OnCompleteDownloadListener actionListener;

    /**
     * Конструктор с указанием рассылальщика событий
     *
     * @param actionListener Рассылальщик событий завершения скачивания
     */
    public CompleteDownloadFileReceiver(@Nullable OnCompleteDownloadListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Функция обратного вызова при получении данных
     *
     * @param context Контекст приложения
     * @param intent  Данные с сообщением
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or a listener passed as null drops the event silently, so the listener
        // never gets a null intent.
        if (intent == null || actionListener == null) {
            return;
        }
        if (!ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        String fileName = null;
        boolean isSuccessful = false;
        // -1 is the fallback when the extra is absent. Only an id above -1 is queried, and without
        // one the listener still fires with the default values.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (downloadId > -1) {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);
            // A failure while reading columns is only logged. The event still fires with whatever
            // was read before the failure.
            try {
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // The flag is true only for STATUS_SUCCESSFUL and is passed on as
                    // isSuccessful. Every other status, or no matching row, gives false.
                    isSuccessful = (status == DownloadManager.STATUS_SUCCESSFUL);
                    fileName = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI))).getLastPathSegment();
                }
            } catch (Throwable e) {
                MRGSLog.d(TAG + " could not get file name from cursor");
            }
            cursor.close();
        }
        // The listener always receives a non-null name. "-1" marks that no name could be read.
        if (fileName == null) {
            fileName = "-1";
        }
        actionListener.onCompleteDownload(isSuccessful, fileName);
    }

    /**
     * Внутренний интерфейс с функцией, которая будет вызвана при событии завершения скачивания
     */
    public interface OnCompleteDownloadListener {
        /**
         * Событие: Обработка завершения скачивания
         *
         * @param isSuccessful Флаг успешности скачивания файла
         * @param fileName     Имя файла
         */
        void onCompleteDownload(boolean isSuccessful, @NonNull String fileName);
    }
}
