package jp.co.weltalin.android.haas.storevisit.predict.common.data.database

import androidx.room.TypeConverter
import jp.co.weltalin.android.haas.storevisit.common.model.AppState
import jp.co.weltalin.android.haas.storevisit.predict.common.domain.LocationSource

/**
 * Stores LocationSource and AppState by name; an unknown name reads back as Unknown / UNKNOWN.
 */
internal class StoreVisitTypeConverters {

    @TypeConverter
    fun fromLocationSource(value: LocationSource): String = value.name

    @TypeConverter
    fun toLocationSource(value: String): LocationSource =
        LocationSource.values().firstOrNull { it.name == value } ?: LocationSource.Unknown

    @TypeConverter
    fun fromAppState(value: AppState): String = value.name

    @TypeConverter
    fun toAppState(value: String): AppState =
        AppState.values().firstOrNull { it.name == value } ?: AppState.UNKNOWN
}
