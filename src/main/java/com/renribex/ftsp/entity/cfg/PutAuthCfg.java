/*
 * Holds a uid and a directoy string as a mutable bean with plain getters and setters, both null
 * until set.
 */
package com.renribex.ftsp.entity.cfg;

public class PutAuthCfg {
    private String uid;
    private String directoy;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDirectoy() {
        return directoy;
    }

    public void setDirectoy(String directoy) {
        this.directoy = directoy;
    }
}
