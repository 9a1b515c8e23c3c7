/*
 * Keeps one static list of magazine items, shared app-wide, plus a lookup by folder. addItem keeps
 * the list in insertion order and keeps the map in step. The int constants are the status values
 * that MagazineAdapter switches on.
 */
package be.mitator.magazine.fragments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the list of magazines and a lookup of them by folder.
 */
public  class MagazineListContent {

    public static final int NOT_SAVED = 0;
    public static final int DOWNLOADING = 1;
    public static final int SAVED = 2;
    public static final int UPDATE = 3;

    /**
     * The magazine items.
     */
    public static List<MagazineListItem> ITEMS = new ArrayList<MagazineListItem>();

    /**
     * The magazine items, by folder.
     */
    public static Map<String, MagazineListItem> ITEM_MAP = new HashMap<String, MagazineListItem>();




    /**
     * With a duplicate folder the list holds both items, while the map keeps only the latest one.
     */
    public static void addItem(MagazineListItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.folder, item);
    }

    /**
     * A magazine item representing a piece of content.
     */
    public static class MagazineListItem {


        public String folder,title,description,date,cover;
        public int count_files,downloaded_files, status, version;
        public Boolean isSaved;

        /**
         * Every field except folder keeps its default: null strings, zero counters and status 0,
         * which is NOT_SAVED.
         */
        public MagazineListItem(String folder) {
            this.folder = folder;
        }

        public MagazineListItem(String folder, String title, String description, String date, String cover, int status, int version) {

            this.folder = folder;
            this.title = title;
            this.description = description;
            this.date = date;
            this.cover = cover;
            // The download counters start at zero whatever the item's status is.
            this.count_files = 0 ;
            this.downloaded_files = 0 ;
            this.status = status;
            this.version = version;

        }

        @Override
        public String toString() {
            // Returns null for items built with the folder-only constructor.
            return title;
        }
    }
}
