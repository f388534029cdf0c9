/*
 * Opens or closes the loading dialog; any code but EVENT_SHOW closes it.
 */
package kr.co.bribetra.jphoto.eventbus.event;

public class LoadingDialogEvent {
	public static final int EVENT_SHOW = 0;
	public static final int EVENT_DISMISS = 1;

	private final int mEvent;

	public LoadingDialogEvent(int event) { mEvent = event; }

	public int getEvent() { return mEvent; }
}
