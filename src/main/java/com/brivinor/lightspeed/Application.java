/*
 * Starts the application, then initializes the tag manager on a separate thread named
 * initTagManager, so onCreate returns without waiting for it.
 */
package com.brivinor.lightspeed;

import android.annotation.SuppressLint;

import com.brivinor.dynamicconfig.tagmanager.ContainerHolderSingleton;

public class Application extends App {
    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContainerHolderSingleton.initializeTagManager(Application.this);
            }
        }, "initTagManager").start();
    }
}
