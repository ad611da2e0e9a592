/*
 * Field-only holder for a VIP purchase result: user, props and expiry text.
 */
package com.dalsaza.project.json.response;

public class BuyVipResponse {
    public int userid;
    public int propsid;
    public String expiration_date_string;
}
