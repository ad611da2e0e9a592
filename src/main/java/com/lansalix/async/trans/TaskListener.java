/*
 * Callbacks for observers of a transfer task's state and progress changes.
 */
package com.lansalix.async.trans;

public interface TaskListener {
	public void onStateChanged(TaskInfo task);
	
	public void onProgressChanged(TaskInfo task);
}
