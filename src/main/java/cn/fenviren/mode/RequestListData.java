package cn.fenviren.mode;

import java.util.List;

/**
 * One page of a list that the API answers with: the rows and where they stand in the whole.
 */
public class RequestListData<T> {

	private int page;
	private int pagesize;
	/**
	 * total counts rows across all pages; the screens compare it with pageNum * 20 to decide
	 * whether to offer another page.
	 */
	private int total;
	/**
	 * May be null when the reply has no rows, which the screens check.
	 */
	private List<T> rows;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<T> getRows() {
		return rows;
	}

	public void setRows(List<T> rows) {
		this.rows = rows;
	}
}
