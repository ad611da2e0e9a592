package com.lansalix.async.trans.internal;

import com.lansalix.async.trans.TaskInfo;
import com.lansalix.async.trans.internal.IRawListener;

/**
 * Calls that TransmissionManager makes on the bound TransmissionService.
 */
interface ITransmission {
    void setRootStorageDirectory(String directory);

    void addTask(in List<TaskInfo> taskInfoList);

    void pauseTask(in TaskInfo taskInfo);

    void cancelTask(in TaskInfo taskInfo);

    void addRawListener(IRawListener listener);

    void removeRawListener(IRawListener listener);

    int getTaskCount();
}
