/*
 * Declares the queries and writes on the `poishapeinfo` table, whose rows are identified by a
 * latitude and longitude string pair. Reads return raw cursors of whole rows, timestamps, paths,
 * lengths older than a time, or the summed length. Writes insert, update length or time, and
 * delete.
 */
package jp.co.weltalin.android.haas.storevisit.predict.polygon.data.database;

import android.database.Cursor;

public interface PoiShapeInfoDao {

    Cursor find(final String lat, final String lng);

    Cursor findUpdateTime(final String lat, final String lng);

    Cursor findAll();

    Cursor findLength(final long time);

    Cursor totalSize();

    Cursor findPath(final String lat, final String lng);

    long insert(final PoiShapeInfoTable info);

    int updateLength(final String latString, final String lngString, final long length);

    int updateTime(final String latString, final String lngString, final long time);

    int delete(final String latString, final String lngString);

    int deleteAll();

}
