/*
 * Static table of the nine topic sections in tab order. Each entry holds a section id, a tab view
 * id and a label string id. Lookups by tab position index into the array, and getIndex maps a
 * section id back to its position through a SparseIntArray built once from the same table.
 */
package jp.co.weltalin.android.toptab.media.ui;

import android.util.SparseIntArray;

class TopicsUtil {

    /**
     * Array order defines tab position; the section ids are not in ascending order.
     */
    static final Section[] SECTIONS = {
        // Top News
        new Section(1, R.id.topics_tabs_top_news, R.string.topics_news_top_news),
        // Entertainment
        new Section(5, R.id.topics_tabs_entertainment, R.string.topics_news_entertainment),
        // Local News
        new Section(2, R.id.topics_tabs_local_news, R.string.topics_news_local_news),
        // Technology
        new Section(4, R.id.topics_tabs_technology, R.string.topics_news_it),
        // World
        new Section(20, R.id.topics_tabs_world, R.string.topics_news_world),
        // Finance
        new Section(22, R.id.topics_tabs_finance, R.string.topics_news_business),
        // Automobile
        new Section(24, R.id.topics_tabs_automobile, R.string.topics_news_automobile),
        // Women
        new Section(23, R.id.topics_tabs_women, R.string.topics_news_woman),
        // Politics
        new Section(21, R.id.topics_tabs_politics, R.string.topics_news_politic)
    };

    /**
     * Positions outside 0 to 8 throw ArrayIndexOutOfBoundsException here and in the two getters
     * below.
     */
    public static int getSectionId(int position) {
        return SECTIONS[position].id;
    }

    public static int getSectionString(int position) {
        return SECTIONS[position].string;
    }

    public static int getSectionResourceId(int position) {
        return SECTIONS[position].resourceId;
    }

    /**
     * Declared after SECTIONS, so static initialization has already filled the table when this map
     * is built.
     */
    private static final SparseIntArray INDEX_MAP = createIndexMap(SECTIONS);

    /**
     * An unknown section id returns 0, which is also the position of the first section, id 1.
     */
    public static int getIndex(int sectionId) {
        return INDEX_MAP.get(sectionId);
    }

    // section id -> position in SECTIONS
    private static SparseIntArray createIndexMap(Section[] sections) {
        SparseIntArray indexMap = new SparseIntArray();
        int index = 0;
        for (Section section : sections) {
            // A repeated section id would keep only its last position.
            indexMap.put(section.id, index++);
        }
        return indexMap;
    }

    static class Section {
        int id;
        int string;
        int resourceId;

        /**
         * Parameters come in the order id, view id, string id, unlike the field order; the table
         * entries pass the tab view id second.
         */
        private Section(int id, int resourceId, int string) {
            this.id = id;
            this.string = string;
            this.resourceId = resourceId;
        }
    }
}
