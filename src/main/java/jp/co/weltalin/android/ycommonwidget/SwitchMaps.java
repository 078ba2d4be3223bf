/*
 * Holds two lookup tables that translate WidgetLinks and WidgetState constants into small case
 * numbers starting at 1, for use in switch statements. Each table is sized by the matching
 * values() length and indexed by constant minus one, so a constant valued 3 lands at index 2.
 * Every assignment sits in its own static block that swallows NoSuchFieldError. A constant missing
 * at run time therefore leaves its slot at 0 instead of failing class loading.
 */
package jp.co.weltalin.android.ycommonwidget;

final class SwitchMaps {

	/**
	 * Case numbers 1 to 7 go to WEATHER, INDEX, DESCRIPTIONS, HOURLY, DAILY, RADAR and MAP in that
	 * order, and unset slots read 0. Indexing assumes each constant lies between 1 and
	 * values().length.
	 */
	final static int[] typeOrdinals
	= new int[jp.co.weltalin.android.ycommonwidget.WidgetLinks.values().length];
    static {
        try {
        	typeOrdinals[jp.co.weltalin.android.ycommonwidget.WidgetLinks.WEATHER - 1]
        	             = 1;
        } catch (NoSuchFieldError e) {
        }
    }
    static {
        try {
        	typeOrdinals[jp.co.weltalin.android.ycommonwidget.WidgetLinks.INDEX - 1]
        	             = 2;
        } catch (NoSuchFieldError e) {
        }
    }
    static {
        try {
        	typeOrdinals[jp.co.weltalin.android.ycommonwidget.WidgetLinks.DESCRIPTIONS - 1]
        	             = 3;
        } catch (NoSuchFieldError e) {
        }
    }
    static {
        try {
        	typeOrdinals[jp.co.weltalin.android.ycommonwidget.WidgetLinks.HOURLY - 1]
        	             = 4;
        } catch (NoSuchFieldError e) {
        }
    }
    static {
        try {
        	typeOrdinals[jp.co.weltalin.android.ycommonwidget.WidgetLinks.DAILY - 1]
         	             = 5;
        } catch (NoSuchFieldError e) {
        }
    }
    static {
        try {
        	typeOrdinals[jp.co.weltalin.android.ycommonwidget.WidgetLinks.RADAR - 1]
        	             = 6;
        } catch (NoSuchFieldError e) {
        }
    }
    static {
        try {
        	typeOrdinals[jp.co.weltalin.android.ycommonwidget.WidgetLinks.MAP - 1]
        	             = 7;
        } catch (NoSuchFieldError e) {
        }
    }

    /**
     * Case numbers 1 to 3 go to LOADING, COMPLETE and ERROR, and slots left unset read 0. Indexing
     * assumes each constant lies between 1 and values().length.
     */
    final static int[] modeOrdinals
	= new int[jp.co.weltalin.android.ycommonwidget.WidgetState.values().length];
    static {
        try {
        	modeOrdinals[jp.co.weltalin.android.ycommonwidget.WidgetState.LOADING - 1]
        	             = 1;
        } catch (NoSuchFieldError e) {
        }
    }
    static {
        try {
        	modeOrdinals[jp.co.weltalin.android.ycommonwidget.WidgetState.COMPLETE - 1]
        	             = 2;
        } catch (NoSuchFieldError e) {
        }
    }
    static {
        try {
        	modeOrdinals[jp.co.weltalin.android.ycommonwidget.WidgetState.ERROR - 1]
        	             = 3;
        } catch (NoSuchFieldError e) {
        }
    }

}
