/*
 * Lists every request SmatekManager can send to the device's system service: power, display, date
 * and time, volume, Ethernet set-up and status, storage paths, listener registration, data erase,
 * a package-name filter, raw node access and input injection. Each method may throw
 * RemoteException. SmatekManager passes the calls through unchanged, except for a few that it
 * answers from local files.
 */
package android.os;

import android.app.ISmatekListener;
import android.view.InputEvent;

/**
 * The device's system service behind SmatekManager. Every request that the manager does not
 * answer from local files goes through it.
 */
public interface ISmatekService {
    void shutdown() throws RemoteException;

    void reboot() throws RemoteException;

    void screenshots(String path, String fileName) throws RemoteException;

    void setBrightness(int brightness) throws RemoteException;

    void setRotation(String rotation) throws RemoteException;

    void setLcdBlackLight(boolean enable) throws RemoteException;

    void setSysDate(int year, int month, int day) throws RemoteException;

    void setSysTime(int hour, int minute) throws RemoteException;

    void setSysVolume(int volume) throws RemoteException;

    void setDateTime24hour(boolean h24) throws RemoteException;

    String getEthernetIpAddress() throws RemoteException;

    /**
     * StandInSmatekService reports 1 once connectEth has run and 0 once disconnectEth has run.
     */
    int getEthernetLinkStatus() throws RemoteException;

    String getNetmask() throws RemoteException;

    String getGateway() throws RemoteException;

    String getDns() throws RemoteException;

    void disconnectEth(String iface) throws RemoteException;

    void connectEth(String iface) throws RemoteException;

    void switchDHCP() throws RemoteException;

    String getPrimaryStoragePath() throws RemoteException;

    String getSdcardPath() throws RemoteException;

    String getUSBPath() throws RemoteException;

    /**
     * Unregistering only takes effect when it is given the same callback object that was
     * registered; SmatekManager passes the same SmatekCallBackImpl instance to both calls.
     */
    void registerSmatekListener(ISmatekListener callback) throws RemoteException;

    void unRegisterSmatekListener(ISmatekListener callback) throws RemoteException;

    /**
     * StandInSmatekService keeps dns1 and ignores dns2.
     */
    void setStaticIpConfiguration(String ipAddress, String netmask, String gateway, String dns1,
            String dns2) throws RemoteException;

    void goToSleep() throws RemoteException;

    void wakeUp() throws RemoteException;

    void openOrCloseScreen(boolean enable) throws RemoteException;

    void eraseAllData() throws RemoteException;

    void setFilterPermissionPackageName(String packageName) throws RemoteException;

    void writeToNode(String node, String value) throws RemoteException;

    String getDataFromNode(String node) throws RemoteException;

    void injectInputEvent(InputEvent inputEvent) throws RemoteException;
}
