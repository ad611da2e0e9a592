/*
 * Describes one upload or download task and how far it has progressed. It can cross process
 * boundaries either through Java serialization or as an Android Parcel. writeToParcel and the
 * Parcel constructor must keep the same field order, and CREATOR rebuilds instances through that
 * constructor.
 */
package com.lansalix.async.trans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.Serializable;

final public class TaskInfo implements Serializable, Parcelable {
	private static final long serialVersionUID = 1L;

	public static final int STATE_CHANGED = 0x01;

	public static final int PROGRESS_CHANGED = 0x02;

	public String id;
	public String remote_path = "";
	public String local_path = "";

	public String rev = "";

	public long position = 0;

	public long length = 0;

	public int state = State.STATE_NEW;
	/**
	 * Defaults to the construction time in milliseconds. deepCopy and the Parcel constructor
	 * overwrite it with the source's value.
	 */
	public long time = System.currentTimeMillis();

	public String error = "";
	public String completedTime = "";
	

	public enum Direction {
		D /*download*/, U/*upload*/,
	}

	public static final class State {
		/**
		 * Each state is a distinct bit, so several states could be tested together with a mask.
		 */
		public static final int STATE_NEW = 0x01;
		public static final int STATE_WAITING = 0x02;
		public static final int STATE_WORKING = 0x04;
		public static final int STATE_PAUSED = 0x08;
		public static final int STATE_COMPLETED = 0x10;
		public static final int STATE_CANCELED = 0x20;
		public static final int STATE_FAILED = 0x40;
	}

	/**
	 * Every copied field is a string or a primitive, so the copy shares no mutable state. error is
	 * not copied and keeps its empty default.
	 */
	public TaskInfo deepCopy() {
		TaskInfo copy = new TaskInfo();
		copy.id = this.id;
		copy.remote_path = this.remote_path;
		copy.local_path = this.local_path;
	
		copy.rev = this.rev;
		copy.position = this.position;
		copy.length = this.length;
		copy.state = this.state;
		copy.time = this.time;
		copy.completedTime = this.completedTime;
		return copy;
	}

	public boolean isCompleted() {
		// Needs a nonzero length that has been reached exactly. Length 100 with position 100 gives
		// true, while length 0 with position 0 gives false.
		return (this.length != 0 && this.position != 0 && this.length == this.position);
	}

	/**
	 * Removes only the file at local_path, and only when forceDeleteFile is true. The task's
	 * fields are left unchanged.
	 */
	public void delete(boolean forceDeleteFile) {
		if (forceDeleteFile) {
			File file = new File(this.local_path);
			if (file.exists()) {
				file.delete();
			}
		}
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		// error is not written, so a task read back from a Parcel keeps an empty error.
		out.writeString(id);
		out.writeString(remote_path);
		out.writeString(local_path);
		out.writeString(rev);
		out.writeLong(this.position);
		out.writeLong(this.length);
		out.writeInt(state);
		out.writeLong(time);
		out.writeString(completedTime);
	}

	public TaskInfo() {
		
	}
	
	public static final Parcelable.Creator<TaskInfo> CREATOR = new Creator<TaskInfo>() {

		@Override
		public TaskInfo[] newArray(int size) {
			return new TaskInfo[size];
		}

		@Override
		public TaskInfo createFromParcel(Parcel source) {
			return new TaskInfo(source);
		}
	};
	
	public TaskInfo(Parcel in){
		this.id = in.readString();
		this.remote_path = in.readString();
		this.local_path = in.readString();
		this.rev = in.readString();
		this.position = in.readLong();
		this.length = in.readLong();
		this.state = in.readInt();
		this.time = in.readLong();
		this.completedTime = in.readString();
		
	}
	

}
