/*
 * Hosts the showcase screen. Each updateFragment call builds a fresh fragment, binds it to a new
 * presenter over the shared showcase instance and swaps it into the content frame. Full-screen
 * mode is reapplied with a short delay after creation and on every focus change.
 */
package ru.pelraro.mrgservice.showcase.internal.ui.showcase;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.appcompat.app.AppCompatActivity;

import ru.pelraro.mrgservice.showcase.MRGSShowcase;
import ru.pelraro.mrgservice.showcase.MRGSShowcaseImpl;
import ru.pelraro.mrgservice.showcase.R;
import ru.pelraro.mrgservice.showcase.internal.utils.UiUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ShowcaseActivity extends AppCompatActivity
{
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static void start(@NonNull Context context) {
		Intent intent = new Intent(context, ShowcaseActivity.class);
		// NEW_TASK lets the screen be started from a non-activity context such as the application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		settingWindow();

		setContentView(R.layout.mrgs_activity_showcase);
		updateFragment();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		settingWindow();
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateFragment();
	}

	private void updateFragment() {
		// The presenter constructor calls setPresenter on the fragment, so the pair is wired
		// before the transaction commits and before the fragment's view exists.
		ShowcaseFragment fragment = ShowcaseFragment.newInstance();
		ShowcasePresenter.newInstance(fragment, (MRGSShowcaseImpl) MRGSShowcase.getInstance());

		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, fragment, ShowcaseFragment.TAG)
				.commit();
	}

	private void settingWindow() {
		// Runs 250 ms later on the main looper; each call posts its own runnable, so rapid focus
		// changes queue several re-applications.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				UiUtils.applyFullScreenMode(ShowcaseActivity.this.getWindow());
			}
		}, 250);
	}
}
