/*
 * Return code and TKEY value of one server reply, read through getters.
 */
package com.tordevia.tangshan.bean;

public class GetTKeyBean
{
    private String RETCODE;
    private String TKEY;

    public String getRETCODE()
    {
        return RETCODE;
    }

    public String getTKEY()
    {
        return TKEY;
    }
}
