/*
 * Parses two bundled XML resources into static in-memory data. The module resource yields Category
 * and Module entries, which are kept in document order in a list and indexed by section ID in a
 * SparseArray. The topics resource yields a separate list of topic entries. init must run before
 * the getters return parsed data. clean empties the lists and nulls them, and after that
 * getModulesData and getTopicsData return null until init runs again.
 */
package jp.co.weltalin.android.yjtop.utils;

import android.content.res.XmlResourceParser;
import android.util.SparseArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.common.YNumberUtils;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;

import org.xmlpull.v1.XmlPullParserException;

/**
 * XMLからModule情報を展開し使用するためのヘルパークラスです。
 * カテゴリー・モジュール設定に基づく情報を提供します。
 *
 */
public class YJAModuleDataHelper {

    /**
     * カテゴリー・サービスの種別定義。
     *
     */
    public enum ModuleType{
        /**
         * Set for <Category> elements, which carry only a title and a type mask.
         */
        CATEGORY,
        /**
         * Set for <Module> elements, which also carry service, section, list size and space ID
         * attributes.
         */
        MODULE
    };


    /**
     *  カテゴリー・サービス設定の格納データ。
     *
     */
    public static final class ModuleItem{
        public ModuleType modType;
        public String title;
        public String service;
        public int sectionId;
        public int listNum;
        /**
         * Bit mask matched bitwise by getModulesData(int); stays 0 when the attribute is absent
         * and YNumberUtils returns the passed 0.
         */
        public int type;
        public String spaceidPv;
        public String spaceidList;

        @Override
        public String toString(){
            return new StringBuilder()
                .append("ModuleItem:")
                    .append(" type=").append(modType.toString())
                    .append(", title=").append(title)
                    .append(", sectionId=").append(sectionId)
                    .toString();
        }
    }

    /**
     * Ordered list of every parsed entry.
     */
    private static List sModules = new ArrayList();
    /**
     * Keyed by sectionId. Categories keep sectionId 0, so they share key 0, and for any duplicate
     * key the later entry replaces the earlier one here while the list keeps both.
     */
    private static SparseArray sModuleMap = new SparseArray();
    private static List mTopics = new ArrayList();


    /**
     * メモリからデータを削除します
     */
    public static void clean(){
        // The map is cleared but left allocated; only the lists are set to null, and the build
        // methods recreate them.
        if( sModules != null ){
            sModules.clear();
            sModuleMap.clear();
            sModules = null;
        }
        if( mTopics != null ){
            mTopics.clear();
            mTopics = null;
        }
    }

    /**
     * Builds modules first, then topics, each from its own resource read through the application
     * context.
     */
    public static void init(){
        buildList();
        buildTopicsList();
    }

    /**
     * モジュールデータを取得します
     * @return モジュールデータ
     */
    public static List getModulesData(){
        return sModules;
    }

    /**
     * モジュールデータを取得します
     * @param type　カテゴリー・サービスタイプ
     * @return　データ
     */
    public static List getModulesData(int type){
        List tmp = new ArrayList();
        for(ModuleItem module : (List<ModuleItem>) sModules){
            // An entry is included when its mask shares any bit with the argument, e.g. type 0x5
            // with mask 0x4 gives 0x4 and is included, while mask 0x2 gives 0 and is excluded.
            if( 0 < (module.type & type)){
                tmp.add(module);
            }
        }
        return tmp;
    }

    /**
     * SectionIdから指定したモジュールデータを取得します
     * @param sectionId　モジュールのsectionId
     * @return　モジュールデータ
     */
    public static ModuleItem getModuleData( int sectionId ){
        // Returns null when no entry has this section ID.
        return (ModuleItem)sModuleMap.get( sectionId );
    }




    private static void buildList(){
        XmlResourceParser xmlParser = YJAApplication.getAppContext().getResources().getXml(R.xml.module);
        int eventType;

        // Recreates the list if clean has nulled it.
        if( sModules == null ){
            sModules = new ArrayList();
        }
        sModules.clear();
        sModuleMap.clear();

        try {
            eventType = xmlParser.next();
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                if (eventType == XmlResourceParser.START_TAG) {
                    ModuleItem module = new ModuleItem();
                    String elementName = xmlParser.getName();
                    
                    module.title = xmlParser.getAttributeValue(null, "title");
                    if("Category".equals(elementName)){
                        module.modType = ModuleType.CATEGORY;
                        String strType = xmlParser.getAttributeValue(null, "type");
                        module.type = YNumberUtils.parseInt16(strType, 0);
                    }else if("Module".equals(elementName)){
                        module.modType = ModuleType.MODULE;
                        module.service = xmlParser.getAttributeValue(null, "service");
                        String strSectionId = xmlParser.getAttributeValue(null, "sectionId");
                        module.sectionId = YNumberUtils.parseInt(strSectionId, 0);
                        String strListNum = xmlParser.getAttributeValue(null, "listnum");
                        module.listNum = YNumberUtils.parseInt(strListNum, 8);
                        String strType = xmlParser.getAttributeValue(null, "type");
                        module.type = YNumberUtils.parseInt16(strType, 0);
                        module.spaceidPv = xmlParser.getAttributeValue(null, "spaceidPv");
                        module.spaceidList = xmlParser.getAttributeValue(null, "spaceidList");
                    } else {
                        // The loop's closing next() is skipped by continue, so the parser must be
                        // advanced here or it would loop forever on this tag.
                        eventType = xmlParser.next();
                        continue;
                    }

                    sModules.add(module);
                    sModuleMap.put(module.sectionId, module);
                }
                eventType = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            // Parsing stops at the error, and entries added before it stay in the list and map.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            // Closing in finally releases the parser on success and on a caught error alike.
            xmlParser.close();
        }
    }

    /**
     * トピックスデータを取得します
     * @return　トピックスデータ
     */
    public static List getTopicsData(){
        return mTopics;
    }


    private static void buildTopicsList(){
        XmlResourceParser xmlParser = YJAApplication.getAppContext().getResources().getXml(R.xml.topics);
        int eventType;
        
        if( mTopics == null ){
            mTopics = new ArrayList();
        }
        mTopics.clear();
        
        try {
            eventType = xmlParser.next();
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                if (eventType == XmlResourceParser.START_TAG) {
                    String elementName = xmlParser.getName();
                    if("Topics".equals(elementName)) {
                        ModuleItem module = new ModuleItem();
                        module.title = xmlParser.getAttributeValue(null, "title");
                        String strSectionId = xmlParser.getAttributeValue(null, "sectionId");
                        // Integer.parseInt throws an unchecked NumberFormatException when
                        // sectionId is missing or not a number; neither catch block handles it, so
                        // it propagates after finally closes the parser.
                        module.sectionId = Integer.parseInt(strSectionId);
                        mTopics.add(module);
                    }
                }
                eventType = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            xmlParser.close();
        }

    }


}
