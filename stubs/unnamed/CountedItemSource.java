// Stand-in of the wheel picker library's item source (com.contrarywind's WheelAdapter, not
// served): the items a com.contrarywind.view.WheelView shows, counted and read by position.
package unnamed;

public interface CountedItemSource {
    int getItemCount();

    /** The item at index; the wheel shows its toString(). */
    Object getItem(int index);
}
