package com.weather.pangea.data

import com.weather.pangea.geography.TileScheme
import kotlin.time.Instant

/**
 * A map tile at [time] with its load [state] and [data]. Tiles are equal by place, scheme and
 * time, whatever their state and data.
 */
public class DataTile(
    public val x: Int,
    public val y: Int,
    public val z: Int,
    public val scheme: TileScheme,
    public val time: Instant,
    public val state: TileState = TileState.LOADING,
    public val data: Set<Any>? = null
) {
    /**
     * This tile numbered in [scheme]; XYZ and TMS differ in the direction of the rows.
     */
    public fun changeScheme(scheme: TileScheme): DataTile =
        if (scheme == this.scheme) this else DataTile(x, (1 shl z) - 1 - y, z, scheme, time, state, data)

    /**
     * The tile of the zoom below that holds this one (rows halve the same way in both schemes).
     */
    public fun getParent(): DataTile? = if (z == 0) null else DataTile(x shr 1, y shr 1, z - 1, scheme, time)

    /**
     * State and data carry over, but getParent drops them; its parent starts LOADING with no data.
     */
    public fun changeState(state: TileState): DataTile = DataTile(x, y, z, scheme, time, state, data)

    public fun changeData(data: Set<Any>?): DataTile = DataTile(x, y, z, scheme, time, state, data)

    /**
     * State and data are left out, so a loaded tile still finds its loading copy in sets and maps.
     * At z = 2, XYZ row 0 is TMS row 3.
     */
    private val key get() = listOf(x, y, z, scheme, time)

    override fun equals(other: Any?): Boolean = other is DataTile && other.key == key

    override fun hashCode(): Int = key.hashCode()

    /**
     * Data is left out of the text.
     */
    override fun toString(): String = "DataTile($x, $y, $z, $scheme, $time, $state)"
}
