/*
 * Server time of one reply as text, read through a getter.
 */
package com.tordevia.tangshan.bean;

public class GetServerTimeBean
{
    private String SERVERTIME;

    public String getSERVERTIME()
    {
        return SERVERTIME;
    }
}
