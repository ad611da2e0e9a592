package com.lansalix.async.trans.internal;

import com.lansalix.async.trans.TaskInfo;

/**
 * Task events that TransmissionService sends to each registered listener.
 */
interface IRawListener {
    void onStateChanged(in TaskInfo task);

    void onProgressChanged(in TaskInfo task);
}
