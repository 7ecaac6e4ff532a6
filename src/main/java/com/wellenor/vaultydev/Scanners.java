package com.wellenor.vaultydev;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.wellenor.vault.helpers.DatabaseHelper;
import com.wellenor.vault.helpers.FileHelper;
import com.wellenor.vault.helpers.LogMethods;
import com.wellenor.vault.mediahandlers.FolderItem;
import com.wellenor.vault.mediahandlers.GalleryFragment;
import com.wellenor.vault.mediahandlers.ListWorker;
import com.wellenor.vault.mediahandlers.MediaItem;
import com.wellenor.vaultypro.R;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/*
 * Scanners contains methods for scanning for vault items. The first scans for old v2 vaults and imports their files.
 * The second is a file system scan for .vdata files that are not yet in the vault, which are then imported.
 */@SuppressWarnings("deprecation")
public class Scanners {
	/**
	 * Receives progress from sendUpdate; while null, updates are dropped.
	 */
	static Handler UIHandler;
	public volatile static boolean isScanning = false; // prevent scanners from firing multiple times

	/**
	 * Compressed .vdata files are deleted and the rest are parsed and inserted into Media;
	 * unreadable files are skipped. The gallery is refreshed once (what 0) only if at least one
	 * insert succeeded.
	 */
	private static void filterCorruptedV3FilesAndImport( SQLiteDatabase db, final Set<String> paths )
	{
		boolean successfullyImportedAnyFiles = false; // only refresh the gallery if something has actually been imported
		DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper( db, "Media" );
		DatabaseHelper.MediaColumnIndex cIndex = new DatabaseHelper.MediaColumnIndex( ih );

		/*
		 * Loop through paths, deleting compressed Vdata files and importing the rest.
		 */
		for ( String path : paths )
		{
			File file = new File( path );

			try
			{
				FileHelper.InputStreamHolder test = new FileHelper.InputStreamHolder( file );

				if ( test.isCompressed() )
				{
					// The stream is closed before the delete so the file is not held open.
					test.close();
					file.delete();
					continue;
				}
				else
				{
					test.close();

					MediaItem temp = new MediaItem();

					if ( temp.populateMediaItemFromVdataFile( file, false ) )
					{
						if ( temp.vault( ih, cIndex, false, false ) )
						{
							successfullyImportedAnyFiles = true;
						}
					}
				}

			}
			catch ( IOException e )
			{
				// the file could not be read; skip it
			}
		}

		ih.close(); // close the insert helper

		if ( successfullyImportedAnyFiles && GalleryFragment.uiHandler != null ) Message.obtain( GalleryFragment.uiHandler, 0 ).sendToTarget();
	}

	/**
	 * Removes in place every path equal to a vaulted item's file path and returns the same set, so
	 * callers may ignore the result. The comparison is exact, so both sides must use the same path
	 * form.
	 */
	private static Set<String> filterVaultedV3Files( Set<String> filePaths )
	{
		ListWorker.waitforVaultToFinishLoading(); // wait until we have *some* list. It may be incorrect but we'll filter that later
		HashSet<MediaItem> items = new HashSet<MediaItem>();

		for ( FolderItem folder : ListWorker.vaultedItems.values() )
		{
			items.addAll( folder.getItems() );
		}

		String pathToRemove = null;

		for ( MediaItem item : items )
		{
			String itemPath = item.getFilePath();
			pathToRemove = null;

			for ( String path : filePaths )
			{
				if ( path.equals( itemPath ) )
				{
					pathToRemove = path;
				}
			}

			if ( pathToRemove != null )
			{
				filePaths.remove( pathToRemove );
			}

			// Stops early once nothing is left to filter.
			if ( filePaths.size() == 0 )
			{
				return filePaths;
			}
		}

		return filePaths;
	}

	/**
	 * Collects .txt, image and video files, but not directories, from the Images and Videos
	 * folders of each old vault. A missing folder makes listFiles return null and is skipped.
	 */
	private static ArrayList<File> findV2VaultFiles()
	{
		ArrayList<File> filesToImport = new ArrayList<File>();
		HashSet<String> vaults = FileHelper.findOldVaults(); // find obscured vault locations

		ArrayList<String> vaultFolders = new ArrayList<String>();
		vaultFolders.add( "Images" );
		vaultFolders.add( "Videos" );

		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept( File file )
			{
				String name = file.getName();
				return ( name.endsWith( ".txt" ) || FileHelper.isImage( name ) || FileHelper.isVideo( name ) )
						&& !file.isDirectory();
			}
		};
		
