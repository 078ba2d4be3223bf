/*
 * Groups package-private string constants: three database name keys and a content path for a
 * delete-all operation. The private constructor blocks instantiation.
 */
package jp.co.weltalin.android.yjtop.provider;

class YJADBConstants {
    
    private YJADBConstants() {}
    
    // DB名
    static final String DB_DATA = "DB_DATA";
    static final String DB_HOME = "DB_HOME";
    static final String DB_HOME_DATA = "DB_HOME_DATA";
    
    // Content URL PATH
    static final String PATH_DELETE_ALL = "DELETE_ALL/DUMMY";
    
}
