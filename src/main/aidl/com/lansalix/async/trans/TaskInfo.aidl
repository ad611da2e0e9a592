package com.lansalix.async.trans;

parcelable TaskInfo;
