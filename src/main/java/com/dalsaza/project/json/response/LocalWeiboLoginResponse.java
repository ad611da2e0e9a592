/*
 * Serializable login result with user id, validity and VIP flags, expiry date, linked id and
 * email.
 */
package com.dalsaza.project.json.response;

import java.io.Serializable;

public class LocalWeiboLoginResponse implements Serializable {
    public int UserID;
    public int IsValid;
    public String ExpirationDate;
    public String WeiboID;
    public int IsVip;
    public String Email;

    /**
     * ExpirationDate is the one field left out of this output.
     */
    @Override
    public String toString() {
        return "LocalWeiboLoginResponse [UserID=" + UserID + ",IsValid ="
                + IsValid + ",WeiboID =" + WeiboID + ",IsVip =" + IsVip
                + ",Email =" + Email + "]";
    }

}
