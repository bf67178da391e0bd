/*
 * Stand-in for the payment SDK's order parameters (the real billing SDK is not available here):
 * the fields PayBT fills.
 */
package com.zqhy.sdk.model;

public class PayParams {

    public String extendsinfo;
    public String username;
    public String token;
    public String serverid;
    public float amount;
    public String role_id;
    public String role_name;
    public String product_name;
    public String servername;
}
