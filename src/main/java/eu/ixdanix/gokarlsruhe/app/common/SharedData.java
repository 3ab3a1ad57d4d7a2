/*
 * Keeps process-wide values in one lazily created object: the signed-in user, the push token and
 * the device id, which is sent to the server as client info.
 */
package eu.ixdanix.gokarlsruhe.app.common;

import android.support.annotation.Nullable;

import eu.ixdanix.gokarlsruhe.app.model.MUser;
import eu.ixdanix.gokarlsruhe.common.messages.CommonFields;

public class SharedData {

    private static SharedData instance = null;

    private MUser mCurrentUser;
    private String gcmToken;
    private String deviceId;

    private SharedData() {

    }

    /**
     * The first call creates the instance and later calls return the same one; its values live
     * only as long as the process.
     */
    public static SharedData getInstance() {
        if (instance == null) {
            instance = new SharedData();
        }
        return instance;
    }

    public String getGcmToken() {
        return gcmToken;
    }

    public void setGcmToken(String gcmToken) {
        this.gcmToken = gcmToken;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Builds a new ClientInfo on every call from the current device id, so setDeviceId has to come
     * first.
     */
    public CommonFields.ClientInfo getClientInfo() {
        return CommonFields.ClientInfo.newBuilder()
                .setDeviceId(deviceId)
                .build();
    }

    public void setCurrentUser(MUser currentUser) {
        mCurrentUser = currentUser;
    }

    /**
     * Null until setCurrentUser runs; MainService treats null as "no user" and skips syncing.
     */
    @Nullable
    public MUser getCurrentUser() {
        return mCurrentUser;
    }
}
