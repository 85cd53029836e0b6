// Stand-in for the gallery picker library (me.gallery): only the members the app calls.
package me.gallery.model;

/**
 * One image of the media store, known by its id.
 */
public class Photo {

    private final long id;

    public Photo(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
