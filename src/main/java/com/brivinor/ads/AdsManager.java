/*
 * Decides whether the host activity shows ads, then drives the banner, interstitial and
 * rewarded-video pieces once that is known. The constructor hands a runnable to Store. When it
 * runs, it checks trial, purchase and build-version state, then on the UI thread either loads an
 * interstitial, creates a RewardedVideoAdManager and inflates the banner, or removes ads. The
 * static shouldShowAds flag is the switch the public show and restore methods check, and removeAds
 * clears it. The lifecycle methods pause, resume and destroy only the ad objects that exist by
 * then.
 */
package com.brivinor.ads;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.test.espresso.idling.CountingIdlingResource;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.brivinor.ads.internal.RemoveAdsBanner;
import com.brivinor.dynamicconfig.tagmanager.TagManagerHelper;
import com.brivinor.lightspeed.BuildConfig;
import com.brivinor.lightspeed.Config;
import com.brivinor.lightspeed.R;
import com.brivinor.main.MainActivity;
import com.brivinor.settings.model.Settings;
import com.brivinor.store.Store;

public class AdsManager {

	private static final String TAG = "AdsManager";
	private final AppCompatActivity activity;
	@Nullable
	private CountingIdlingResource countingIdlingResource;
	private AdView adView;
	private final String interstitialAdUnitId = "ca-app-pub-0000000000000000/0000000000";
	private InterstitialAd interstitialAd;
	/**
	 * Static, so a removeAds call on any instance turns ads off for all of them; it starts false
	 * and is set only by the inventory runnable or removeAds.
	 */
	public static boolean shouldShowAds;
	private final Runnable afterInventoryLoadRunnable = new Runnable() {
		@Override
		public void run() {
			// The decision is computed on the calling thread; only the flag write and the view
			// work are posted to the UI thread, where views must be touched.
			boolean shouldShow = shouldShowAds();
			activity.runOnUiThread(() -> {
				shouldShowAds = shouldShow;
				if (shouldShowAds) {
					loadInterstitialAd();
					rewardedVideoAdManager = new RewardedVideoAdManager((MainActivity) activity);
					setUpAdView();
				} else {
					removeAds();
				}
			});

		}
	};

	public AdsManager(AppCompatActivity activity) {
		this.activity = activity;
		Store.registerRunAfterInventoryLoad(afterInventoryLoadRunnable);
	}

	/**
	 * The idling resource lets UI tests wait; setUpAdView decrements it after the banner's load
	 * request is issued.
	 */
	public AdsManager(AppCompatActivity activity, @Nullable CountingIdlingResource countingIdlingResource) {
		this(activity);
		this.countingIdlingResource = countingIdlingResource;
	}

	/**
	 * Stays null until the inventory runnable runs with ads enabled.
	 */
	public RewardedVideoAdManager rewardedVideoAdManager;

	private boolean shouldShowAds() {
		return !Settings.isTrialActive() && !Store.hasPurchasedSomething() && BuildConfig.APP_VERSION != Config.VERSION.PRO;
	}

	public boolean shouldShowRewardedVideoAdDialog() {
		// Short-circuit order matters: the manager is dereferenced only after the flag is true,
		// and the inventory runnable sets the flag and creates the manager together.
		return shouldShowAds && (rewardedVideoAdManager.rewardedVideoAd != null && rewardedVideoAdManager.rewardedVideoAd.isLoaded());
	}

	public void hideAd() {
		if (adView != null) {
			adView.setVisibility(View.GONE);
			adView.pause();
		}
	}

	public boolean shouldShowInterstitialAds() {
		boolean result = false;
		if (shouldShowAds) {
			// A remote value in milliseconds with 0 as fallback; anything below 1 becomes the
			// default of 300,000 ms.
			long adsTimeBetweenInterstitial = TagManagerHelper.getLongBlocking("ads_time_between_interstitial", 0, 0);
			if (adsTimeBetweenInterstitial < 1) {
				adsTimeBetweenInterstitial = (5 * 60 * 1000L);
			}
			// A zero stored time is stamped before the comparison, so the gap is measured from
			// that stamp instead of from zero.
			if (Settings.getLastInterstitialTime() == 0) {
				Settings.setLastInterstitialTime();
			}
			// Example: with a last stamp of 1,000,000 and a gap of 300,000, this is true only once
			// now passes 1,300,000. Re-stamping here means the next true needs another full gap,
			// so a caller that gets true should show the ad.
			if (Settings.getLastInterstitialTime() + adsTimeBetweenInterstitial < System.currentTimeMillis()) {
				// The time between showing interstitial ads has lapsed
				Settings.setLastInterstitialTime();
				result = true;
			}
		}
		return result;
	}


	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		if (rewardedVideoAdManager != null && rewardedVideoAdManager.rewardedVideoAd != null) {
			rewardedVideoAdManager.rewardedVideoAd.destroy(activity);
		}
	}

	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		if (rewardedVideoAdManager != null && rewardedVideoAdManager.rewardedVideoAd != null) {
			rewardedVideoAdManager.rewardedVideoAd.pause(activity);
		}
	}

	public void onResume() {
		if (adView != null) {
			adView.resume();
		}
		if (rewardedVideoAdManager != null && rewardedVideoAdManager.rewardedVideoAd != null) {
			rewardedVideoAdManager.rewardedVideoAd.resume(activity);
		}
	}

	public void restoreAd() {
		if (shouldShowAds && adView != null) {
			adView.setVisibility(View.VISIBLE);
			adView.resume();
		}
	}

	/**
	 * Detaching the banner hides it for good, because restoreAd checks the cleared flag; the
	 * AdView reference is kept so onDestroy can still destroy it.
	 */
	public void removeAds() {
		shouldShowAds = false;
		if (adView != null) {
			ViewGroup parent = (ViewGroup) adView.getParent();
			if (parent != null) {
				parent.removeView(adView);
			}
		}
	}

	public void showInterstitialAd() {
		// show can throw IllegalStateException, which is caught and logged instead of crashing.
		if (shouldShowAds && !activity.isFinishing() && interstitialAd != null) {
			try {
				interstitialAd.show();
			} catch (IllegalStateException e) {
				Log.d(TAG, "interstitial is not setup because the user does not have internet", e);
			}
		}
	}

	private void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId(interstitialAdUnitId);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				Settings.setLastOpen();
				if (shouldShowAds) {
					loadInterstitialAd();
				}
			}

		});
		interstitialAd.loadAd(getAdRequest());
	}

	private AdRequest getAdRequest() {
		AdRequest.Builder builder = new AdRequest.Builder();
		// Every request built here carries a null extras bundle keyed to the RemoveAdsBanner
		// custom event class.
		builder.addCustomEventExtrasBundle(RemoveAdsBanner.class, null);
		return builder.build();
	}

	private void setUpAdView() {
		if (shouldShowAds && !activity.isFinishing()) {

			final ViewStub stub = activity.findViewById(R.id.adStub);
			if (stub != null) {

				// Inflation waits 500 ms and rechecks isFinishing, since the activity may close
				// during the delay.
				stub.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (activity.isFinishing()) {
							return;
						}
						// A ViewStub leaves the hierarchy once inflated, so a null parent means an
						// earlier call already inflated it and only the lookup runs.
						if (stub != null && stub.getParent() != null) {
							ViewStub viewStub = stub;
							viewStub.inflate();
						}
						adView = activity.findViewById(R.id.adView);
						adView.loadAd(getAdRequest());
						if (countingIdlingResource != null) { // used in UI tests
							countingIdlingResource.decrement();
						}
					}
				}, 500);

			}

		}
	}

}
