// PLACEHOLDER: compile-only, to be replaced by the real class before anything lands.
package me.gallery.model;
public class Photo { public long getId() { return 0; } }
