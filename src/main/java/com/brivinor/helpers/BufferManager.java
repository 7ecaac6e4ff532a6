package com.brivinor.helpers;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Manages a queue of buffers so it can recycle instead of many trashings.
 */
public class BufferManager {
	
	/**
	 * A small buffer size in bytes
	 */
	private static final int smallBufferSize = 64 * 1024;  //64k

	/**
	 * A large buffer size in bytes
	 */
	private static final int largeBufferSize = 2 * 1024 * 1024;  //2meg

	/**
	 * Stores the unused buffers in a weak way so that they can be GC'd
	 */
	private static ConcurrentLinkedQueue<WeakReference<byte[]>> unusedBuffers = new ConcurrentLinkedQueue<WeakReference<byte[]>>();

	/**
	 * Stores the large buffers that will be helpful to have for performance
	 */
	private static ConcurrentLinkedQueue<WeakReference<byte[]>> unusedLargeBuffers = new ConcurrentLinkedQueue<WeakReference<byte[]>>();
	
	/**
	 * Gets a recycled small buffer, or a new one if none is available.
	 */
	public static byte[] getBuffer() {
		//Search through the queue for unused buffers.
		
		byte[] buffer = null;
		
		// poll can still return null if another thread empties the queue after the isEmpty check.
		// The loop then rechecks.
		while (!unusedBuffers.isEmpty() && buffer == null) {
			WeakReference<byte[]> next = unusedBuffers.poll();
			if (next == null) {
				continue;
			}
			
			// A buffer already collected gives null here, so the loop moves on to the next entry.
			buffer = next.get();
		}
		
		if (buffer == null) {
			// 64 * 1024 = 65,536 bytes; recycleBuffer accepts exactly this length.
			buffer = new byte[smallBufferSize];
		}
		
		return buffer;
	}
	
		/**
		 * Gets a recycled large buffer, or a new one if none is available.
		 */
		public static byte[] getLargeBuffer() {
			//Search through the queue for unused buffers.
			
			byte[] buffer = null;
			
			while (!unusedLargeBuffers.isEmpty() && buffer == null) {
				WeakReference<byte[]> next = unusedLargeBuffers.poll();
				if (next == null) {
					continue;
				}
				
				buffer = next.get();
			}
			
			if (buffer == null) {
				// 2 * 1024 * 1024 = 2,097,152 bytes; recycleBuffer accepts exactly this length.
				buffer = new byte[largeBufferSize];
			}
			
			return buffer;
		}
	
	/**
	 * Returns a buffer to the pool. Buffers of any other size than the managed ones are ignored.
	 * @param buffer
	 */
	public static void recycleBuffer(byte[] buffer) {
		if (buffer == null) {
			return;
		}
		// Only these two exact lengths are pooled. Weak references mean the pool never keeps a
		// buffer alive, and the caller must stop using a buffer once it is recycled, because it
		// may be handed out again.
		if (buffer.length == smallBufferSize) {
			unusedBuffers.add(new WeakReference<byte[]>(buffer));
		} else if (buffer.length == largeBufferSize) {
			unusedLargeBuffers.add(new WeakReference<byte[]>(buffer));
		}
	}
}
