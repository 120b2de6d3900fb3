/*
 * Holds a splash-ad reply from the server: a status code and message, plus a body with a COUNT, a
 * CN_NAME string and a LIST of SplashAdBean items. The body's fields mirror the sample in its
 * comments, where AD_ID and POSITION_ID are numbers although SplashAdBean keeps them as strings.
 * COUNT is stored separately from LIST, and nothing here checks that it matches the list's size.
 */
package com.solridex.busapp.bean;

import java.util.List;

public class SplashAdResponse
{
    /**
     * RSPCD : 200
     * RSPMSG : SUCCESS
     * BODY : {"COUNT":1,"CN_NAME":"测试俺广告7.9","LIST":[{"AD_ID":1,"NAME":"测试","POSITION_ID":3,"PIC_URL":"https://imgsa.baidu.com/baike/w%3D268/sign=69a47be9e58251216d77263d013a9759/377adab44aed2e732d1cc9cd8c01a18b86d6faf1.jpg","PIC_GOTO":"http://www.baidu.com","START_TIME":"2018-06-25","END_TIME":"2018-06-25"}]}
     */

    private String RSPCD;
    private String RSPMSG;
    private BODYBean BODY;

    public String getRSPCD()
    {
        return RSPCD;
    }

    public void setRSPCD(String RSPCD)
    {
        this.RSPCD = RSPCD;
    }

    public String getRSPMSG()
    {
        return RSPMSG;
    }

    public void setRSPMSG(String RSPMSG)
    {
        this.RSPMSG = RSPMSG;
    }

    public BODYBean getBODY()
    {
        return BODY;
    }

    public void setBODY(BODYBean BODY)
    {
        this.BODY = BODY;
    }

    public static class BODYBean
    {
        /**
         * COUNT : 1
         * CN_NAME : 测试俺广告7.9
         * LIST : [{"AD_ID":1,"NAME":"测试","POSITION_ID":3,"PIC_URL":"https://imgsa.baidu.com/baike/w%3D268/sign=69a47be9e58251216d77263d013a9759/377adab44aed2e732d1cc9cd8c01a18b86d6faf1.jpg","PIC_GOTO":"http://www.baidu.com","START_TIME":"2018-06-25","END_TIME":"2018-06-25"}]
         */

        private int COUNT;
        private String CN_NAME;
        /**
         * Each entry carries the same START_TIME and END_TIME keys that SplashActivity uses to
         * filter ads.
         */
        private List<SplashAdBean> LIST;

        public int getCOUNT()
        {
            return COUNT;
        }

        public void setCOUNT(int COUNT)
        {
            this.COUNT = COUNT;
        }

        public String getCN_NAME()
        {
            return CN_NAME;
        }

        public void setCN_NAME(String CN_NAME)
        {
            this.CN_NAME = CN_NAME;
        }

        public List<SplashAdBean> getLIST()
        {
            return LIST;
        }

        public void setLIST(List<SplashAdBean> LIST)
        {
            this.LIST = LIST;
        }

    }
}
