package com.weather.pangea.layer.feature

import com.weather.pangea.core.CompositeDisposable
import com.weather.pangea.core.Disposable
import com.weather.pangea.overlay.Overlay

/**
 * The [overlays] styled from one feature or cluster; [onUpdate] gets each overlay that changes
 * until [updateDisposable] is disposed.
 */
internal class OverlayGroup(val overlays: List<Overlay>, onUpdate: (Overlay) -> Unit) {
    /**
     * Disposing drops every overlay's subscription at once; the overlays themselves are left as
     * they are.
     */
    val updateDisposable: Disposable = CompositeDisposable().apply {
        overlays.forEach { this += it.changed.subscribe(onUpdate) }
    }
}
