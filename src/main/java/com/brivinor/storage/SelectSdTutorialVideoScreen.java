/*
 * Shows a looping tutorial video as a full-screen overlay on the given activity, and on back press
 * opens the storage access dialog and removes itself. The constructor registers with the activity
 * for back presses, and remove() unregisters and drops both references.
 */
package com.brivinor.storage;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.easytracker.AnalyticsTrackedActivity;
import com.brivinor.lightspeed.R;
import com.brivinor.navigation.OnBackListener;
import com.brivinor.navigation.OnBackPressedObservable;

public class SelectSdTutorialVideoScreen extends FrameLayout implements OnBackListener {

	private AnalyticsTrackedActivity tracked;
	private OnBackPressedObservable observable;
	private ViewGroup view;

	public SelectSdTutorialVideoScreen(final AnalyticsTrackedActivity tracked) {
		super(tracked);
		this.tracked = tracked;
		// The activity must also be an OnBackPressedObservable, otherwise construction stops with
		// a ClassCastException before any view is added.
		if (tracked instanceof OnBackPressedObservable) {
			this.observable = (OnBackPressedObservable) tracked;
			observable.registerOnBackListener(this);
		} else {
			throw new ClassCastException(
					tracked.toString()
							+ " must implement OnBackPressedObservable");
		}

		view = loadView(tracked);
		tracked.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		
		// The lookup works because loadView has already inflated the layout into this FrameLayout.
		final VideoView videoView = (VideoView) findViewById(R.id.videoView);
		
		Uri video = Uri.parse("android.resource://" + tracked.getPackageName() + "/" +R.raw.tutorial);
		videoView.setVideoURI(video);
		// loop the tutorial video
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer player) {
				  videoView.start();
				
			}
		});

		videoView.start();
		
		
	}

	private ViewGroup loadView(AppCompatActivity activity) {
		// With this view as root, inflate attaches the layout here and returns this view.
		ViewGroup layout = (ViewGroup) inflate(activity, R.layout.video_select_sd, this);
		
		return layout;
	}



	@Override
	public boolean onBackPressed() {
		// The dialog must be shown before remove(), which sets tracked to null.
		StorageAccessFrameworkUtil.displayStorageAccessDialog(tracked);
        remove();
		return true;
	}

	private void remove() {
		((ViewGroup) view.getParent()).removeView(view);
		observable.removeOnBackClickListener(this);
		observable = null;
		tracked = null;

	}

}
