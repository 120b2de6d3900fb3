/*
 * Return code, message and allowed-amount text of one server reply; the amounts stay one string
 * for the caller to split.
 */
package com.tordevia.tangshan.bean;

public class getSupportMoneysBean
{
    private String RETCODE;
    private String RETMSG;
    /**
     * The allowed amounts, comma separated.
     */
    private String LIMITINFO;

    public String getRETCODE()
    {
        return RETCODE;
    }

    public String getRETMSG()
    {
        return RETMSG;
    }

    public String getLIMITINFO()
    {
        return LIMITINFO;
    }
}
