/*
 * Paging block of a BaseResp: current page, page size, record count and total page count. All four
 * are ints that start at 0. The setters take lower-case parameters and assign the capitalized
 * fields directly.
 */
package com.selmetix.wfc.enterprise.models;

public class PageBean implements IData {

    private int CurrentPage;
    private int PageSize;
    private int Records;
    private int TotalPage;

    public int getCurrentPage() {
        return CurrentPage;
    }

    public int getPageSize() {
        return PageSize;
    }

    public int getRecords() {
        return Records;
    }

    public int getTotalPage() {
        return TotalPage;
    }

    public void setCurrentPage(int currentPage) {
        CurrentPage = currentPage;
    }

    public void setPageSize(int pageSize) {
        PageSize = pageSize;
    }

    public void setRecords(int records) {
        Records = records;
    }

    public void setTotalPage(int totalPage) {
        TotalPage = totalPage;
    }
}