		File[] files;
		
		for ( String vault : vaults )
		{
			for ( String vaultFolder : vaultFolders )
			{
				files = ( new File( vault, vaultFolder ) ).listFiles( filter );
				if ( files != null )
				{
					for ( int i = 0; i < files.length; i++ )
					{
						filesToImport.add( files[i] );
					}
				}
			}
		}

		return filesToImport;
	}

	private static Set<String> findV3Files()
	{
		return findV3Files( null, null, 0 );

	}

	/**
	 * Walks down from "/" when dirToScan is null and collects canonical paths of writable .vdata
	 * files. The filter returns true only for those files; it queues dotless directories as a side
	 * effect. Names containing a dot are never entered. The root is depth 0 and recursion stops at
	 * depth 5, so directories up to five levels down are listed.
	 */
	private static Set<String> findV3Files( Set<String> filesToImport, File dirToScan, int depth )
	{
		if ( filesToImport == null ) filesToImport = new HashSet<String>();

		final ArrayList<File> dirs = new ArrayList<File>();

		File[] temp = ( dirToScan == null ? new File( "/" ) : dirToScan ).listFiles( new FilenameFilter() {
			@Override
			public boolean accept( File dir, String filename )
			{
				if ( filename.contains( "." ) )
				{
					if ( filename.endsWith( ".vdata" ) )
					{
						return ( new File( dir, filename ) ).canWrite();
					}
				}
				else if ( !( filename.equals( "proc" ) || filename.equals( "sys" ) ) )
				{
					// skip the proc and sys trees; other dotless names are collected as subdirectories to scan
					File file = new File( dir, filename );
					if ( file.isDirectory() )
					{
						String absPath = file.getAbsolutePath();
						// If getCanonicalPath throws, canPath stays empty and the directory is not
						// followed.
						String canPath = "";

						try
						{
							canPath = file.getCanonicalPath();
						}
						catch ( Exception e )
						{

						}

						// only follow directories that are not reached through a link
						if ( canPath.equalsIgnoreCase( absPath ) )
						{
							dirs.add( file );
						}
					}
				}

				return false;
			}

		} );

		if ( temp != null ) for ( File vdata : temp )
		{
			try
			{
				filesToImport.add( vdata.getCanonicalPath() );
			}
			catch ( IOException e )
			{

			}
		}

		if ( depth < 5 )
		{
			for ( File dir : dirs )
			{
				findV3Files( filesToImport, dir, depth + 1 );
			}

			return filesToImport;
		}
		else
		{
			return filesToImport;
		}
	}

	private static void importV2Vaults( Context context, ArrayList<File> filesToImport )
	{
		MediaItem mi;
		File temp;
		DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper( context.getApplicationContext() );
		SQLiteDatabase db = dbHelper.getWritableDatabase(); // used to insert items into the database
		int totalFiles = filesToImport.size(), pos = 0;
		boolean successfullyImportedAnyFiles = false; // only refresh the gallery if something has actually been imported
		DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper( db, "Media" );
		DatabaseHelper.MediaColumnIndex cIndex = new DatabaseHelper.MediaColumnIndex( ih );

		for ( File file : filesToImport )
		{
			pos++;
			
			// what 21 with a 1-based position and the total.
			sendUpdate( 21, pos, totalFiles, "this should be externalized... also should have a useful message made" );

			// Three levels up, then Camera, with ".txt" stripped: /x/vault/Images/a.jpg.txt gives
			// /x/Camera/a.jpg.
			temp = new File( file.getParentFile().getParentFile().getParent() + "/Camera",
					file.getName().replace( ".txt", "" ) );

			if ( file != null )
			{
				mi = new MediaItem( file );
				mi.originalPath = temp.getAbsolutePath();

				if ( mi.vault( ih, cIndex ) )
				{
					successfullyImportedAnyFiles = true;
				}
			}
		}

		ih.close(); // close the insert helper

		if ( successfullyImportedAnyFiles )
		{
			if ( GalleryFragment.uiHandler != null )
			{
				// the gallery is open, so report the import through the scanner view
				sendUpdate( 21, pos, totalFiles, "finished importing old files... now scanning for \"lost\" new files" );
			}
			else
			{
				// With no gallery handler, the flag is left for GalleryActivity to show.
				GalleryActivity.displayImportMessage = true; // display a notification so the user knows that something has been imported
			}

		}

		db.close(); // close the database used to insert items
		dbHelper.close(); // close the dataHelper
	}

	public static void registerScannerViewForUpdates( Handler handler )
	{
		UIHandler = handler;
	}

	/* master scanner method */public static void runScanners( Context context )
	{
		boolean start;
		synchronized ( Scanners.class ) { start = !isScanning; isScanning = true; }
		if ( start ) /* prevent scanner from running multiple instances */
		{
			LogMethods.logMethod( "Vaulty-Login" );
			//Wipe old files from the .sdata directory
			File f = new File( Settings.getVaultLocation( context.getApplicationContext() ) + "/.sdata/" );
			// The cutoff is now minus 300000 ms.
			FileHelper.deleteTree( f, System.currentTimeMillis() - 300000, true, false ); //wipe any data 5 minutes or older

			// load the vault list so the scans below can filter against it
			ListWorker.loadListThreaded( context, false, true );
			ListWorker.loadList( context, true, false );

			final boolean doFullScan = Settings.isFullScanNeeded( context ); // only scan the whole file system when needed

			if ( doFullScan )
			{
				ArrayList<File> filesToImport = findV2VaultFiles();
				importV2Vaults( context, filesToImport ); // import any v2.x vaults
				
				// Paths already in the vault list are removed before import so they are not
				// inserted twice.
				Set<String> temp = findV3Files();
				filterVaultedV3Files( temp );

				DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper( context );
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				filterCorruptedV3FilesAndImport( db, temp );
				db.close();
				dbHelper.close();
				
				// Set only after both imports, so a run that ends before this line repeats the
				// full scan next time.
				Settings.setFullScanCompleted( context );
			}

			// Runs on every call, whether or not a full scan happened.
			HideService.setToLaunchLater(context.getApplicationContext()); //Schedule HideService to launch later
			isScanning = false;
		}
	}

	public static void runScannersAsync( final Context context )
	{
		// Shows a spinner while runScanners runs in the background. The completion toast appears
		// only if the dialog was still showing.
		AsyncTask<Integer, Integer, Integer> task = new AsyncTask<Integer, Integer, Integer>() {
			ProgressDialog pd = null;

			@Override
			protected Integer doInBackground( Integer... params )
			{
				Scanners.runScanners( context );
				return null;
			}

			@Override
			protected void onPostExecute( Integer result )
			{
				pd.setCancelable( true );

				if ( pd.isShowing() )
				{
					try
					{
						pd.dismiss();
					}
					catch ( Exception e )
					{
						
					}

					Toast.makeText( context, R.string.scan_completed, Toast.LENGTH_LONG ).show();
				}
			}

			@Override
			protected void onPreExecute()
			{
				try
				{
					pd = new ProgressDialog( context );
					pd.setTitle( context.getText( R.string.scan ) );
					pd.setCancelable( false );
					pd.setMessage( context.getText( R.string.scanning_for_old_vaults ) );
					pd.setProgressStyle( ProgressDialog.STYLE_SPINNER );
					pd.show();
				}
				catch ( Exception e )
				{
					
				}
			}

			@Override
			protected void onProgressUpdate( Integer... values )
			{
				for ( Integer progress : values )
				{
					try
					{
						pd.show();
						pd.setProgress( progress );
					}
					catch ( Exception e )
					{
						
					}
				}
			}
		};

		// doInBackground never reads these params.
		Integer[] params = new Integer[2];

		task.execute( params );
	}

	public static void runScannersThreaded( final Context context )
	{
		// Checked here only to avoid starting a thread; runScanners checks again on the worker.
		if ( !isScanning )
		{
			// Start thread for the scanners
			Thread cleaner = new Thread() {
				@Override
				public void run()
				{
					Scanners.runScanners( context );
				}
			};

			// run cleaner at low priority
			cleaner.setPriority( 3 );
			cleaner.start();
		}
	}
	
	/**
	 * dispatchMessage calls the handler directly on the calling thread instead of queueing, so the
	 * handler runs on the scanning thread.
	 */
	public static void sendUpdate(int what, int arg1, int arg2, Object obj){
		if (UIHandler != null) {
			Message msg = Message.obtain( UIHandler );
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = obj;
			UIHandler.dispatchMessage( msg );
		}
	}
	
	/**
	 * Same as above with arg1 and arg2 set to 0.
	 */
	public static void sendUpdate(int what, Object obj){
		sendUpdate(what, 0, 0, obj);
	}
	
}
