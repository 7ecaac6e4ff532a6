package com.brivinor

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The README's start command: starts the app as its launcher does, prints the screen and writes a PNG of it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val activity = AppHost.launch()
        println("Screen: " + activity.javaClass.name)
        print(AppHost.describe(activity))
        println("PNG: " + AppHost.snapshot(activity, File(System.getProperty("basedir"), "target/start-screen.png")).absolutePath)
    }
}
