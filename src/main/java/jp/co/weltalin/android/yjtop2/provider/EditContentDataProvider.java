/*
 * Holds the user's list of content sections, each with a title, service and selected flag, in
 * memory and in preferences. loadEditContentItems fills the list from a tab-and-"!=!" encoded
 * preference string, or from module master data on first launch. setEditContentItems replaces the
 * list and then saves it through a background task. Getters return clones, so callers can edit
 * items without changing the cache until they pass them back.
 */
package jp.co.weltalin.android.yjtop2.provider;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;
import jp.co.weltalin.android.yjtop.utils.YJAModuleDataHelper;
import jp.co.weltalin.android.yjtop2.model.EditContentItem;

public class EditContentDataProvider {

    private static final List<EditContentItem> sEditContentItems = new ArrayList<EditContentItem>();

    private static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();

    /**
     * Separates the fields inside one stored record; records themselves are separated by tabs.
     */
    static final String SEP = "!=!";


    /**
     * Each item is cloned before its flag is checked, and only the selected clones are returned.
     */
    public static final List getEditContentItemsForSelected() {
        synchronized (sEditContentItems) {
            List s = new ArrayList();
            for (EditContentItem item : sEditContentItems) {
                EditContentItem clone = item.clone();
                if (clone.selected) {
                    s.add(clone);
                }
            }
            return s;
        }
    }

    public static final List getEditContentItems() {
        synchronized (sEditContentItems) {
            List s = new ArrayList();
            for (EditContentItem item : sEditContentItems) {
                s.add(item.clone());
            }
            return s;
        }
    }

    /**
     * Because the lock is reentrant, the nested synchronized block in loadEditContentItems can run
     * here. After clearing, the list is rebuilt from preferences or from defaults.
     */
    public static void clear() {
        synchronized (sEditContentItems) {
            sEditContentItems.clear();
            // ロード処理で差分を補完
            loadEditContentItems();
        }
    }

    /**
     * The given items are stored as they are, without cloning, and the save reads the shared list
     * when it runs later.
     */
    public static final void setEditContentItems(List s) {
        synchronized (sEditContentItems) {
            sEditContentItems.clear();
            sEditContentItems.addAll(s);
        }
        saveEditContentItems();
    }

    /**
     * With no stored string, defaults come from module data: sections with an id of 0 or below are
     * skipped and all start unselected. Otherwise each record reads as id, title, selected,
     * service; "3!=!News!=!true!=!news" gives id 3, selected true. A record that is not numeric or
     * has fewer than four fields throws before the cache is touched.
     */
    public static final void loadEditContentItems() {
        List list = new ArrayList();
        String str = sPref.getEditContentData();
        if (TextUtils.isEmpty(str)) {
            // 初回起動時の情報は、コンテンツマスタデータからUIのみの情報を付加
            List<YJAModuleDataHelper.ModuleItem> init = YJAModuleDataHelper.getModulesData(2);
            for (YJAModuleDataHelper.ModuleItem item : init) {
                // セクションIDが不明なものは選択コンテンツ表示には加えない
                if (item.sectionId > 0) {
                    EditContentItem data = new EditContentItem();
                    data.sectionId = item.sectionId;
                    data.title = item.title;
                    data.selected = false;
                    data.service = item.service;
                    list.add(data);
                }
            }
        } else {
            // 前回までの情報はストレージから読み込み
            String[] bundle = str.split("\t");
            for (String value : bundle) {
                String[] set = value.split(SEP);
                EditContentItem data = new EditContentItem();
                data.sectionId = Integer.parseInt(set[0]);
                data.title = set[1];
                data.selected = Boolean.parseBoolean(set[2]);
                data.service = set[3];
                list.add(data);
            }
        }
        synchronized (sEditContentItems) {
            sEditContentItems.clear();
            sEditContentItems.addAll(list);
        }
    }

    public static final void saveEditContentItems() {
        YJABackgroundHandler.execute(new Runnable() {
            @Override
            public void run() {
                EditContentDataProvider.saveEditContentItemsForStorage();
            }

        });
    }

    /**
     * Writes the reverse of the load format, putting a tab only between records. The string is
     * built under the lock, but it is written to preferences after the lock is released.
     */
    static final void saveEditContentItemsForStorage() {
        StringBuilder builder = new StringBuilder();
        // ストレージへ保存
        synchronized (sEditContentItems) {
            for (EditContentItem data : sEditContentItems) {
                if (builder.length() != 0) {
                    builder.append("\t");
                }
                builder.append(data.sectionId);
                builder.append(SEP);
                builder.append(data.title);
                builder.append(SEP);
                builder.append(data.selected);
                builder.append(SEP);
                builder.append(data.service);
            }
        }
        sPref.setEditContentData(builder.toString());
    }

}
