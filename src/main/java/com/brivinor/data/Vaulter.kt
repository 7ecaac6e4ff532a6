/*
 * Builds IntentImporterRunnable instances wired to the App's settings and storage, passing along
 * the caller's context and a collection id that defaults to -1.
 */
package com.brivinor.data

import android.content.Context

import com.brivinor.lightspeed.App

import provider.IntentImporterRunnable

/**
 * Vaulter - Factory for [IntentImporterRunnable] instances bound to the
 * application's settings and storage
 */
class Vaulter {
    
    companion object {
        
        fun create(
            context: Context,
            collectionId: Int = -1
        ): IntentImporterRunnable {
            // Access settings and storage through application context
            val applicationContext = context.applicationContext
            // Fails with IllegalStateException when the application context is not App, before
            // storage is read.
            val settings = if (applicationContext is App) {
                applicationContext.settings
            } else {
                throw IllegalStateException("Application context not available")
            }
            val storage = if (applicationContext is App) {
                applicationContext.storage
            } else {
                throw IllegalStateException("Application context not available")
            }

            // The runnable gets the caller's context, not the application context used above.
            return IntentImporterRunnable(context, settings, storage, collectionId)
        }
    }
}
