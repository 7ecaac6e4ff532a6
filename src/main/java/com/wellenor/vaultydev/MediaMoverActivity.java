/*
 * Receives media shared to the app through a send intent and hands it to HideService for hiding,
 * reporting progress and the outcome on the UI thread. onCreate builds the UIHandler and calls
 * usrReady() straight away when no password is asked for hiding items; launchActivity starts
 * moveMedia only once usrReady is set. moveMedia shows the progress dialog, saves the intent in i
 * and starts run() on a worker thread, which turns each shared content URI into MediaItems through
 * addFileFromContentURI. The worker posts SUCCESS or FAILURE to uiHandler, which also applies
 * progress messages to the dialog carried in msg.obj.
 */
package com.wellenor.vaultydev;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.widget.Toast;

import com.wellenor.vault.helpers.AnalyticsHelper;
import com.wellenor.vault.helpers.DatabaseHelper;
import com.wellenor.vault.helpers.LogMethods;
import com.wellenor.vault.mediahandlers.MediaItem;
import com.wellenor.vaultypro.R;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class MediaMoverActivity extends LoginActivity implements Runnable {

	protected static final String tag = "Vaulty-MediaMover";
	public static final int FAILURE = 30;
	public static final int SUCCESS = 31;
	protected Handler uiHandler;
	Intent i;
	private ProgressDialog pd = null; // This is the progress dialog instance

	/**
	 * Queries the URI and adds one MediaItem per cursor row, each tagged with the URI string it
	 * came from. Returns false when the query throws or yields no cursor, or when any row fails to
	 * build; failing rows are skipped while the rest are still added, and an empty cursor adds
	 * nothing yet returns true.
	 */
	private boolean addFileFromContentURI( CopyOnWriteArraySet<MediaItem> filesToMove, Uri contentURI )
	{
		boolean perfectSuccess = true;
		Cursor c = null;
		String uri = contentURI.toString();
		try
		{
			c = managedQuery( contentURI, null, null, null, null );
		}
		catch ( Exception e )
		{
			
		}
		if ( c != null )
		{
			DatabaseHelper.MediaColumnIndex cIndex = new DatabaseHelper.MediaColumnIndex( c );

			if ( c.moveToFirst() )
			{
				do
				{
					try
					{
						MediaItem mi = new MediaItem( c, false, cIndex );
						mi.uri = uri;
						filesToMove.add( mi );
					}
					catch ( Exception e )
					{
						perfectSuccess = false;
					}
				} while ( c.moveToNext() );

				c.close();
			}
		}
		else
		{
			perfectSuccess = false;
		}

		return perfectSuccess;
	}

	/**
	 * Replaces login window creation with a no-op, so this activity shows no login screen of its
	 * own.
	 */
	public void createLogin()
	{
		return; // don't make any login window
	}

	@Override
	void launchActivity()
	{
		// Nothing happens while usrReady is still false.
		if ( usrReady )
		{
			moveMedia();
		}
	}

	private void moveMedia()
	{
		LogMethods.logMethod( tag );
		
		// This is the progress dialog that will be updated by
		// HideService as it hides the files.
		pd = new ProgressDialog( this );
		pd.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
		pd.setCancelable( false );
		pd.setTitle( this.getString( R.string.dialog_hiding_items ) );
		pd.setMessage( this.getString( R.string.preparing_to_hide ) );
		// Stays indeterminate until the first progress message (what 13) supplies a total.
		pd.setIndeterminate( true );
		try
		{
			pd.show();
		}
		catch ( Exception e )
		{
			
		}

		// i must be set before the thread starts, because run() reads the action and extras from
		// it.
		i = getIntent();
		Thread thread = new Thread( this );
		thread.start();
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		LogMethods.logMethod( tag );
		super.onConfigurationChanged( newConfig );
		if ( !loggingIn )
		{
			AnalyticsHelper.setContentViewAndTrack( R.layout.loading_screen, "Media Mover", this );
		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		LogMethods.logMethod( tag );
		super.onCreate( savedInstanceState );

		Config.OPERATING_MODE = this.getResources().getInteger( R.integer.free_stocks_or_beta );

		// Created on the main thread in onCreate, so messages sent from the worker thread are
		// handled on the UI thread.
		uiHandler = new UIHandler();

		if ( !Settings.getAskPassHidingItems( this ) )
		{
			usrReady();
		}
	}

	@Override
	public void run()
	{
		// Gives the worker thread its own Looper; loop() is never called here.
		Looper.prepare();
		LogMethods.logMethod( tag );
		boolean perfectSuccess = true;
		CopyOnWriteArraySet<MediaItem> filesToMove = new CopyOnWriteArraySet<MediaItem>();
		String theAction = i.getAction();
		DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper( this );
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		// Multi-item shares carry an ArrayList of URIs in EXTRA_STREAM, and any other action is
		// read as a single URI. A missing list or missing extras marks the run as failed, but
		// hiding still runs for whatever was collected.
		if ( android.content.Intent.ACTION_SEND_MULTIPLE.equals( theAction ) )
		{
			ArrayList< Parcelable > fileList = i.getParcelableArrayListExtra( Intent.EXTRA_STREAM );

			if ( fileList != null )
			{

				for ( Parcelable parcelable : fileList )
				{
					Uri contentURI = (Uri) parcelable;
					if ( !addFileFromContentURI( filesToMove, contentURI ) )
					{
						perfectSuccess = false;
					}
				}
			}
			else
			{
				perfectSuccess = false;
			}
		}
		else
		{

			Bundle extras = i.getExtras();
			Uri contentURI = null;
			
			if (extras!=null)
			{
				if ( extras.containsKey( android.content.Intent.EXTRA_STREAM ) )
				{
					contentURI = (Uri) extras.get( Intent.EXTRA_STREAM );
				}

				if ( contentURI != null )
				{
					if ( !this.addFileFromContentURI( filesToMove, contentURI ) )
					{
						perfectSuccess = false;
					}
				}
			}
			else
			{
				perfectSuccess = false;
			}
		}

		Message msg = Message.obtain();
		// hideAndQueue is on the left of && so it always runs, and && binds tighter than ?:, so
		// SUCCESS needs both a successful hide and every URI read; for example, a successful hide
		// with one unreadable URI still gives FAILURE.
		msg.what = HideService.hideAndQueue( this, db, filesToMove, pd, uiHandler, true ) && perfectSuccess ? SUCCESS : FAILURE;

		// The database is closed before the result is sent to the UI thread.
		db.close();
		uiHandler.sendMessage( msg );
	}

	class UIHandler extends Handler {
		@Override
		public void handleMessage( Message msg )
		{
			LogMethods.logMethod( tag );
			// Get the dialog from the sent message
			ProgressDialog progressDialog = (ProgressDialog) msg.obj;

			// Decide what to do based on the message
			switch ( msg.what )
			{
				case FAILURE:
					// Tell the user some items could not be hidden, then finish as on success
					Toast.makeText( MediaMoverActivity.this, getString( R.string.some_items_cant_be_vaulted ),
							Toast.LENGTH_LONG ).show();

				case SUCCESS:
					// Tell the user to go back and finish
					Toast.makeText( MediaMoverActivity.this, getString( R.string.press_back_to_refresh_gallery ),
							Toast.LENGTH_LONG ).show();
					// A FAILURE message reaches here by falling through, so it shows both toasts
					// before the activity finishes.
					MediaMoverActivity.this.finish();
					break;

				// arg1 is the number done and arg2 the total; for example, arg1 3 and arg2 10 show
				// the message formatted with 10, a maximum of 10 and progress 3.
				case 13:
					// Update the progress of the dialog
					try
					{
						progressDialog.show();
						progressDialog.setIndeterminate( false );
						progressDialog.setMessage( String.format(
								MediaMoverActivity.this.getString( R.string.moving_n_items_to_vault ),
								msg.arg2 ) );
						progressDialog.setMax( msg.arg2 );
						progressDialog.setProgress( msg.arg1 );
					}
					catch ( Exception e )
					{
						
					}
					break;
				case 18:
				// Show that the gallery is being refreshed
					try
					{
						progressDialog.show();
						progressDialog.setTitle( MediaMoverActivity.this.getString( R.string.please_wait ) );
						progressDialog.setMessage( MediaMoverActivity.this
								.getString( R.string.refreshing_gallery ) );
						progressDialog.setIndeterminate( true );
					}
					catch ( Exception e )
					{
					
					}
					break;
				// After cancelling, control falls into default, which only breaks.
				case 14:
				// Close the dialog
					try
					{
						progressDialog.cancel();
					}
					catch ( Exception e )
					{
						
					}
				default:
					break;
			}
		}
	}
}
