/*
 * Mutable holder for a u and p string pair plus an isTip flag that defaults to true; the
 * no-argument constructor starts both strings empty.
 */
package com.veldatix.sdk.ygbusinesslibs.account;

public class LoginInfo {

    private String u;
    private String p;
    private boolean isTip=true;

    public LoginInfo() {
        u = "";
        p = "";
    }
    public LoginInfo(String u, String p) {
        this.u = u;
        this.p = p;
    }


    public LoginInfo(String u, String p,boolean isTip) {
        this(u,p);
        this.isTip=isTip;
    }
    public String getU() {
        return u;
    }

    /**
     * A null argument is ignored and the previous value is kept; the constructors, however, store
     * whatever they are given.
     */
    public void setU(String u) {
        if(u!=null){
            this.u = u;
        }
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        if(p!=null){
            this.p = p;
        }
    }

    public void setTip(boolean tip) {
        isTip = tip;
    }

    public boolean isTip() {
        return isTip;
    }
}
