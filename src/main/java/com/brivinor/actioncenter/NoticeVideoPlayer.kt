/*
 * Declares an empty class whose only member is an empty companion.
 */
package com.brivinor.actioncenter

class NoticeVideoPlayer {

    companion object
}
