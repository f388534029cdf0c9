/*
 * Posted on the main thread once a gallery reload finishes.
 */
package kr.co.bribetra.jphoto.eventbus.event;

public class ReloadGalleryCompletedEvent {
}
