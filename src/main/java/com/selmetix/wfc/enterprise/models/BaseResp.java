/*
 * Generic response envelope holding a typed data payload, an error code and message, paging info
 * as a PageBean, and an integer state. Subclasses fix T to their own data class, as
 * LoginObtainCodeResp, EnterpriseUpdateResp and TokenOverdueJsonBean do, so getData returns that
 * type without a cast.
 */
package com.selmetix.wfc.enterprise.models;

public class BaseResp<T> implements IData {

    private T Data;
    private String ErrorCode;
    private String ErrorMessage;
    private PageBean Page;
    private int State;

    public T getData() {
        return Data;
    }

    public String getErrorCode() {
        return ErrorCode;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public PageBean getPage() {
        return Page;
    }

    public int getState() {
        return State;
    }

    public void setData(T Data) {
        this.Data = Data;
    }

    public void setErrorCode(String ErrorCode) {
        this.ErrorCode = ErrorCode;
    }

    public void setErrorMessage(String ErrorMessage) {
        this.ErrorMessage = ErrorMessage;
    }

    public void setPage(PageBean Page) {
        this.Page = Page;
    }

    public void setState(int State) {
        this.State = State;
    }
}
