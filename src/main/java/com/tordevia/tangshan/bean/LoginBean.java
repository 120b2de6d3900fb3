/*
 * Login reply: return code, message, a SIGN value, user and terminal ids and one more flag, all
 * kept as strings and read only through getters.
 */
package com.tordevia.tangshan.bean;

public class LoginBean
{
    private String RETCODE;
    private String RETMSG;
    private String SIGN;
    private String USERID;
    private String TEMINALID;
    private String TESTOVERFLAG;

    public String getRETCODE()
    {
        return RETCODE;
    }

    public String getRETMSG()
    {
        return RETMSG;
    }

    public String getSIGN()
    {
        return SIGN;
    }

    public String getUSERID()
    {
        return USERID;
    }

    public String getTEMINALID()
    {
        return TEMINALID;
    }

    public String getTESTOVERFLAG()
    {
        return TESTOVERFLAG;
    }
}
