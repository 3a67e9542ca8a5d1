/*
 * Stores and reads the category, subcategory and renderer tables of a local SQLite database
 * through SQLiteOpenHelper. Writing a category inserts its row first and then uses the new row id
 * as the cat_id of each of its subcategory rows. Reading categories fetches the rows and then, for
 * each one, loads its subcategories by that id into the same Category object. Both category
 * readers clear and refill the shared categories field and return it. Renderer rows stand apart:
 * one uuid and manufacturer pair is appended per call, and the uuids can be listed back.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.calbeza.dlnasdk.Renderer;

import java.util.ArrayList;

import database.DatabaseContract.DatabaseFeedEntry;
import model.Category;
import model.Source;
import model.SubCategory;

public class DatabaseHelper extends SQLiteOpenHelper{

    // Database Version
    private static final int DATABASE_VERSION = 21;
    // Database Name
    private static final String DATABASE_NAME = "VideoCast.db";

    /**
     * Type names carry a leading space so they can be appended directly after a column name.
     */
    private static final String  INT_TYPE = " INTEGER";
    private static final String  TEXT_TYPE = " TEXT";
    private static final String  COMMA_SEP = ",";
    /**
     * _ID is INTEGER PRIMARY KEY, so SQLite fills it with the row id that insert returns.
     */
    private static final String SQL_CREATE_CATEGORIES =
            "CREATE TABLE " + DatabaseFeedEntry.TABLE_NAME_CATEGORY + " (" +
                    DatabaseFeedEntry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    DatabaseFeedEntry.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP +
                    DatabaseFeedEntry.COLUMN_NAME_SELECTED + INT_TYPE + COMMA_SEP +
                    DatabaseFeedEntry.COLUMN_NAME_THUMBNAIL + TEXT_TYPE + COMMA_SEP +
                    DatabaseFeedEntry.COLUMN_SORT_ORDER + INT_TYPE +
                    " )";

    /**
     * subid holds the subcategory's own identifier from the model, separate from this table's _ID.
     */
    private static final String SQL_CREATE_SUBCATEGORIES =
            "CREATE TABLE " + DatabaseFeedEntry.TABLE_NAME_SUBCATEGORY + " (" +
                    DatabaseFeedEntry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    DatabaseFeedEntry.COLUMN_NAME_SUBID + TEXT_TYPE + COMMA_SEP +
                    DatabaseFeedEntry.COLUMN_NAME_SOURCE + TEXT_TYPE + COMMA_SEP +
                    DatabaseFeedEntry.COLUMN_NAME_CATID + TEXT_TYPE +
                    " )";

    private static final String SQL_CREATE_RENDERER =
            "CREATE TABLE " + DatabaseFeedEntry.TABLE_NAME_RENDERER + " (" +
                    DatabaseFeedEntry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    DatabaseFeedEntry.COLUMN_NAME_RENDERER_UUID + TEXT_TYPE + COMMA_SEP +
                    DatabaseFeedEntry.COLUMN_NAME_RENDERER_MANUFACTURER + TEXT_TYPE +
                    " )";

    private static final String SQL_DELETE_CATEGORIES =
            "DROP TABLE IF EXISTS " + DatabaseFeedEntry.TABLE_NAME_CATEGORY;

    private static final String SQL_DELETE_SUBCATEGORIES =
            "DROP TABLE IF EXISTS " + DatabaseFeedEntry.TABLE_NAME_SUBCATEGORY;

    private static final String SQL_DELETE_RENDERER =
            "DROP TABLE IF EXISTS " + DatabaseFeedEntry.TABLE_NAME_RENDERER;

    /**
     * Shared result list: getCategoriesFromDatabase and getSortedCategories both clear it and
     * return this same instance, so a list obtained earlier is emptied and refilled by the next
     * call.
     */
    ArrayList<Category> categories = new ArrayList<>();

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Creates all three tables in one pass; onUpgrade relies on this to rebuild after dropping
        // them.
        sqLiteDatabase.execSQL(SQL_CREATE_CATEGORIES);
        sqLiteDatabase.execSQL(SQL_CREATE_SUBCATEGORIES);
        sqLiteDatabase.execSQL(SQL_CREATE_RENDERER);
        Log.e("Database","Table Created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Drops every table regardless of oldVersion and newVersion, then rebuilds the empty
        // schema; no rows are carried over.
        sqLiteDatabase.execSQL(SQL_DELETE_CATEGORIES);
        sqLiteDatabase.execSQL(SQL_DELETE_SUBCATEGORIES);
        sqLiteDatabase.execSQL(SQL_DELETE_RENDERER);
        onCreate(sqLiteDatabase);
    }
    /**
     * Routes a version decrease through the same drop-and-recreate path; SQLiteOpenHelper's
     * default onDowngrade would throw instead.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Builds one Category per row in ascending _ID order and fills each with its subcategories
     * before adding it to the shared list.
     */
    public ArrayList<Category> getCategoriesFromDatabase(){
        categories.clear();
        SQLiteDatabase db = this.getReadableDatabase();
        String[] projection = {
                DatabaseFeedEntry._ID ,
                DatabaseFeedEntry.COLUMN_NAME_TITLE ,
                DatabaseFeedEntry.COLUMN_NAME_THUMBNAIL,
                DatabaseFeedEntry.COLUMN_NAME_SELECTED,DatabaseFeedEntry.COLUMN_SORT_ORDER
        };

        String sortOrder =
                DatabaseFeedEntry._ID + " ASC";

        Cursor c = db.query(
                DatabaseFeedEntry.TABLE_NAME_CATEGORY,  // The table to query
                projection,
                null,
                null,
                null,
                null,
                sortOrder
        );

        while (c.moveToNext()) {
            Category category = new Category();
            String name = c.getString(c.getColumnIndexOrThrow(
                    DatabaseFeedEntry.COLUMN_NAME_TITLE));

            long itemId = c.getLong(c.getColumnIndexOrThrow(DatabaseFeedEntry._ID));

            String thumbnail = c.getString(c.getColumnIndexOrThrow(
                    DatabaseFeedEntry.COLUMN_NAME_THUMBNAIL));
            int isSelected = c.getInt(
                    c.getColumnIndexOrThrow(DatabaseFeedEntry.COLUMN_NAME_SELECTED));
            int sort_order = c.getInt(
                    c.getColumnIndexOrThrow(DatabaseFeedEntry.COLUMN_SORT_ORDER));

            // The numeric row id becomes the string category ID, which getSubCategories,
            // deleteSQLEntries and updateCategoryTable later splice into their WHERE clauses.
            category.setCategoryID(String.valueOf(itemId));
            category.setThumbnail(thumbnail);
            category.setName(name);
            category.setSelected(isSelected);
            category.setSortOrder(sort_order);

            // Must run after setCategoryID, since the subcategory lookup is keyed on that ID.
            getSubCategories(category);


            categories.add(category);

        }
        c.close();
        return categories;
    }

    /**
     * Same row mapping as getCategoriesFromDatabase but ordered by sort_order ascending; for
     * example rows with orders 2, -1 and 0 come back as -1, 0, 2, so rows stored with -1 sort
     * ahead of the rest.
     */
    public ArrayList<Category> getSortedCategories(){
        categories.clear();
        SQLiteDatabase db = this.getReadableDatabase();
        String[] projection = {
                DatabaseFeedEntry._ID ,
                DatabaseFeedEntry.COLUMN_NAME_TITLE ,
                DatabaseFeedEntry.COLUMN_NAME_THUMBNAIL,
                DatabaseFeedEntry.COLUMN_NAME_SELECTED,DatabaseFeedEntry.COLUMN_SORT_ORDER
        };

        String sortOrder =
                DatabaseFeedEntry.COLUMN_SORT_ORDER + " ASC";

        Cursor c = db.query(
                DatabaseFeedEntry.TABLE_NAME_CATEGORY,  // The table to query
                projection,
                null,
                null,
                null,
                null,
                sortOrder
        );

        while (c.moveToNext()) {
            Category category = new Category();
            String name = c.getString(c.getColumnIndexOrThrow(
                    DatabaseFeedEntry.COLUMN_NAME_TITLE));

            long itemId = c.getLong(c.getColumnIndexOrThrow(DatabaseFeedEntry._ID));

            String thumbnail = c.getString(c.getColumnIndexOrThrow(
                    DatabaseFeedEntry.COLUMN_NAME_THUMBNAIL));
            int isSelected = c.getInt(
                    c.getColumnIndexOrThrow(DatabaseFeedEntry.COLUMN_NAME_SELECTED));
            int sort_order = c.getInt(
                    c.getColumnIndexOrThrow(DatabaseFeedEntry.COLUMN_SORT_ORDER));

            category.setCategoryID(String.valueOf(itemId));
            category.setThumbnail(thumbnail);
            category.setName(name);
            category.setSelected(isSelected);
            category.setSortOrder(sort_order);

            getSubCategories(category);


            categories.add(category);

        }
        c.close();
        return categories;
    }

    /**
     * Inserts each category as a new row, never updating an existing one, and writes the returned
     * row id back into the Category so the caller's objects now carry their database IDs.
     */
    public void writeToCategoryTable(ArrayList<Category> categories){
        SQLiteDatabase db = this.getWritableDatabase();
        for (Category category : categories){
            ContentValues values = new ContentValues();
            values.put(DatabaseFeedEntry.COLUMN_NAME_TITLE, category.getName());
            values.put(DatabaseFeedEntry.COLUMN_NAME_THUMBNAIL, category.getThumbnail());
            values.put(DatabaseFeedEntry.COLUMN_NAME_SELECTED,category.isSelected());
            values.put(DatabaseFeedEntry.COLUMN_SORT_ORDER,category.getSortOrder());

            // insert returns the new _ID, or -1 on failure; whichever value comes back becomes the
            // category ID and the subcategories' cat_id.
            long newRowId = db.insert(DatabaseFeedEntry.TABLE_NAME_CATEGORY, "null", values);
            category.setCategoryID(String.valueOf(newRowId));
            // Subcategories are written only after the parent row exists, because they need its
            // row id.
            writeToSubCategoryTable(category,newRowId);
        }
         db.close();
    }

    /**
     * Appends one subcategory row per entry, storing the source as its getValue() text;
     * getSubCategories turns that text back with Source.valueOf, which throws
     * IllegalArgumentException unless it equals a Source constant name.
     */
    private void writeToSubCategoryTable(Category category, long categoryId){
        ArrayList<SubCategory> subCategories = category.getSubCategories();
        SQLiteDatabase db = this.getWritableDatabase();
        for (SubCategory subCategory:subCategories){
            ContentValues values = new ContentValues();
            values.put(DatabaseFeedEntry.COLUMN_NAME_SUBID, subCategory.getCategoryID());
            values.put(DatabaseFeedEntry.COLUMN_NAME_SOURCE, subCategory.getSource().getValue());
            values.put(DatabaseFeedEntry.COLUMN_NAME_CATID, categoryId);
            db.insert(DatabaseFeedEntry.TABLE_NAME_SUBCATEGORY, "null", values);
        }
    }


    /**
     * Appends a row for the renderer's uuid and manufacturer without checking for an existing row,
     * so registering the same renderer twice stores two rows.
     */
    public void writeIntoRendererTable(Renderer renderer){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DatabaseFeedEntry.COLUMN_NAME_RENDERER_UUID,renderer.uuid);
        values.put(DatabaseFeedEntry.COLUMN_NAME_RENDERER_MANUFACTURER,renderer.manufacturer);
        db.insert(DatabaseFeedEntry.TABLE_NAME_RENDERER,"null",values);
        db.close();
    }


    /**
     * Returns every stored uuid in the order the query yields them, with repeats if a renderer was
     * inserted more than once; an empty table gives an empty list.
     */
    public ArrayList<String> getRegisteredRendererUUIDS(){
        ArrayList<String> rendererUUId = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String IdQuery = "SELECT * FROM " + DatabaseFeedEntry.TABLE_NAME_RENDERER;
        Cursor cursor = db.rawQuery(IdQuery, null);

        while(cursor.moveToNext()){
            String rendererUUID = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseFeedEntry.COLUMN_NAME_RENDERER_UUID));
            cursor.getString(cursor.getColumnIndexOrThrow(DatabaseFeedEntry.COLUMN_NAME_RENDERER_MANUFACTURER));
            rendererUUId.add(rendererUUID);
        }
        cursor.close();
        db.close();
        return rendererUUId;
    }

    /**
     * Loads the subcategory rows whose cat_id equals the category's ID and adds them to that
     * category; each one takes the parent's name, since the table stores no name of its own.
     */
    private void getSubCategories(Category category){
        SQLiteDatabase db = this.getWritableDatabase();
        String IdQuery = "SELECT * FROM " + DatabaseFeedEntry.TABLE_NAME_SUBCATEGORY +
                " WHERE "
                +DatabaseFeedEntry.COLUMN_NAME_CATID
                +"="+category.getCategoryID();
        Cursor cursor = db.rawQuery(IdQuery, null);

        while(cursor.moveToNext()){
            SubCategory subCategory = new SubCategory();

            String subId = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseFeedEntry.COLUMN_NAME_SUBID));
            String source = cursor.getString(cursor.getColumnIndexOrThrow(DatabaseFeedEntry.COLUMN_NAME_SOURCE));

            subCategory.setCategoryID(subId);
            subCategory.setName(category.getName());
            subCategory.setSource(Source.valueOf(source));

            category.addSubCategory(subCategory);
        }
        cursor.close();
    }

    /**
     * For each category removes its subcategory rows before its own row, so no subcategory is left
     * pointing at a deleted ID; the log only reports whether the category row itself was removed.
     */
    public void deleteSQLEntries(ArrayList<Category> categories){
        SQLiteDatabase db = this.getWritableDatabase();
        for (Category category:categories) {
            db.delete(DatabaseFeedEntry.TABLE_NAME_SUBCATEGORY,
                    DatabaseFeedEntry.COLUMN_NAME_CATID + "=" + category.getCategoryID(),
                    null);
            int deleted = db.delete(DatabaseFeedEntry.TABLE_NAME_CATEGORY,
                    DatabaseFeedEntry._ID + "=" + category.getCategoryID(),
                    null);
            if(deleted > 0){
                Log.e("DB", "succefully deleted from db");
            }else {
                Log.e("DB","failed deletion from db");
            }
        }
    }

    /**
     * Counts category rows by running a full SELECT and reading the cursor's row count.
     */
    public int getCount(){
        String countQuery = "SELECT  * FROM " + DatabaseFeedEntry.TABLE_NAME_CATEGORY;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Same count for the subcategory table.
     */
    public int getCountSub(){
        String countQuery = "SELECT  * FROM " + DatabaseFeedEntry.TABLE_NAME_SUBCATEGORY;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Changes only the selected flag and sort order of rows matched by each category's ID; title,
     * thumbnail and subcategories stay as stored, and a category whose ID matches no row changes
     * nothing.
     */
    public void updateCategoryTable(ArrayList<Category> selectedCategories){
        SQLiteDatabase db = this.getWritableDatabase();
        for (Category category:selectedCategories) {
            ContentValues cv = new ContentValues();
            cv.put(DatabaseFeedEntry.COLUMN_NAME_SELECTED, category.isSelected());
            cv.put(DatabaseFeedEntry.COLUMN_SORT_ORDER, category.getSortOrder());
            db.update(DatabaseFeedEntry.TABLE_NAME_CATEGORY,
                    cv,
                    DatabaseFeedEntry._ID + "=" + category.getCategoryID(),
                    null);
        }
    }
}
