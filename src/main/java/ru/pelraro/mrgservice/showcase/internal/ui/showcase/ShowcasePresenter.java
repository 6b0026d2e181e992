/*
 * Drives the showcase screen. It registers with the showcase loader, turns a loaded roller into a
 * campaign adapter for the view, and records impressions and clicks. Impressions are sent once per
 * carousel position, starting with position 0 on load and then for each fling target. Clicks open
 * the campaign link and are blocked until the next resume. Clearing the view on detach means
 * loader callbacks that arrive later change no UI, and the completion broadcast is sent at most
 * once.
 */
package ru.pelraro.mrgservice.showcase.internal.ui.showcase;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSTransferManager;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.showcase.MRGSShowcase;
import ru.pelraro.mrgservice.showcase.MRGSShowcaseImpl;
import ru.pelraro.mrgservice.showcase.internal.common.ClickableRecyclerAdapter;
import ru.pelraro.mrgservice.showcase.internal.data.Campaign;
import ru.pelraro.mrgservice.showcase.internal.data.CampaignAdapter;
import ru.pelraro.mrgservice.showcase.internal.data.DataSource;
import ru.pelraro.mrgservice.showcase.internal.data.RollerAds;
import ru.pelraro.mrgservice.showcase.internal.history.HistoryManager;
import ru.pelraro.mrgservice.showcase.internal.metrics.AdsEvents;
import ru.pelraro.mrgservice.showcase.internal.metrics.AdsMetrics;
import ru.pelraro.mrgservice.showcase.internal.requests.AdevertisingShowRollerRequest;
import ru.pelraro.mrgservice.showcase.internal.utils.AdsImageUtils;

