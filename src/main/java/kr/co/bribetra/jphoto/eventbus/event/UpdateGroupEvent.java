/*
 * Posted on the main thread each time one day's group joins the gallery.
 */
package kr.co.bribetra.jphoto.eventbus.event;

import kr.co.bribetra.jphoto.DataManager;

public class UpdateGroupEvent {
	private final DataManager.Group mGroup;

	public UpdateGroupEvent(DataManager.Group group) { mGroup = group; }

	public DataManager.Group getGroup() { return mGroup; }
}
