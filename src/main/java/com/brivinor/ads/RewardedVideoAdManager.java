/*
 * Offers a rewarded video that turns banner ads off and unlocks features, plus dialogs that let
 * the user choose between that video and the upgrade screen. The constructor waits for
 * DynamicConfig to complete, then reads the ad unit id, reward duration and dialog texts, records
 * the reward as an analytics user property and loads the ad. The dialog builders need those texts
 * to have been read. trackButton measures seconds from the shared time stamp set when a dialog is
 * built. A granted reward stores its minutes and has the activity's AdsManager remove banner ads.
 */
package com.brivinor.ads;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.test.espresso.idling.CountingIdlingResource;

import com.android.easytracker.Analytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivinor.analytics.AnalyticsKeys;
import com.brivinor.dynamicconfig.DynamicConfig;
import com.brivinor.lightspeed.R;
import com.brivinor.main.MainActivity;
import com.brivinor.settings.model.Settings;
import com.brivinor.store.sales.UpgradeScreen;

public class RewardedVideoAdManager {

	public static final String TAG = "RewardedVideoAdManager";
	/**
	 * Static time stamp in milliseconds, set when a dialog is built and cleared to 0 by
	 * trackButton; 0 means no timing is pending.
	 */
	private static volatile long time;

	public RewardedVideoAd rewardedVideoAd;

	/**
	 * Passed as the default when reading the upsell_content setting, so analytics receives it as
	 * the text -2.
	 */
	private static final int UPSELL_NOT_SET = -2;

	String rewardedVideoAdUnitId;
	String rewardedVideoAdDialogTitle;
	String rewardedVideoAdDialogMessage;
	String rewardedVideoAdDialogViewAd;
	String rewardedVideoAdDialogSubscribe;
	String removeAdsDialogTitle;
	@Nullable
	private String removeAdsDialogMessage;
	@Nullable
	CountingIdlingResource idlingResource;

	long rewardHours;

	final MainActivity mainActivity;

	public RewardedVideoAdManager(MainActivity mainActivity) {
		this(mainActivity, null);
	}

