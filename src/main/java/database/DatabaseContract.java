/*
 * Names the three SQLite tables (category, subcategory, renderer) and their columns in one place,
 * so DatabaseHelper builds its CREATE and DROP statements, queries and ContentValues keys from the
 * same strings; the _ID key comes from BaseColumns.
 */
package database;

import android.provider.BaseColumns;

class DatabaseContract {

    public DatabaseContract() {}

    /* Inner class that defines the table contents */
    abstract static class DatabaseFeedEntry implements BaseColumns {

        /**
         * Table for all categories
         */
        static final String TABLE_NAME_CATEGORY = "category";
        static final String COLUMN_NAME_TITLE = "title";
        /**
         * Holds the selection flag as an integer, 1 for selected and 0 otherwise.
         */
        static final String COLUMN_NAME_SELECTED = "isselected";
        static final String COLUMN_NAME_THUMBNAIL = "thumbnail";
        static final String COLUMN_SORT_ORDER = "sort_order";

        /**
         * Table for all subcategories
         */
        static final String TABLE_NAME_SUBCATEGORY = "subcategory";
        static final String COLUMN_NAME_SUBID = "subid";
        static final String COLUMN_NAME_SOURCE = "source";
        /**
         * Links a subcategory row to the _ID of its parent category row.
         */
        static final String COLUMN_NAME_CATID = "cat_id";

        /**
         * Table for registered renderers
         */
        static final String TABLE_NAME_RENDERER = "renderer";
        static final String COLUMN_NAME_RENDERER_UUID = "renderer_uuid";
        static final String COLUMN_NAME_RENDERER_MANUFACTURER = "renderer_manufacturer";
    }
}
