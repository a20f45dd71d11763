/*
 * Exception carrying a numeric code beside its message, so listeners can tell failures apart;
 * DropboxManager uses 10001, 10002, 10011 and 10021. The no-argument constructor leaves the code
 * at 0.
 */
package com.seltavio.dropbox;

public class SyncException extends Exception {
    private int code;

    public SyncException(){

    }

    public SyncException(String detailMessage, int code){
        super(detailMessage);
        setCode(code);
    }
    public SyncException(Throwable throwable, int code){
        super(throwable);
        setCode(code);
    }
    public SyncException(String detailMessage, Throwable throwable, int code){
        super(detailMessage, throwable);
        setCode(code);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
