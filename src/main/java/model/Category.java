/*
 * Holds one catalogue category with its per-source subcategories and accumulated videos, and moves
 * between components as a Parcelable. writeToParcel and the Parcel constructor must handle fields
 * in the same order. Subcategories are flattened by hand into a count plus four strings each,
 * while videos go through Video's own CREATOR. The source-id map and the adapter are not
 * parcelled, so a copy read back has an empty map and a null adapter.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import adapter.SectionListDataAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A category of the catalogue: its subcategories (one per source), whether it is selected (1) or
 * not (0), its place in the home list and the videos loaded for it so far. The thumbnail is the
 * name of its drawable.
 */
public class Category implements Parcelable {
    private String categoryID;
    private String name;
    private String thumbnail;
    private int selected;
    private int sortOrder;
    /**
     * Initialised here so the Parcel constructor can append straight into this list and videoList.
     */
    private ArrayList<SubCategory> subCategories = new ArrayList<>();
    private HashMap<Source, String> sourceId = new HashMap<>();
    private ArrayList<Video> videoList = new ArrayList<>();
    private SectionListDataAdapter sectionListDataAdapter;

    public Category() {
    }

    public Category(String name, String thumbnail) {
        this.name = name;
        this.thumbnail = thumbnail;
    }

    protected Category(Parcel in) {
        categoryID = in.readString();
        name = in.readString();
        thumbnail = in.readString();
        selected = in.readInt();
        sortOrder = in.readInt();
        // Count written by writeToParcel; exactly that many groups of four strings follow, in
        // name, id, source, token order.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            SubCategory subCategory = new SubCategory();
            subCategory.setName(in.readString());
            subCategory.setCategoryID(in.readString());
            // Source.valueOf throws when the stored name matches no constant.
            subCategory.setSource(Source.valueOf(in.readString()));
            subCategory.setNextPageToken(in.readString());
            subCategories.add(subCategory);
        }
        in.readTypedList(videoList, Video.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryID);
        dest.writeString(name);
        dest.writeString(thumbnail);
        dest.writeInt(selected);
        dest.writeInt(sortOrder);
        dest.writeInt(subCategories.size());
        for (SubCategory subCategory : subCategories) {
            dest.writeString(subCategory.getName());
            dest.writeString(subCategory.getCategoryID());
            // Needs a non-null source on every subcategory, unlike Video, which writes null for a
            // missing one.
            dest.writeString(subCategory.getSource().name());
            dest.writeString(subCategory.getNextPageToken());
        }
        // Must stay last to match readTypedList at the end of the constructor.
        dest.writeTypedList(videoList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public String getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int isSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Returns the live list, so callers that add or remove items change this category.
     */
    public ArrayList<SubCategory> getSubCategories() {
        return subCategories;
    }

    public void addSubCategory(SubCategory subCategory) {
        subCategories.add(subCategory);
    }

    /**
     * Replaces the map object rather than merging into it.
     */
    public void setSourceId(HashMap<Source, String> sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Live list that addVideoList appends to.
     */
    public ArrayList<Video> getVideoList() {
        return videoList;
    }

    /**
     * A null batch is ignored; duplicates are not filtered, so adding the same batch twice repeats
     * its videos.
     */
    public void addVideoList(ArrayList<Video> videos) {
        if (videos != null) {
            videoList.addAll(videos);
        }
    }

    public SectionListDataAdapter getSectionListDataAdapter() {
        return sectionListDataAdapter;
    }

    public void setSectionListDataAdapter(SectionListDataAdapter sectionListDataAdapter) {
        this.sectionListDataAdapter = sectionListDataAdapter;
    }
}
