/*
 * App upgrade description that extends BaseBean. It holds a version string and id, a name and
 * description, a type code and its text, a forced-update flag, a path, a release state, a remark,
 * and a size kept as text. Accessors only store and return values, and nothing here compares
 * versions.
 */
package cn.fenviren.mode;

/**
 * 
 * 功能：App升级实体类
 */
public class Update extends BaseBean{

	/**
	 * 版本
	 */
	private String appVer;
	
	/**
	 * 版本描述
	 */
	private String appVerDesc;
	
	private int appVerId;
	
	private String appVerName;
	
	/**
	 * 版本类型：1  安卓
	 */
	private int appVerType;
	
	private String appVerTypeStr;

	/**
	 * 1   是强制
	 */
	private int mustupdate;
	
	private String path;
	
	private int releasestate;
	
	private String remark;
	
	/**
	 * 文件大小
	 */
	private String size;

	/**
	 * Returned as stored text; comparing two of these as strings puts "1.10" before "1.9", so
	 * compare the parsed parts instead.
	 */
	public String getAppVer() {
		return appVer;
	}

	public void setAppVer(String appVer) {
		this.appVer = appVer;
	}

	public String getAppVerDesc() {
		return appVerDesc;
	}

	public void setAppVerDesc(String appVerDesc) {
		this.appVerDesc = appVerDesc;
	}

	public int getAppVerId() {
		return appVerId;
	}

	public void setAppVerId(int appVerId) {
		this.appVerId = appVerId;
	}

	public String getAppVerName() {
		return appVerName;
	}

	public void setAppVerName(String appVerName) {
		this.appVerName = appVerName;
	}

	public int getAppVerType() {
		return appVerType;
	}

	public void setAppVerType(int appVerType) {
		this.appVerType = appVerType;
	}

	public String getAppVerTypeStr() {
		return appVerTypeStr;
	}

	public void setAppVerTypeStr(String appVerTypeStr) {
		this.appVerTypeStr = appVerTypeStr;
	}

	/**
	 * Only 1 is documented as forcing the update; 0, the default, and any other value are not
	 * described here.
	 */
	public int getMustupdate() {
		return mustupdate;
	}

	public void setMustupdate(int mustupdate) {
		this.mustupdate = mustupdate;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getReleasestate() {
		return releasestate;
	}

	public void setReleasestate(int releasestate) {
		this.releasestate = releasestate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Size is text rather than a number, so this class fixes no unit for it.
	 */
	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
	
	

	
}
