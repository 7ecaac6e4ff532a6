package com.brivinor.helpers;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * {@link MediaScannerConnection} isn't of great utility if you're waiting for it scan more than 1 thing.
 * A small extension to fix it.
 * Typical Usage:
 * Create one, call "scanFile" and it'll scan it asynchronously.
 * call finish to let it know not to wait for more files ever. 
 */
public class AsyncPhotoScanner {
	public final AtomicBoolean finished = new AtomicBoolean(false);
	private final AtomicReference<MediaScannerConnection> msConn = new AtomicReference<MediaScannerConnection>(null);
	private final LinkedBlockingQueue<File> unvaultedFiles = new LinkedBlockingQueue<File>();
	
	public AsyncPhotoScanner(Context c) { 
		msConn.set(new MediaScannerConnection(c, new MediaScannerConnection.MediaScannerConnectionClient(){

			@Override
			public void onMediaScannerConnected() {
				// Draining starts only after the connection is up. Files queued earlier simply
				// wait in the queue.
				new Thread(() -> {
					File f;
					// Exits only once finish() is set and the queue is empty, so files queued
					// before finish are still scanned. Without finish() this thread never ends.
					while(!unvaultedFiles.isEmpty() || !finished.get()){
						if((f = unvaultedFiles.poll()) == null){
							//Sleep so we don't busy wait.
							try { Thread.sleep(50); } catch(InterruptedException e) { } 
						} else {
							String path = f.getAbsolutePath();
							// Prefers the canonical path and keeps the absolute path if resolution
							// fails.
							try { path = f.getCanonicalPath(); } catch (IOException e1) {}
							try { 
								msConn.get().scanFile(path, null);
							} catch(Exception e){}
						}
					}
					
					// The connection is released only after the last queued file has been handed
					// to the scanner.
					if(msConn.get() != null) msConn.get().disconnect();
					msConn.set(null);
				}, "AsyncPhotoScanner").start();
			}

			@Override
			public void onScanCompleted(String path, Uri uri) {}}));
        msConn.get().connect();
	}
	
	public void scanFile(File f){
		// The queue is unbounded, so put does not block in practice.
		try { unvaultedFiles.put(f); } catch(InterruptedException e) { e.printStackTrace(); }
	}
	
	public void finish(){
		finished.set(true);
	}
}