	public RewardedVideoAdManager(final MainActivity mainActivity, @Nullable CountingIdlingResource idlingResource) {
		this.mainActivity = mainActivity;
		this.idlingResource = idlingResource;

		OnCompleteListener onCompleteListener = new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				if (task.isSuccessful()) {
					rewardedVideoAdUnitId = DynamicConfig.getString(mainActivity, R.string.rva_ad_id);
					// An empty id skips the whole block, leaving the dialog texts null and no ad
					// loading.
					if (!rewardedVideoAdUnitId.isEmpty()) {
						// The duration is divided by 3,600,000, so 86,400,000 becomes 24 and
						// partial hours are dropped; analytics receives the raw string, not the
						// hour count.
						String rva_ad_reward = DynamicConfig.getString(mainActivity, R.string.rva_ad_reward);
						//noinspection ConstantConditions
						rewardHours = DynamicConfig.parseDuration(rva_ad_reward) / (60 * 60 * 1000);
						rewardedVideoAdDialogTitle = DynamicConfig.getString(mainActivity, R.string.rva_dialog_title);
						rewardedVideoAdDialogMessage = DynamicConfig.getString(mainActivity, R.string.rva_dialog_message);
						rewardedVideoAdDialogViewAd = DynamicConfig.getString(mainActivity, R.string.rva_dialog_view_ad);
						rewardedVideoAdDialogSubscribe = DynamicConfig.getString(mainActivity, R.string.rva_dialog_subscribe);
						removeAdsDialogTitle = DynamicConfig.getString(mainActivity, R.string.rva_remove_ad_dialog_title);
						FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mainActivity);
						mFirebaseAnalytics.setUserProperty(AnalyticsKeys.VideoAdReward.getKey(), rva_ad_reward);
						mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
						loadRewardedVideoAd();
					}
				}
			}
		};
		new DynamicConfig();
		DynamicConfig.registerOnCompleteListener(onCompleteListener);

	}


	/**
	 * Stamps the shared time so trackButton can report how long the dialog was open. The subscribe
	 * button opens the upgrade screen and is tracked; the view-ad button only starts the video.
	 */
	public AlertDialog.Builder getRewardedVideoAdDialogBuilder(final String featureName) {

		DialogInterface.OnClickListener upgradeClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UpgradeScreen.showInView(mainActivity, R.id.gallery_layout_root);
				trackButton(featureName, "View Store");
			}
		};

		time = System.currentTimeMillis();
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
		builder.setTitle(rewardedVideoAdDialogTitle);
		builder.setMessage(rewardedVideoAdDialogMessage);

		builder.setPositiveButton(rewardedVideoAdDialogSubscribe, upgradeClickListener);
		builder.setNegativeButton(rewardedVideoAdDialogViewAd, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showRewardedVideoAd();
			}
		});
		return builder;
	}

	public Dialog getRewardedVideoAdDialog(final String featureName) {
		return getRewardedVideoAdDialogBuilder(featureName).create();
	}

	/**
	 * Reuses the rewarded dialog's buttons and replaces the title and message; with rewardHours of
	 * 24 the message ends with "for 24 hours."
	 */
	public Dialog getRemoveAdsDialog(final String featureName) {
		AlertDialog.Builder builder = getRewardedVideoAdDialogBuilder(featureName);
		builder.setTitle(removeAdsDialogTitle);
		builder.setMessage("Upgrade to remove ads permanently or watch a video to turn off ads and enable locked features for "+ rewardHours +" hours.");
		return builder.create();
	}

	/**
	 * Elapsed seconds come from the shared stamp: a dialog built at 10,000 ms and clicked at
	 * 25,500 ms gives 15,500, cast to int, then divided to 15. A zero stamp reports 0, and the
	 * stamp is reset, so a second click without a rebuild reports 0.
	 */
	void trackButton(String featureName, String action) {
		// TODO determine how you want to track the onScreen upsells. Perhaps if showing an upsell in a dialog you should record that in the dialog
		Analytics.trackEvent("RewardedVideoAd - " + featureName + " - " + mainActivity.getLocalClassName(), action, Settings.getInt(mainActivity, "upsell_content", UPSELL_NOT_SET) + "",
				(time == 0 ? 0 : (int) (System.currentTimeMillis() - time) / 1000));
		time = 0;
	}


	void showRewardedVideoAd() {
		// Does nothing unless the ad has finished loading and the activity is not finishing; an
		// IllegalStateException from show is swallowed.
		if (!mainActivity.isFinishing() && rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
			try {
				rewardedVideoAd.show();
			} catch (IllegalStateException ignore) {
			}
		}
	}




	/**
	 * Reads rewardedVideoAdUnitId, so it must follow the config listener that sets that id.
	 */
	void loadRewardedVideoAd() {

		rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mainActivity);
		rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

			@Override
			public void onRewarded(RewardItem rewardItem) {
				// Besides storing the minutes, the reward turns banner ads off through the
				// activity's AdsManager, which clears the static flag shared by every AdsManager.
				Settings.setRewardMinutes(rewardItem.getAmount());
				mainActivity.adsManager.removeAds();
			}

			@Override
			public void onRewardedVideoStarted() {
			}

			@Override
			public void onRewardedVideoAdClosed() {
				// Closing loads a replacement so the next dialog can offer an ad, then stamps the
				// open time.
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
				// Only the first successful load releases the test idling resource; the reference
				// is nulled so reloads do not decrement again.
				if (idlingResource != null) {
					idlingResource.decrement();
					idlingResource = null;
				}
			}

			@Override
			public void onRewardedVideoAdOpened() {
			}
		});
		rewardedVideoAd.loadAd(rewardedVideoAdUnitId, new AdRequest.Builder().build());
	}
}
