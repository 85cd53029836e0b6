// Stand-in for the gallery picker library (me.gallery): only the members the app calls.
package me.gallery;

public class PickConfig {

    public static final int MODE_SINGLE_PICK = 1;
}
