package jp.co.weltalin.android.haas.core.extension

import android.annotation.SuppressLint
import android.database.Cursor

/**
 * クエリ処理のカラム名からサーチするエクステンション
 * @param columnName カラム名
 */
@SuppressLint("Range")
fun Cursor.getLong(columnName: String) = getLong(getColumnIndex(columnName))

/**
 * クエリ処理のカラム名からサーチするエクステンション
 * @param columnName カラム名
 */
@SuppressLint("Range")
fun Cursor.getString(columnName: String): String = getString(getColumnIndex(columnName))
