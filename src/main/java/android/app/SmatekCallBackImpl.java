package android.app;

/**
 * The callback that SmatekManager registers with the device's service. It hands each event to
 * the manager's current listener, and drops it when there is none.
 */
class SmatekCallBackImpl implements ISmatekListener {
    private final SmatekManager mSmatekManager;

    SmatekCallBackImpl(SmatekManager smatekManager) {
        mSmatekManager = smatekManager;
    }

    @Override
    public void onKeyEvent(int keyCode, int action) {
        ISmatekListener listener = mSmatekManager.mSmatekListener;
        if (listener != null) {
            listener.onKeyEvent(keyCode, action);
        }
    }

    @Override
    public void ethernetLinkState(int state) {
        ISmatekListener listener = mSmatekManager.mSmatekListener;
        if (listener != null) {
            listener.ethernetLinkState(state);
        }
    }
}
