/*
 * Walkthrough page that shows progress while old media is imported by the scanners, then lets the
 * user leave the wizard. The constructor inflates the layout, disables the finish button and
 * registers UIHandler with Scanners for progress messages. A one-second timer polls
 * Scanners.isScanning and, once scanning stops, swaps to an enabled finish button on the UI
 * thread. Pressing that button, or gaining focus after scanning has stopped, turns the wizard flag
 * off and launches the completion intent.
 */
package com.wellenor.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellenor.vaultydev.Scanners;
import com.wellenor.vaultydev.Settings;
import com.wellenor.vaultypro.R;

import java.util.Timer;
import java.util.TimerTask;

public class ImportOldVaultView extends RelativeLayout implements WalkthroughActivity.WalkthroughFocusChange{
	Activity activity; 
	Timer timer;
	ProgressBar scanning;
	ProgressBar importingProgress;
	TextView importDetailText;
	public String title;
	Intent onComplete;
	Button finishButton;
	View loadingView;
	
	public ImportOldVaultView(Activity activity, Intent onComplete) {
		super(activity);
		this.activity = activity;
		this.title = activity.getString(R.string.walkthrough_import_old_vault);
		activity.getLayoutInflater().inflate(R.layout.help_scan_import, this);

		this.finishButton = (Button) findViewById(R.id.finish);
		this.loadingView = (View) findViewById(R.id.loading_view);
		this.scanning = (ProgressBar) findViewById(R.id.scanning_progress_bar);
		this.importingProgress = (ProgressBar) findViewById(R.id.importing_progress_bar);
		this.importDetailText = (TextView) findViewById(R.id.import_detail_text);
		this.onComplete = onComplete;

		finishButton.setEnabled(false);
		finishButton.setText(R.string.walkthrough_wait_to_finish_scanning);
		finishButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				continueToVaulty();
			}
		});
		
		
		// If scanning has already stopped, the page is shown finished at once; this runs before
		// the timer exists, which is why closeImportView checks timer for null.
		if (!Scanners.isScanning) closeImportView();
		Scanners.registerScannerViewForUpdates(UIHandler);
		timer = new Timer();
		TimerTask timerTask  = new TimerTask() {			
			@Override
			public void run() {
				// Runs on the timer's own thread, so the view changes are posted to the UI thread
				// while the timer is cancelled directly to stop further polling.
				if (!Scanners.isScanning) {
					activity.runOnUiThread(new Runnable(){
						public void run() {
							closeImportView();
						}						
					});
					timer.cancel();
				}
			}				
		};
		// The first check comes after one second and then repeats every second until scanning
		// stops.
		this.timer.schedule(timerTask, 1000, 1000);
	}

	/**
	 * Can run twice, from the constructor check and from the timer; cancelling an already
	 * cancelled timer and repeating the view changes does no harm.
	 */
	private void closeImportView(){
		if (timer != null) timer.cancel();
		this.loadingView.setVisibility(View.GONE);
		finishButton.setText(R.string.walkthrough_on_to_vaulty);
		finishButton.setEnabled(true);
		
	}
	
	private void continueToVaulty(){
		Settings.setDoFirstRunWizard(false);
		this.activity.startActivity(onComplete);
		this.activity.finish();
	}

	public void onFocusChange(boolean gain, int level, int direction) {
		// Focus alone does not leave the page while a scan is still running; the user waits for
		// the finish button instead.
		if (gain && (!Scanners.isScanning)) continueToVaulty();
	}

	/**
	 * Receives progress messages from the scanners with arg1 items done out of arg2 in total. The
	 * first message hides the indeterminate scanning bar and shows the import bar and its text.
	 */
	public Handler UIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			activity.runOnUiThread(new Runnable(){
				public void run(){
					if (scanning.getVisibility() == View.VISIBLE)
						scanning.setVisibility(View.GONE);
					if (importingProgress.getVisibility() != View.VISIBLE){
						importingProgress.setVisibility(View.VISIBLE);
						importDetailText.setText(R.string.importing_old_media);
					}
					// For example, 3 of 12 gives 0.25 * 100 = 25 percent. If arg2 is 0, the float
					// division gives infinity or NaN, which the int cast turns into
					// Integer.MAX_VALUE or 0.
					int progress = (int)(( (float)msg.arg1 / (float)msg.arg2) * 100f);
					Log.i("Vaulty", msg.arg1+" of "+msg.arg2+" progress = "+progress);
					importingProgress.setProgress(progress);
				}
			});
		}
	};
}
