/*
 * Bean for one red bag held by a member: ids, a source code, an amount, a state, a validity date
 * as text and a selection flag. Fields are declared between their accessors, so check the whole
 * class before adding members.
 */
package cn.fenviren.mode;

public class RedBag {

    /**
     * The selection flag starts false and changes only through setIsChecked.
     */
    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    private boolean isChecked = false;

    private long memberid;
    private long memberredbagid;

    public long getMemberid() {
        return memberid;
    }

    public void setMemberid(long memberid) {
        this.memberid = memberid;
    }

    public long getMemberredbagid() {
        return memberredbagid;
    }

    public void setMemberredbagid(long memberredbagid) {
        this.memberredbagid = memberredbagid;
    }

    public int getRedbagsource() {
        return redbagsource;
    }

    public void setRedbagsource(int redbagsource) {
        this.redbagsource = redbagsource;
    }

    /*1-商品购买，2-预约，3-微信分享，4-购房人分享，5-后台，6-商户推荐*/
    private int redbagsource;

    public String getValiddate() {
        return validdate;
    }

    public void setValiddate(String validdate) {
        this.validdate = validdate;
    }

    /**
     * Validity date is an unparsed string; nothing here compares it with the current date.
     */
    private String validdate;
    /**
     * The amount is a double, so binary rounding can show when several amounts are added.
     */
    private double redbagamt;

    public double getRedbagamt() {
        return redbagamt;
    }

    public void setRedbagamt(double redbagamt) {
        this.redbagamt = redbagamt;
    }

    public long getRedbagid() {
        return redbagid;
    }

    public void setRedbagid(long redbagid) {
        this.redbagid = redbagid;
    }

    public int getRedbagstate() {
        return redbagstate;
    }

    public void setRedbagstate(int redbagstate) {
        this.redbagstate = redbagstate;
    }

    private long redbagid;
    private int redbagstate;
}
