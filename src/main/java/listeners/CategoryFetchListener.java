/*
 * Callback that delivers the list of categories once a fetch finishes.
 */
package listeners;

import java.util.ArrayList;

import model.Category;

public interface CategoryFetchListener {
    public void onCategoryFetchCompleted(ArrayList<Category> categories);
}
