/*
 * Hosts the support chat screen. show packs MyComSupportParams into a nested Bundle and starts
 * this activity in a new task. onCreate checks that the support module is initialized and that the
 * params arrived, reporting each failure by a local broadcast with action CALLBACK and then
 * finishing. On success it configures the window, inflates the layout and creates the version-2
 * fragment, wiring a presenter to it with a repository, the params, device info and a credentials
 * provider before placing it in the container.
 */
package ru.pelraro.mrgservice.support.internal.ui.support;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSMyComSupport;
import ru.pelraro.mrgservice.internal.functions.Provider;
import ru.pelraro.mrgservice.support.R;
import ru.pelraro.mrgservice.support.internal.common.CredentialsProvider;
import ru.pelraro.mrgservice.support.internal.ui.support.data.MyGamesSupportRepository;
import ru.pelraro.mrgservice.support.internal.ui.support.v2.SupportFragmentV2;
import ru.pelraro.mrgservice.support.internal.ui.support.v2.SupportPresenterV2;
import ru.pelraro.mrgservice.utils.MyComSupportParams;

/**
 * Активность отображение чата
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class MyGamesSupportActivity extends AppCompatActivity {

    private static final String TAG = MyGamesSupportActivity.class.getSimpleName();

    /**
     * Действие вызова обратного вызова
     */
    public static final String CALLBACK = "MRGSMyComSupportActivityCallback";

    /**
     * Имя переменной, содержащей данные ошибки в обратном вызове
     */
    public static final String ERROR = "ERROR_MESSAGE";

    /**
     * Keys for the outer Bundle extra and the Parcelable inside it; show and onCreate must use the
     * same pair.
     */
    private static final String EXTRA_PARAMS = "params";
    private static final String EXTRA_SUPPORT_SETTINGS = "support.settings";

    private MyComSupportParams params;

    /**
     * Функция отправки ошибки слушателю через локальную рассылку
     *
     * @param e Объект ошибки
     */
    private void invokeListenerError(@NonNull Exception e) {
        // Listeners receive only the exception message under ERROR, not the exception itself; a
        // null message gives a null extra.
        MRGSLog.vp(TAG + " " + e.getMessage());
        final Intent intent = new Intent(CALLBACK);
        intent.putExtra(ERROR, e.getMessage());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * Функция настройки окна экрана
     *
     * @param params Набор данных для настройки окна
     */
    private void settingWindow(@NonNull MyComSupportParams params) {
        MRGSLog.vp(TAG + " settingWindow()");
        // Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Resize mode shrinks the layout when the keyboard opens, so input fields stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (params.isFullscreen()) {
            int modeFullScreen;
            // The immersive sticky flag exists from API 19; older devices get the same hiding
            // flags without it, so the bars come back on touch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                modeFullScreen = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
            } else {
                modeFullScreen = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            getWindow().getDecorView().setSystemUiVisibility(modeFullScreen);
        } else {
            // Without fullscreen the bars stay and only a stable layout is requested.
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * Отобразить экран чата
     *
     * @param context Контекст приложения
     * @param params  Данные для отображения окна
     */
    public static void show(@NonNull Context context, @NonNull MyComSupportParams params) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_SUPPORT_SETTINGS, params);
        final Intent intent = new Intent(context, MyGamesSupportActivity.class);
        intent.putExtra(EXTRA_PARAMS, bundle);
        // NEW_TASK lets show be called with a non-activity context such as the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Отобразить экран чата
     *
     * @param fragment Фрагмент
     */
    private void showSupportFragment(@NonNull Fragment fragment) {
        // replace drops any fragment already in the container; with no back stack entry, back
        // leaves the activity instead of popping this fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, null)
                .commit();
    }

    private void showSupportV2() {
        SupportFragmentV2 supportFragment = SupportFragmentV2.newInstance();
        MRGSDevice device = MRGSDevice.instance();
        Provider<List<MRGSMap>> credentialsProvider = CredentialsProvider.newProvider();
        // The presenter returned here is not stored; the activity keeps no reference to it.
        SupportPresenterV2.newInstance(supportFragment,
                new MyGamesSupportRepository(this.params),
                this.params,
                device,
                credentialsProvider
        );
        showSupportFragment(supportFragment);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing module instance is reported before any extras are read.
        if (MRGSMyComSupport.getMyComSupport() == null) {
            invokeListenerError(new IllegalArgumentException("MRGSSupportModule not initialized."));
            finish();
            return;
        }
        final  Bundle bundle = getIntent().getBundleExtra(EXTRA_PARAMS);
        // An empty bundle is treated the same as a missing one.
        if (bundle == null || bundle.isEmpty()) {
            invokeListenerError(new IllegalArgumentException("Extra params is null."));
            finish();
            return;
        }

        // getParcelable yields null when the key is absent, which the next check reports.
        this.params = bundle.getParcelable(EXTRA_SUPPORT_SETTINGS);
        if (this.params == null) {
            invokeListenerError(new IllegalArgumentException("MyComSupportParams is null."));
            finish();
            return;
        }

        // settingWindow calls requestWindowFeature, which must run before setContentView, so this
        // order is required.
        settingWindow(this.params);

        setContentView(R.layout.mrgs_activity_support);

        // Must follow setContentView because the transaction targets fragment_container from that
        // layout; on recreation it runs again and replaces the restored fragment.
        showSupportV2();
    }
}
