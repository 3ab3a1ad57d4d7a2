/*
 * Carries an EnumSet of SynchronizeManager.SyncTask values and has no setter. The getter returns
 * the stored set itself, and EnumSet is mutable, so callers can still change its contents.
 */
package eu.ixdanix.gokarlsruhe.app.common.EventMessages;

import eu.ixdanix.gokarlsruhe.app.net.SynchronizeManager;

import java.util.EnumSet;

public class MsgSyncTask {

    private EnumSet<SynchronizeManager.SyncTask> syncTasks;

    public MsgSyncTask(EnumSet<SynchronizeManager.SyncTask> tasks) {
        syncTasks = tasks;
    }

    public EnumSet<SynchronizeManager.SyncTask> getSyncTasks() {
        return syncTasks;
    }
}
