/*
 * Carries the three device identifiers aaid, oaid and vaid, fixed at construction and only read
 * afterwards.
 */
package com.draletec;

public class IdsBean {

    private String aaid;
    private String oaid;
    private String vaid;

    public IdsBean(String aaid, String oaid, String vaid) {
        this.aaid = aaid;
        this.oaid = oaid;
        this.vaid = vaid;
    }

    public String getAaid() {
        return aaid;
    }

    public String getOaid() {
        return oaid;
    }

    public String getVaid() {
        return vaid;
    }
}
