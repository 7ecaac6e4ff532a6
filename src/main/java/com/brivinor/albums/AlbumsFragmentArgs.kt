/*
 * Holds the screen's collectionId navigation argument and rebuilds it from a Bundle or a
 * SavedStateHandle, using -1 when the key is absent.
 */
package com.brivinor.albums

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class AlbumsFragmentArgs(
    val collectionId: Int = -1,
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AlbumsFragmentArgs {
            // The class loader is set before reading, so the bundle can unparcel its contents.
            bundle.classLoader = AlbumsFragmentArgs::class.java.classLoader
            val __collectionId : Int
            if (bundle.containsKey("collectionId")) {
                __collectionId = bundle.getInt("collectionId")
            } else {
                __collectionId = -1
            }
            return AlbumsFragmentArgs(__collectionId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): AlbumsFragmentArgs {
            val __collectionId : Int
            if (savedStateHandle.contains("collectionId")) {
                val collectionIdValue : Int? = savedStateHandle["collectionId"]
                // A key that is present but holds null is rejected with an exception, whereas an
                // absent key yields -1.
                if (collectionIdValue == null) {
                    throw IllegalArgumentException("Argument \"collectionId\" of type integer does not support null values")
                }
                __collectionId = collectionIdValue
            } else {
                __collectionId = -1
            }
            return AlbumsFragmentArgs(__collectionId)
        }
    }
}
