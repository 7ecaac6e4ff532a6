package com.brivinor.lightspeed;

/**
 * Reason for file operation error
 */
public enum FileOperationError {
	/**
	 * Reordering these constants changes their ordinal values.
	 */
	FAILED_TO_COPY,
	FAILED_TO_DELETE,
	OUT_OF_SPACE
}
