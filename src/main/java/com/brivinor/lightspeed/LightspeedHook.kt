/*
 * Declares two member-less marker interfaces that types can implement as tags.
 */
package com.brivinor.lightspeed

interface LightspeedCHAMarker

interface LightspeedHierarchyMarker
