/*
 * Holds a login response: data as a string, an error code and message, an untyped page value and
 * an integer state. It reuses BaseResp's field names but does not extend it, so code written for
 * BaseResp does not accept it.
 */
package com.selmetix.wfc.enterprise.login.data;

import com.selmetix.wfc.enterprise.models.IData;

public class LoginResp implements IData {

    private String Data;
    private String ErrorCode;
    private String ErrorMessage;
    private Object Page;
    private int State;

    public String getData() {
        return Data;
    }

    public String getErrorCode() {
        return ErrorCode;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public Object getPage() {
        return Page;
    }

    public int getState() {
        return State;
    }

    public void setData(String Data) {
        this.Data = Data;
    }

    public void setErrorCode(String ErrorCode) {
        this.ErrorCode = ErrorCode;
    }

    public void setErrorMessage(String ErrorMessage) {
        this.ErrorMessage = ErrorMessage;
    }

    public void setPage(Object Page) {
        this.Page = Page;
    }

    public void setState(int State) {
        this.State = State;
    }
}
