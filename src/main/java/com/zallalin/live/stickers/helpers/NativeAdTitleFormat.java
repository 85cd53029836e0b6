/*
 * Shortens a title longer than 20 characters; null and empty text come back unchanged.
 */
package com.zallalin.live.stickers.helpers;

public class NativeAdTitleFormat {

    public static String formatTitleText(String text)
    {
        if(text == null || text.equalsIgnoreCase(""))
            return text;
        // A 25-character title becomes its first 20 characters plus an ellipsis, 21 in all.
        if(text.length()>20)
            return text.subSequence(0,20)+"\u2026";
        return text;
    }
}
