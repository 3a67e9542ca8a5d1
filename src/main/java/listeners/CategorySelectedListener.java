package listeners;

import java.util.ArrayList;

import model.Category;

/**
 * Listener fired when the user selects categories
 */
public interface CategorySelectedListener {
    /**
     * Receives the whole current selection as one list, not single items.
     */
    public void onCategorySelected(ArrayList<Category> selectedCategories);
}
