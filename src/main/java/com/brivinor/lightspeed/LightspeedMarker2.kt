/*
 * Declares an empty marker interface that has no members to implement.
 */
package com.brivinor.lightspeed

interface LightspeedMarker2
