/*
 * Serializable record of a message, a status, an error code and a page number and page size, each
 * read and written through plain accessors that store values without checks. Every int field
 * starts at 0, so an unset field cannot be told apart from one set to zero.
 */
package com.elvador.ad.sub.obj;

import java.io.Serializable;

public final class AdConfig implements Serializable {


    private int result = 0;


    /**
     * Null until setMessage runs, so getMessage can return null.
     */
    private String message = null;
    private int status = 0;
    private int errorCode = 0;
    private int pageNo = 0;
    private int pageSize = 0;

    public final String getMessage() {
        return message;
    }

    public final void setMessage(String str) {
        this.message = str;
    }

    public final void setReservedA(String a) {
    }

    public final int getPageSize() {
        return pageSize;
    }

    public final int getPageNo() {
        return pageNo;
    }


    public final int getErrorCode() {
        return errorCode;
    }

    public final int getStatus() {
        return status;
    }

    public final void setPageSize(int size) {
        this.pageSize = size;
    }

    public final void setPageNo(int pageIndex) {
        this.pageNo = pageIndex;
    }

    public final void setErrorCode(int i) {
        this.errorCode = i;
    }

    public final void setStatus(int i) {
        this.status = i;
    }

    public final void setReservedB(int a) {
    }

    public final void setMsg(String msg) {
    }


    public final void setResult(int num) {
        this.result = num;
    }
}
