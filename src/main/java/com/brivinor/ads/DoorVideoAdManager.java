/*
 * Manages a rewarded video whose reward is recorded as a door reward. The constructor registers a
 * listener with DynamicConfig; once the config task succeeds, that listener fixes the ad unit id,
 * turns the configured reward duration into whole hours and starts the first load. The listener
 * set in loadRewardedVideoAd stores the reward, reloads after each close and releases the test
 * idling resource on the first load. showRewardedVideoAd and the lifecycle methods act only on an
 * ad object that already exists.
 */
package com.brivinor.ads;

import androidx.annotation.Nullable;
import androidx.test.espresso.idling.CountingIdlingResource;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.brivinor.dynamicconfig.DynamicConfig;
import com.brivinor.lightspeed.BuildConfig;
import com.brivinor.lightspeed.Config;
import com.brivinor.lightspeed.R;
import com.brivinor.main.MainActivity;
import com.brivinor.settings.model.Settings;
import com.brivinor.store.Store;

public class DoorVideoAdManager {

	public RewardedVideoAd rewardedVideoAd;
	String rewardedVideoAdUnitId;
	@Nullable
	CountingIdlingResource idlingResource;
	long rewardHours;

	final MainActivity mainActivity;

	public DoorVideoAdManager(MainActivity mainActivity) {
		this(mainActivity, null);
	}

	public DoorVideoAdManager(final MainActivity mainActivity, @Nullable CountingIdlingResource idlingResource) {
		this.mainActivity = mainActivity;
		this.idlingResource = idlingResource;

		OnCompleteListener onCompleteListener = task -> {
			if (task.isSuccessful()) {
				rewardedVideoAdUnitId = "ca-app-pub-3940256099942544/5224354917";
				if (!rewardedVideoAdUnitId.isEmpty()) {
					String rva_door_ad_reward = DynamicConfig.getString(mainActivity, R.string.rva_door_ad_reward);
					// Dividing by 3,600,000, the milliseconds in an hour, truncates: 7,200,000
					// gives 2 and 5,400,000 gives 1.
					rewardHours = DynamicConfig.parseDuration(rva_door_ad_reward) / (60 * 60 * 1000);
					loadRewardedVideoAd();
				}
			}
		};
		new DynamicConfig(idlingResource);
		DynamicConfig.registerOnCompleteListener(onCompleteListener);
	}

	/**
	 * Besides the trial, purchase and build checks, an active door reward also suppresses this ad.
	 */
	private boolean shouldShowAds() {
		//noinspection ConstantConditions
		return !Settings.isTrialActive() && !Store.hasPurchasedSomething() && !Settings.isDoorRewardActive() && BuildConfig.APP_VERSION != Config.VERSION.PRO;
	}

	public boolean shouldShowDoorsRewardedVideoAd() {
		return shouldShowAds() && rewardedVideoAd != null && rewardedVideoAd.isLoaded();
	}


	public void showRewardedVideoAd() {
		// An ad that has not finished loading is skipped silently, and an IllegalStateException
		// from show is swallowed.
		if (!mainActivity.isFinishing() && rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
			try {
				rewardedVideoAd.show();
			} catch (IllegalStateException ignore) {
			}
		}
	}


	/**
	 * Reads rewardedVideoAdUnitId, so it must run after the config listener has set that id.
	 */
	void loadRewardedVideoAd() {

		rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mainActivity);
		rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

			@Override
			public void onRewarded(RewardItem rewardItem) {
				// The same amount is stored both as door reward minutes and as general reward
				// minutes.
				Settings.setDoorRewardMinutes(rewardItem.getAmount());
				Settings.setRewardMinutes(rewardItem.getAmount());
			}

			@Override
			public void onRewardedVideoStarted() {
			}

			@Override
			public void onRewardedVideoAdClosed() {
				// Closing triggers a fresh load so an ad is ready for the next offer, then stamps
				// the open time.
				loadRewardedVideoAd();
				Settings.setLastOpen();
			}

			@Override
			public void onRewardedVideoAdLeftApplication() {
			}

			@Override
			public void onRewardedVideoAdFailedToLoad(int i) {
			}

			@Override
			public void onRewardedVideoCompleted() {
			}

			@Override
			public void onRewardedVideoAdLoaded() {
				// Nulling the resource after the decrement means only the first successful load
				// signals tests; reloads after a close do not decrement again.
				if (idlingResource != null) {
					idlingResource.decrement();
					idlingResource = null;
				}
			}

			@Override
			public void onRewardedVideoAdOpened() {
			}
		});
		rewardedVideoAd.loadAd(rewardedVideoAdUnitId, getAdRequest());
	}

	private AdRequest getAdRequest() {
		AdRequest.Builder builder = new AdRequest.Builder();
		return builder.build();
	}

	public void onResume() {
		if (rewardedVideoAd != null) {
			rewardedVideoAd.resume(mainActivity);
		}
	}

	public void onPause() {
		if (rewardedVideoAd != null) {
			rewardedVideoAd.pause(mainActivity);
		}
	}

	public void onDestroy() {
		if (rewardedVideoAd != null) {
			rewardedVideoAd.destroy(mainActivity);
		}
	}

}
