/*
 * Declares one member-less marker interface that types can implement as a tag.
 */
package com.brivinor.lightspeed

interface LightspeedTargetMarker
