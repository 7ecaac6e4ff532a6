/*
 * Declares an empty class that takes no constructor arguments and has an empty companion object.
 */
package com.brivinor.di.ads

class AdsManagerImpl(
) {
    companion object
}
