/*
 * Holds an app upgrade reply: a status code and message, plus a nested body with an update flag,
 * the latest version name, an update way, notice text and a download link. Each field has a plain
 * getter and setter, and the names keep the upper-case keys of the sample in the comments.
 * NEED_UPDATE and UPDATE_WAY are ints, while the sample gives UPDATE_WAY as a quoted string.
 */
package com.solridex.busapp.bean;

public class AppUpgradeMsgBean
{
    /**
     * RSPCD : 200
     * RSPMSG : SUCCESS
     * BODY : {"NEED_UPDATE":0,"APP_VERSION":"1.6.6","UPDATE_WAY":"1","NOTICE":"版本号：1.0.0\n更新内容：\n1、修复若干bug\n2、优化用户体验\n","JUMP_URL":"..."}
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

    /**
     * Payload of the reply; each value is stored as given, and nothing in this class compares
     * versions or reads the flags.
     */
    public static class BODYBean
    {
        /**
         * NEED_UPDATE : 0
         * APP_VERSION : 1.6.6
         * UPDATE_WAY : 1
         * NOTICE : 版本号：1.0.0
         * 更新内容：
         * 1、修复若干bug
         * 2、优化用户体验
         * <p>
         * JUMP_URL : 下载地址
         */

        private int NEED_UPDATE;
        private String APP_VERSION;
        private int UPDATE_WAY;
        private String NOTICE;
        private String JUMP_URL;

        public int getNEED_UPDATE()
        {
            return NEED_UPDATE;
        }

        public void setNEED_UPDATE(int NEED_UPDATE)
        {
            this.NEED_UPDATE = NEED_UPDATE;
        }

        public String getAPP_VERSION()
        {
            return APP_VERSION;
        }

        public void setAPP_VERSION(String APP_VERSION)
        {
            this.APP_VERSION = APP_VERSION;
        }

        public int getUPDATE_WAY()
        {
            return UPDATE_WAY;
        }

        public void setUPDATE_WAY(int UPDATE_WAY)
        {
            this.UPDATE_WAY = UPDATE_WAY;
        }

        public String getNOTICE()
        {
            return NOTICE;
        }

        public void setNOTICE(String NOTICE)
        {
            this.NOTICE = NOTICE;
        }

        public String getJUMP_URL()
        {
            return JUMP_URL;
        }

        public void setJUMP_URL(String JUMP_URL)
        {
            this.JUMP_URL = JUMP_URL;
        }
    }
}
