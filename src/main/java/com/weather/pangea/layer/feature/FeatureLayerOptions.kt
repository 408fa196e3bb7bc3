package com.weather.pangea.layer.feature

import com.weather.pangea.core.ComparableRange
import com.weather.pangea.core.DoubleRange
import com.weather.pangea.data.Feature
import com.weather.pangea.geography.Declutterer
import com.weather.pangea.layer.Layer
import com.weather.pangea.layer.LayerSlot
import com.weather.pangea.visual.CircleScale
import com.weather.pangea.visual.ImageScale
import com.weather.pangea.visual.LineScale
import com.weather.pangea.visual.PolygonScale
import com.weather.pangea.visual.TextScale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/**
 * The settings of a [FeatureLayer], as its constructor takes them; `null` picks the layer's default.
 */
public class FeatureLayerOptions(
    public val featureStyler: FeatureStyler? = null,
    public val featureFilterer: FeatureFilterer? = null,
    public val featureComparator: Comparator<Feature>? = compareByDescending { it.weight },
    public val featureDeclutterer: Declutterer? = null,
    public val id: String? = null,
    public val clusterStyler: ClusterStyler? = null,
    public val clusterEnabled: Boolean = false,
    public val clusterSpread: Double = 50.0,
    public val clusterMinimumPoints: Int = 2,
    public val clusterMaximumZoomLevel: Int = 25,
    public val coroutineContext: CoroutineContext = Dispatchers.Main,
    public val backgroundContext: CoroutineContext? = null,
    public val dedupingEnabled: Boolean = true,
    public val blendingEnabled: Boolean = true,
    public val opacity: Double = 1.0,
    public val zoomRange: DoubleRange = Layer.DEFAULT_ZOOM_RANGE,
    public val timeRange: ComparableRange = Layer.DEFAULT_TIME_RANGE,
    public val slidingEnabled: Boolean = true,
    public val isAnimate: Boolean = true,
    public val fadeIn: DoubleRange? = null,
    public val fadeOut: DoubleRange? = null,
    public val slot: LayerSlot = LayerSlot.TOP,
    public val circleScale: CircleScale = CircleScale.DEFAULT,
    public val lineScale: LineScale = LineScale.DEFAULT,
    public val imageScale: ImageScale = ImageScale.DEFAULT,
    public val textScale: TextScale = TextScale.DEFAULT,
    public val polygonScale: PolygonScale = PolygonScale.DEFAULT
)
