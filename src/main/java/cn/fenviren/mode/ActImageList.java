/*
 * Holds one image of an activity: its own image id, the id of the activity it belongs to, and its
 * URL. It implements Serializable, so ActMode, which keeps a list of these, can be serialized with
 * its images.
 */
package cn.fenviren.mode;

import java.io.Serializable;

public class ActImageList implements Serializable{
	private long activityid; //活动ID

	private long activityimgid;
	private String activityimgurl;// 图片
	
	public long getActivityid() {
		return activityid;
	}
	public void setActivityid(long activityid) {
		this.activityid = activityid;
	}
	public long getActivityimgid() {
		return activityimgid;
	}
	public void setActivityimgid(long activityimgid) {
		this.activityimgid = activityimgid;
	}
	public String getActivityimgurl() {
		return activityimgurl;
	}
	public void setActivityimgurl(String activityimgurl) {
		this.activityimgurl = activityimgurl;
	}
}
