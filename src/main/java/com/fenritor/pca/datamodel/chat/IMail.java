/*
 * Plain holder for three strings, tag, alt and src; the no-argument constructor starts them as
 * empty strings rather than null, and the other constructor stores whatever it is given.
 */
package com.fenritor.pca.datamodel.chat;

public class IMail {
    private String tag;
    private String alt;
    private String src;

    public IMail() {
        tag = "";
        alt = "";
        src = "";
    }
    
    public IMail(final String _tag, final String _alt, final String _src) {
        tag = _tag;
        alt = _alt;
        src = _src;
    }
    
    public String getAlt() {
        return alt;
    }
    
    public String getTag() {
        return tag;
    }
    
    public void setAlt(final String _alt) {
        alt = _alt;
    }
    
    public void setTag(final String _tag) {
        tag = _tag;
    }
    
    public void setSrc(final String _src) {
        src = _src;
    }
    
    public String getSrc() {
        return src;
    }
}
