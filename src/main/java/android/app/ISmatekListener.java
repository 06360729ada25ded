package android.app;

/**
 * SmatekManager keeps only one listener; adding another replaces the previous one.
 */
public interface ISmatekListener {
    /**
     * When get key event/
     *
     * @param keyCode
     *            the key code for the event
     * @param action
     *            the action for specified key code
     */
    public void onKeyEvent(int keyCode, int action);

    /**
	 * Callback to report the ethernet link state.
	 * @param state
	 */
	public void ethernetLinkState(int state);
}
