// PLACEHOLDER: compile-only, to be replaced by the real class before anything lands.
package me.gallery;
public class PickConfig { public static final int MODE_SINGLE_PICK = 1; }
