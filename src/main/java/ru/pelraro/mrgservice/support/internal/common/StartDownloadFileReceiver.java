package ru.pelraro.mrgservice.support.internal.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Рассылальщик событий начала скачивания вложения
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class StartDownloadFileReceiver extends BroadcastReceiver {

    /**
     * Действие с рассылальщиком
     */
    public static final String ACTION_DOWNLOAD_START = "ru.pelraro.mrgservice.action.DOWNLOAD_START";

    /**
     * Имя переменной в данных рассылальщика с id файла
     */
    public static final String EXTRA_FILE_ID = "file_id";

    private OnStartDownloadListener actionListener;
    /**
     * Конструктор с указанием рассылальщика событий
     *
     * @param actionListener Рассылальщик событий начала скачивания
     */
    public StartDownloadFileReceiver(@Nullable OnStartDownloadListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * This is paired with onReceive: the action and extra key written here are the ones it checks
     * and reads.
     */
    public static void sendEvent(@NonNull Context context, @NonNull String fileId){
        Intent event = new Intent(StartDownloadFileReceiver.ACTION_DOWNLOAD_START);
        event.putExtra(StartDownloadFileReceiver.EXTRA_FILE_ID, fileId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(event);
    }

    /**
     * Функция обратного вызова при получении данных
     *
     * @param context Контекст приложения
     * @param intent  Данные с сообщением
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or a listener passed as null means the event is ignored.
        if (intent == null || actionListener == null) {
            return;
        }
        // Intents with any other action are ignored, so a receiver that also gets other actions
        // does not report them as starts.
        if (!ACTION_DOWNLOAD_START.equals(intent.getAction())) {
            return;
        }

        // A missing extra is reported as "-1", so the listener always gets a non-null id.
        String fileId = intent.getStringExtra(EXTRA_FILE_ID);
        if (fileId == null) {
            fileId = "-1";
        }
        actionListener.onStartDownload(fileId);
    }


    /**
     * Внутренний интерфейс с функцией, которая будет вызвана при событии начала скачивания
     */
    public interface OnStartDownloadListener {
        /**
         * Событие: Обработка начала скачивания
         * @param fileId Id файла
         */
        void onStartDownload(@NonNull String fileId);
    }
}
