package com.brivinor.lightspeed;

/**
 * Entry point of the application component (AppComponent implements it).
 */
public interface h_2 {}
