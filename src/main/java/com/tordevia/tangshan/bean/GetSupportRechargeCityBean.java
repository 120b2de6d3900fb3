/*
 * Reply listing the recharge cities: return code, message and a list of entries, each holding a
 * city number, a city code and a name.
 */
package com.tordevia.tangshan.bean;

import java.util.List;

public class GetSupportRechargeCityBean
{
    private String RETCODE;
    private String RETMSG;
    private List<CITYS> CITYS;

    public String getRETCODE()
    {
        return RETCODE;
    }

    public String getRETMSG()
    {
        return RETMSG;
    }

    public List<CITYS> getCITYS()
    {
        return CITYS;
    }

    /**
     * One city where cards can be recharged.
     */
    public static class CITYS
    {
        /**
         * CityDao.insertCity stores these three as the columns cityno, scitycode and cname.
         */
        private String CITYNO;
        private String SCITYCODE;
        private String CNAME;

        public String getCITYNO()
        {
            return CITYNO;
        }

        public String getSCITYCODE()
        {
            return SCITYCODE;
        }

        public String getCNAME()
        {
            return CNAME;
        }
    }
}
