/*
 * Groups one spec of a good, by id and name, with the GoodSpecDetail values that belong to it. The
 * list is stored by reference and is null until set.
 */
package cn.fenviren.mode;

import java.util.List;

public class GoodSpec {
	private long goodspecid;
	private String goodspecname;
	private List<GoodSpecDetail> list;

	public long getGoodspecid() {
		return goodspecid;
	}

	public void setGoodspecid(long goodspecid) {
		this.goodspecid = goodspecid;
	}

	public String getGoodspecname() {
		return goodspecname;
	}

	public void setGoodspecname(String goodspecname) {
		this.goodspecname = goodspecname;
	}

	public List<GoodSpecDetail> getList() {
		return list;
	}

	public void setList(List<GoodSpecDetail> list) {
		this.list = list;
	}

}
