package com.jg.copypasteanytextonphoto.CopiedTextDatabase;

import java.util.ArrayList;

/**
 * The saved texts that MySavedText_Screen lists.
 */
public class LanguageList {
    public static ArrayList<TextGetSetValue> textlist = new ArrayList<>();
}
