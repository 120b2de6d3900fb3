/*
 * Return code and public key of one server reply, read through getters.
 */
package com.tordevia.tangshan.bean;

public class GetPubkeyBean
{
    private String RETCODE;
    private String PUBKEY;

    public String getRETCODE()
    {
        return RETCODE;
    }

    public String getPUBKEY()
    {
        return PUBKEY;
    }
}
