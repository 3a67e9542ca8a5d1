/*
 * Shows the categories passed in the "Categories" argument as a two-column grid and keeps track of
 * which ones the user picks. Adapter callbacks mark a category selected or not, give each new pick
 * the next sort order, and keep the picks in a separate list that answers whether anything is
 * selected. The full list, with the flags and orders set here, is what getSelectedCategories hands
 * back.
 */
package fragments;

import adapter.CategoryAdapter;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltemex.videocast.MainActivity;
import com.peltemex.videocast.R;

import java.util.ArrayList;

import listeners.CategorySelectedListener;
import listeners.CategorySelectionListener;

import model.Categories;
import model.Category;

import utils.CommonUtils;

public class CategoryFragment extends Fragment implements CategorySelectionListener{
    private static final String TAG = "CategoryFragment";
    View mParentView;
    private RecyclerView recyclerView;
    private CategoryAdapter adapter;
    private ArrayList<Category> categoryList = new ArrayList<>();
    CategorySelectedListener categorySelectedListener;
    ArrayList<Category> dummy = new ArrayList<>();
    /**
     * Next sort order for a new pick; it starts at 1 because 0 is given to the MY_VIDEOS category.
     */
    int sortOrder = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.category_layout, container, false);

        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        if (getArguments().getParcelableArrayList("Categories") != null) {
            categoryList = getArguments().getParcelableArrayList("Categories");
        }

        setHasOptionsMenu(true);

        adapter = new CategoryAdapter(getActivity(), categoryList);
        recyclerView = (RecyclerView) mParentView.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new CommonUtils.GridSpacingItemDecoration(2, CommonUtils.dpToPx(10, getActivity()), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setCategorySelectionListener(this);
        addSelectedCategories();
        return mParentView;
    }

    /**
     * Seeds the pick list from categories already marked selected; for stored orders 1 and 3,
     * sortOrder goes from 1 to 2 to 4, so the next pick gets 4.
     */
    private void addSelectedCategories(){
        if(categoryList != null && categoryList.size()>0){
            for (Category category:categoryList) {
                if(category.isSelected() == 1) {
                    dummy.add(category);
                    // New picks are numbered after the stored ones.
                    sortOrder = Math.max(sortOrder, category.getSortOrder() + 1);
                }
            }
        }
    }

    public void setCategorySelectedListener(CategorySelectedListener categorySelectedListener) {
        this.categorySelectedListener = categorySelectedListener;
    }

    /**
     * MY_VIDEOS is always pinned to order 0, yet the counter still advances, so the next pick
     * skips one number.
     */
    @Override
    public void onSelectCategory(Category category, int position) {
        category.setSelected(1);
        category.setSortOrder(sortOrder);
        if(category.getName().equals(Categories.MY_VIDEOS.getValue()))
        {
            category.setSortOrder(0);
        }

        sortOrder++;
        adapter.notifyItemChanged(position);
        ((MainActivity) getActivity()).invalidateMenu();
        dummy.add(category);
    }

    /**
     * Deselected categories get order -1, except MY_VIDEOS, which keeps its stored order; the pick
     * list drops the category by equals.
     */
    @Override
    public void onRemoveCategory(Category category, int position) {
        dummy.remove(category);
        if(!category.getName().equals(Categories.MY_VIDEOS.getValue())) {
            category.setSortOrder(-1);
        }
        category.setSelected(0);
        adapter.notifyItemChanged(position);
        ((MainActivity) getActivity()).invalidateMenu();
    }

    public void clearCategorySelected(){
        if(dummy.size() > 0){
            dummy.clear();
        }
    }

    /**
     * True once at least one pick is tracked in the pick list.
     */
    public boolean isAnyCategorySelected(){
        return dummy.size() >= 1;
    }

    public ArrayList<Category> getSelectedCategories(){
        return categoryList;
    }
}
