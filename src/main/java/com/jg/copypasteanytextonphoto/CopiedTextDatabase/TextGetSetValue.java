/*
 * Plain holder whose public fields mirror the columns of the "speech" table, with the id kept as a
 * String rather than a number.
 */
package com.jg.copypasteanytextonphoto.CopiedTextDatabase;

public class TextGetSetValue {

    /**
     * Fields are public, so callers may set them directly as well as through the setters; nothing
     * is checked or converted on the way.
     */
    public String ID;

    public String strLang1;
    public String strLang2;
    public String tagLang1;
    public String tagLang2;
    public String Fav;

    public String getID()
    {
        return ID;
    }
    public void setID(String ID)
    {
        this.ID=ID;
    }

    public String getStrLang1() {
        return strLang1;
    }

    public void setStrLang1(String strLang1) {
        this.strLang1 = strLang1;
    }

    public String getStrLang2() {
        return strLang2;
    }

    public void setStrLang2(String strLang2) {
        this.strLang2 = strLang2;
    }

    public String getTagLang1() {
        return tagLang1;
    }

    public void setTagLang1(String tagLang1) {
        this.tagLang1 = tagLang1;
    }

    public String getTagLang2() {
        return tagLang2;
    }

    public void setTagLang2(String tagLang2) {
        this.tagLang2= tagLang2;
    }

    public String getFav() {
        return Fav;
    }

    public void setFav(String Fav) {
        this.Fav = Fav;
    }

}
