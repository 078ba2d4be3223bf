/*
 * Builds the twelve zodiac entries, each pairing an icon drawable with a name read from string
 * resources at call time. loadAll returns them in a fixed order from aries to pisces. getByIndex
 * maps an index from 0 to 11 onto the same pair, so position i in the list and getByIndex(i)
 * agree. New objects are created on every call, and nothing is cached between calls.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.Context;

import java.util.ArrayList;

public final class Constellation {

	//Members
	private int iconResId;
	/**
	 * Name resolved from the context's resources when the entry was built, so it follows the
	 * locale active at that moment.
	 */
	private String name;


	/**
	 * Returns a fresh list of exactly twelve entries. The order must stay in step with the cases
	 * of getByIndex, because callers can use a list position as the index for the other method.
	 */
	public static ArrayList loadAll(Context context) {
		ArrayList list = new ArrayList();
		// One variable is reused, but each block allocates a new instance before filling it, so
		// the list items are distinct objects.
		Constellation constellation = null;

		constellation = new Constellation();
		constellation.iconResId = R.drawable.ycommonwidget_icon_m01;
		constellation.name = context.getString(R.string.ycommonwidget_f_aries);
		list.add(constellation);

		constellation = new Constellation();
		constellation.iconResId = R.drawable.ycommonwidget_icon_m02;
		constellation.name = context.getString(R.string.ycommonwidget_f_taurus);
		list.add(constellation);

		constellation = new Constellation();
		constellation.iconResId = R.drawable.ycommonwidget_icon_m03;
		constellation.name = context.getString(R.string.ycommonwidget_f_gemini);
		list.add(constellation);

		constellation = new Constellation();
		constellation.iconResId = R.drawable.ycommonwidget_icon_m04;
		constellation.name = context.getString(R.string.ycommonwidget_f_cancer);
		list.add(constellation);

		constellation = new Constellation();
		constellation.iconResId = R.drawable.ycommonwidget_icon_m05;
		constellation.name = context.getString(R.string.ycommonwidget_f_leo);
		list.add(constellation);

		constellation = new Constellation();
		constellation.iconResId = R.drawable.ycommonwidget_icon_m06;
		constellation.name = context.getString(R.string.ycommonwidget_f_virgo);
		list.add(constellation);

		constellation = new Constellation();
		constellation.iconResId = R.drawable.ycommonwidget_icon_m07;
		constellation.name = context.getString(R.string.ycommonwidget_f_libra);
		list.add(constellation);

		constellation = new Constellation();
		constellation.iconResId = R.drawable.ycommonwidget_icon_m08;
		constellation.name = context.getString(R.string.ycommonwidget_f_scorpio);
		list.add(constellation);

		constellation = new Constellation();
		constellation.iconResId = R.drawable.ycommonwidget_icon_m09;
		constellation.name = context.getString(R.string.ycommonwidget_f_sagittarius);
		list.add(constellation);

		constellation = new Constellation();
		constellation.iconResId = R.drawable.ycommonwidget_icon_m10;
		constellation.name = context.getString(R.string.ycommonwidget_f_capricorn);
		list.add(constellation);

		constellation = new Constellation();
		constellation.iconResId = R.drawable.ycommonwidget_icon_m11;
		constellation.name = context.getString(R.string.ycommonwidget_f_aquarius);
		list.add(constellation);

		constellation = new Constellation();
		constellation.iconResId = R.drawable.ycommonwidget_icon_m12;
		constellation.name = context.getString(R.string.ycommonwidget_f_pisces);
		list.add(constellation);

		return list;
	}

	/**
	 * Maps an index to the same pair found at that position in loadAll. For example, 4 gives the
	 * m05 icon and the leo name. The context is used only to resolve the name string.
	 */
	public static Constellation getByIndex(Context context, int index) {
		Constellation constellation = new Constellation();

		switch (index) {
		case 0:
			constellation.iconResId = R.drawable.ycommonwidget_icon_m01;
			constellation.name = context.getString(R.string.ycommonwidget_f_aries);
			break;
		case 1:
			constellation.iconResId = R.drawable.ycommonwidget_icon_m02;
			constellation.name = context.getString(R.string.ycommonwidget_f_taurus);
			break;
		case 2:
			constellation.iconResId = R.drawable.ycommonwidget_icon_m03;
			constellation.name = context.getString(R.string.ycommonwidget_f_gemini);
			break;
		case 3:
			constellation.iconResId = R.drawable.ycommonwidget_icon_m04;
			constellation.name = context.getString(R.string.ycommonwidget_f_cancer);
			break;
		case 4:
			constellation.iconResId = R.drawable.ycommonwidget_icon_m05;
			constellation.name = context.getString(R.string.ycommonwidget_f_leo);
			break;
		case 5:
			constellation.iconResId = R.drawable.ycommonwidget_icon_m06;
			constellation.name = context.getString(R.string.ycommonwidget_f_virgo);
			break;
		case 6:
			constellation.iconResId = R.drawable.ycommonwidget_icon_m07;
			constellation.name = context.getString(R.string.ycommonwidget_f_libra);
			break;
		case 7:
			constellation.iconResId = R.drawable.ycommonwidget_icon_m08;
			constellation.name = context.getString(R.string.ycommonwidget_f_scorpio);
			break;
		case 8:
			constellation.iconResId = R.drawable.ycommonwidget_icon_m09;
			constellation.name = context.getString(R.string.ycommonwidget_f_sagittarius);
			break;
		case 9:
			constellation.iconResId = R.drawable.ycommonwidget_icon_m10;
			constellation.name = context.getString(R.string.ycommonwidget_f_capricorn);
			break;
		case 10:
			constellation.iconResId = R.drawable.ycommonwidget_icon_m11;
			constellation.name = context.getString(R.string.ycommonwidget_f_aquarius);
			break;
		case 11:
			constellation.iconResId = R.drawable.ycommonwidget_icon_m12;
			constellation.name = context.getString(R.string.ycommonwidget_f_pisces);
			break;
		// Any index outside 0 to 11, negative ones included, yields null, so callers must check
		// the result before calling getName.
		default:
			constellation = null;
			break;
		}

		return constellation;
	}


	/**
	 * Returns the name resolved when this entry was built; it is null only if the entry was never
	 * filled.
	 */
	public final String getName() {
		return name;
	}

	public final int getIconResId() {
		return iconResId;
	}

}
