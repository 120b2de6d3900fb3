/*
 * Holds one splash ad: its id, name, position, image location, link and validity window.
 * SplashActivity reads START_TIME and END_TIME as yyyy-MM-dd strings to filter ads by day. It
 * treats PIC_URL as the path to a cached image file and passes PIC_GOTO on when the image is
 * tapped. Every field is a String, even those that are numeric in the sample.
 */
package com.solridex.busapp.bean;

/**
 * 推广广告，启动屏幕页面
 */
public class SplashAdBean
{
    /**
     * AD_ID : 1
     * NAME : test
     * POSITION_ID : 3
     * PIC_URL : XXX
     * PIC_GOTO : XXX
     * START_TIME : 2018-03-28
     * END_TIME : 2018-03-28
     */
    private String AD_ID;
    private String NAME;
    private String POSITION_ID;
    private String PIC_URL;
    private String PIC_GOTO;
    /**
     * When null or empty, SplashActivity's checks treat the ad as having no start or end limit.
     */
    private String START_TIME;
    private String END_TIME;

    public String getAD_ID()
    {
        return AD_ID;
    }

    public void setAD_ID(String AD_ID)
    {
        this.AD_ID = AD_ID;
    }

    public String getNAME()
    {
        return NAME;
    }

    public void setNAME(String NAME)
    {
        this.NAME = NAME;
    }

    public String getPOSITION_ID()
    {
        return POSITION_ID;
    }

    public void setPOSITION_ID(String POSITION_ID)
    {
        this.POSITION_ID = POSITION_ID;
    }

    public String getPIC_URL()
    {
        return PIC_URL;
    }

    public void setPIC_URL(String PIC_URL)
    {
        this.PIC_URL = PIC_URL;
    }

    public String getPIC_GOTO()
    {
        return PIC_GOTO;
    }

    public void setPIC_GOTO(String PIC_GOTO)
    {
        this.PIC_GOTO = PIC_GOTO;
    }

    public String getSTART_TIME()
    {
        return START_TIME;
    }

    public void setSTART_TIME(String START_TIME)
    {
        this.START_TIME = START_TIME;
    }

    public String getEND_TIME()
    {
        return END_TIME;
    }

    public void setEND_TIME(String END_TIME)
    {
        this.END_TIME = END_TIME;
    }
}
