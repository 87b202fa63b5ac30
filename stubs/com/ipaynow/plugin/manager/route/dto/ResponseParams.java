// Stand-in for the iPaynow billing SDK's pay result (not rebuilt).
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
    /** "00" = paid; anything else is not paid ("02" = cancelled). */
    public String respCode;
    public String errorCode;
    public String respMsg;
}
