/*
 * Callbacks for choosing or removing one category, each with its list position.
 */
package listeners;

import model.Category;

public interface CategorySelectionListener {
    public void onSelectCategory(Category selectedCategory, int position);

    public void onRemoveCategory(Category selectedCategory, int position);
}
