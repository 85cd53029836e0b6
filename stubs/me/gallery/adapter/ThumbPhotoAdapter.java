// PLACEHOLDER: compile-only, to be replaced by the real class before anything lands.
package me.gallery.adapter;
public class ThumbPhotoAdapter {
    public interface IItemsListener {
        void itemSingleClicked(Object o); void itemClick(Object o); void itemNumOverflow(Object o);
        void itemSelected(Object o); void itemDeselected(Object o); void itemMaxReached(Object o);
        void allSelected(); void allSelectedFromResources(); void allSelectedFromGallery(); void dataReady();
    }
}
