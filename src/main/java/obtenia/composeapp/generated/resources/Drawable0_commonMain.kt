/*
 * Declares this set's single drawable resource and adds it, by name, to the map that
 * Res.allDrawableResources fills lazily on first use.
 */
@file:OptIn(InternalResourceApi::class)

package obtenia.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * Path prefix for this resource set; it matches the one hardcoded in Res.
 */
private const val MD: String = "composeResources/obtenia.composeapp.generated.resources/"

internal val Res.drawable.compose_multiplatform: DrawableResource by lazy { DrawableResource("drawable:compose_multiplatform", setOf(ResourceItem(setOf(), "${MD}drawable/compose-multiplatform.xml", -1, -1),)) }

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // The map key is the bare name, without the "drawable:" prefix in the resource id.
  map.put("compose_multiplatform", Res.drawable.compose_multiplatform)
}
