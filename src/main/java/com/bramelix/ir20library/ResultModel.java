/*
 * Holds one parsed reply from ir20handle.measureresponse. replyitem says which fields apply,
 * replybyte holds bytes for the caller, and the three doubles are temperatures already divided by
 * 100. Fields left unset keep 0 or null.
 */
package com.bramelix.ir20library;

public class ResultModel {
    int replyitem; //1、2：测量结果，3：安全认证，4：发送测量指令
    byte[] replybyte;
    double tem;
    double temobj;
    double temamb;

    public int getReplyitem() {
        return replyitem;
    }

    public void setReplyitem(int replyitem) {
        this.replyitem = replyitem;
    }

    public byte[] getReplybyte() {
        return replybyte;
    }

    public void setReplybyte(byte[] replybyte) {
        this.replybyte = replybyte;
    }

    public double getTem() {
        return tem;
    }

    public void setTem(double tem) {
        this.tem = tem;
    }

    public double getTemobj() {
        return temobj;
    }

    public void setTemobj(double temobj) {
        this.temobj = temobj;
    }

    public double getTemamb() {
        return temamb;
    }

    public void setTemamb(double temamb) {
        this.temamb = temamb;
    }
}
