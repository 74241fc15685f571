/*
 * Holds string keys used across the app and a shared blank-text check, which treats null,
 * whitespace-only text and the literal word "null" as empty.
 */
package com.dalrirex.readerandgeneratorqr.util;

public class Consts {

    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String SHOW_CODE = "show_code";
    public static final String SHOW_BACK_ARROW = "show_back_arrow";
    public static final String CODE_TO_GENERATE = "code_to_generate";
    public static final String ENABLE_SCAN_MAUALLY = "enable_scan_manually";
    public static final String TEXT_COLOR_DIALOG_BUTTON = "text_color_dialog_";
    public static final String TEXT_COLOR_DIALOG_DESC = "text_color_dialog_desc";



    /**
     * Trims before comparing, so "  null " trims to "null" and returns true, and "   " trims to ""
     * and returns true.
     */
    public static boolean isStringNullOrEmpty(String value){
        return value == null || "".equals(value.trim()) || " ".equals(value.trim()) || "null".equals(value.trim());
    }

}
