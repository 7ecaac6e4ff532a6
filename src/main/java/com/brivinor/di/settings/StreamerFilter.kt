package com.brivinor.di.settings

/**
 * The media filter of the open vault, created on first use by AppSettings.activeFilter; it holds
 * no state of its own.
 */
class StreamerFilter