public class ShowcasePresenter implements Contract.Presenter,
		ClickableRecyclerAdapter.OnItemClickListener,
		MRGSShowcaseImpl.LoadDelegate
{
	private static final String TAG = "ShowcasePresenter";

	/**
	 * Positions whose impression was already sent; missing keys read as false.
	 */
	private final SparseBooleanArray showed = new SparseBooleanArray();
	/**
	 * One AdsEvents per campaign id, created lazily by getAdsEvent and reused for impressions and
	 * clicks.
	 */
	private final HashMap<String, AdsEvents> adsEvents = new HashMap<>();

	@NonNull
	private final MRGSShowcaseImpl showcase;
	@Nullable
	private RollerAds rollerAds;
	private CampaignAdapter adapter;
	/**
	 * Set true on each resume and cleared by a click, so repeated taps before the link opens open
	 * only one link.
	 */
	private boolean bannerClickEnabled;
	/**
	 * Guards onClose, which the close button, back press, dialogs and a finishing activity can all
	 * trigger.
	 */
	private boolean isCloseSent = false;

	private Contract.View view;

	public static Contract.Presenter newInstance(@NonNull Contract.View view, @NonNull MRGSShowcaseImpl showcase) {
		return new ShowcasePresenter(view, showcase);
	}

	private ShowcasePresenter(@NonNull Contract.View view, @NonNull MRGSShowcaseImpl showcase) {
		this.view = view;
		this.showcase = showcase;
		// Registers itself on the view at construction, so callers only need newInstance.
		this.view.setPresenter(this);
	}

	@Override
	public void loadContent() {
		showcase.addLoadDelegate(this);
		showcase.loadContent(true);
	}

	@Override
	public void onDetach() {
		view = null;
		showcase.removeLoadDelegate(this);
	}

	@Override
	public void onStart() {
		if(adapter != null) {
			adapter.onStart();
		}
	}

	@Override
	public void onResume() {
		bannerClickEnabled = true;
	}

	@Override
	public void onStop() {
		if(adapter != null) {
			adapter.onStop();
		}
	}

	@Override
	public void onSnapToPosition(int position) {
		onShowSliderAtPosition(position);
	}

	@Override
	public void onClose() {
		if(!isCloseSent) {
			isCloseSent = true;

			Intent intent = new Intent(MRGSShowcase.ACTION_SHOW_COMPLETED);
			LocalBroadcastManager.getInstance(MRGService.getAppContext()).sendBroadcast(intent);

			if (view != null) {
				view.dismiss();
			}
		}
	}

	@Override
	public void onAdvertisingLoaded(@NonNull RollerAds rollerAds) {
		// An empty roller shows the no-ads dialog and is not stored, so later snaps and clicks are
		// ignored.
		if(rollerAds.getCampaignsSize() == 0) {
			if (view != null) {
				view.onNoAds();
			}
			return;
		}

		this.rollerAds = rollerAds;

		File cacheDir = AdsImageUtils.getCacheDir(MRGService.getAppContext());
		DataSource dataSource = new DataSource(this.rollerAds, cacheDir);

		adapter = new CampaignAdapter(MRGService.getAppContext(), dataSource, showcase.isDebugModeEnabled());
		adapter.setItemClickListener(this);

		sendSliderShowAction(this.rollerAds.getId());
		// The first slide is visible without any fling, so its impression is sent here; the snap
		// helper reports only later flings.
		onShowSliderAtPosition(0);

		if(view != null) {
			view.showContent(adapter);
		}
	}

	@Override
	public void onItemClick(@NonNull View view, int position) {
		if(rollerAds != null && bannerClickEnabled) {
			bannerClickEnabled = false;
			// The position indexes the campaign list of the same roller the adapter was built
			// from.
			Campaign campaign = rollerAds.getCampaigns().get(position);
			openStoreLink(campaign);
		}
	}

	@Override
	public void onAdvertisingLoadingError() {
		MRGSLog.vp(TAG + " onAdvertisingLoadingError, close showcase.");
		if(view != null) {
			view.onLoadFailedAds();
		}
	}

	private void sendSliderShowAction(@NonNull String id) {
		MRGSLog.function();

		HistoryManager historyManager = HistoryManager.getInstance();
		historyManager.saveRoller(id);

		AdevertisingShowRollerRequest request = AdevertisingShowRollerRequest.createRequest(id);
		MRGSTransferManager.addToSendingBuffer(request);
	}

	/**
	 * Отслеживаем, что слайд показали, делаем это один раз
	 */
	private void onShowSliderAtPosition(int position) {
		if(this.rollerAds == null) {
			return;
		}

		List<Campaign> campaigns = this.rollerAds.getCampaigns();
		// Each position is reported once per presenter, and positions beyond the campaign list are
		// skipped. Example: flings to 2, then 0, then 2 again send one event for 2 and none for 0,
		// which was already sent on load.
		if(!showed.get(position, false) && position < campaigns.size()) {
			showed.put(position, true);

			Context context = MRGService.getAppContext();
			getAdsEvent(campaigns.get(position)).sendShowCampaignInSliderEvent(context, rollerAds.getId());
		}
	}

	private void openStoreLink(@NonNull Campaign campaign) {
		try {
			MRGSLog.vp(TAG + " openStoreLink: " + campaign.getLink());

			Context context = MRGService.getAppContext();
			// The click event is sent before the intent starts, so it is recorded even when no app
			// can open the link; that case is logged and reported with the campaign id.
			getAdsEvent(campaign).sendAdvertisingClicked(context);

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(campaign.getLink()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MRGSLog.vp(TAG + " openStoreLink error: browser not found");
			AdsMetrics.linkCheckingError(campaign.getId());
		}
	}

	@NonNull
	private AdsEvents getAdsEvent(@NonNull Campaign campaign) {
		AdsEvents advertisingEvents = adsEvents.get(campaign.getId());
		if(advertisingEvents == null) {
			advertisingEvents = new AdsEvents(campaign);
			adsEvents.put(campaign.getId(), advertisingEvents);
		}

		return advertisingEvents;
	}
}
