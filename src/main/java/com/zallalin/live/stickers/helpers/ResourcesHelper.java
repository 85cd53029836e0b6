/*
 * Finds drawable resources by name prefix by reflecting over the public fields of the generated
 * drawable class. The ids are resolved from those field names through Resources.getIdentifier in
 * the app's own package. The WithDigits variants keep only names whose prefix is followed directly
 * by a digit, using hasDigitAfterPrefix. The other variants accept any name that begins with the
 * prefix. Results follow the order of getFields, which Java does not guarantee.
 */
package com.zallalin.live.stickers.helpers;

import android.content.Context;

import com.zallalin.live.stickers.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ResourcesHelper {

    /**
     * Counts drawables whose name starts with the prefix and has a digit right after it.
     */
    public static int countDrawableWithDigits(String s) {
        Field[] drawables = R.drawable.class.getFields();
        // Each call reflects over the whole drawable class again; nothing is cached between calls.
        int count=0;
        for (Field f : drawables) {
            if (hasDigitAfterPrefix(f.getName(), s)) {
                 count++;
            }
        }

        return count;
    }
    /**
     * Counts drawables whose name starts with the prefix and has a digit right after it.
     */
    public static int countDrawable(String s) {
        // Gives the same result as countDrawableWithDigits, so a name with the bare prefix and no
        // digit is not counted.
        return countDrawableWithDigits(s);
    }

    public static ArrayList<Integer> getResourcesIdsForPrefix(String s, Context context) {
        ArrayList<Integer> list = new ArrayList<>();
        Field[] drawables = R.drawable.class.getFields();
        for (Field f : drawables) {
            // A bare prefix such as eyes_ matches both eyes_big and eyes_1, unlike the digit
            // variants.
            if (f.getName().startsWith(s)) {
                // The id is looked up by name at run time; getIdentifier returns 0 for a name it
                // cannot resolve.
                list.add(context.getResources().getIdentifier(f.getName(), "drawable", context.getPackageName()));
            }
        }

        return list;
    }
    public static ArrayList<Integer> getResourcesIdsForPrefixWithDigits(String s, Context context) {
        ArrayList<Integer> list = new ArrayList<>();
        Field[] drawables = R.drawable.class.getFields();
        for (Field f : drawables) {
            if (hasDigitAfterPrefix(f.getName(), s)) {
                list.add(context.getResources().getIdentifier(f.getName(), "drawable", context.getPackageName()));
            }
        }

        return list;
    }


    public static ArrayList<String> getNamesForPrefix(String s) {
        ArrayList<String> list = new ArrayList<>();
        Field[] drawables = R.drawable.class.getFields();
        for (Field f : drawables) {
            if (f.getName().startsWith(s)) {
                // Returns the raw field names, which getRes or isExist can turn into ids.
                list.add(f.getName());
            }
        }
        return list;
    }
    public static ArrayList<String> getNamesForPrefixWithDigits(String s) {
        ArrayList<String> list = new ArrayList<>();
        Field[] drawables = R.drawable.class.getFields();
        for (Field f : drawables) {
            if (hasDigitAfterPrefix(f.getName(), s)) {
                list.add(f.getName());
            }
        }
        return list;
    }
    /**
     * True when the name starts with the prefix and a digit follows it directly.
     */
    private static boolean hasDigitAfterPrefix(String name, String prefix) {
        // The length check keeps charAt in range. With prefix nose_, the name nose_ alone fails
        // here instead of throwing, while nose_2 passes.
        return name.length() > prefix.length() && name.startsWith(prefix)
                && Character.isDigit(name.charAt(prefix.length()));
    }

    public static int getRes(String name,Context context)
    {
        // Gives 0 when no drawable with that name exists in this package, which isExist relies on.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static boolean isExist(String name,Context context)
    {
        // getIdentifier returns 0 when it finds nothing, so any other value means the drawable
        // exists.
        if (0 != context.getResources().getIdentifier(name, "drawable", context.getPackageName()))
            return true;
        return false;
    }
}
