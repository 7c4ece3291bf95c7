@file:OptIn(InternalResourceApi::class)

package obtenia.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * All drawable resources of this resource set, keyed by name.
 */
public val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
  // Filled once, on first access, by the commonMain drawable collector; later reads reuse the same
  // map.
  mutableMapOf<String, DrawableResource>(
  ).also {
    // Keys are short resource names such as "compose_multiplatform", without the "drawable:"
    // prefix.
    _collectCommonMainDrawable0Resources(it)
  }
}

/**
 * All string resources of this resource set, keyed by name.
 */
public val Res.allStringResources: Map<String, StringResource> by lazy {
  // No string resources are collected, so this map always stays empty; lookups return null.
  mutableMapOf<String, StringResource>(
  )
}

/**
 * All string array resources of this resource set, keyed by name.
 */
public val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy {
  mutableMapOf<String, StringArrayResource>(
  )
}

/**
 * All plural string resources of this resource set, keyed by name.
 */
public val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy {
  mutableMapOf<String, PluralStringResource>(
  )
}

/**
 * All font resources of this resource set, keyed by name.
 */
public val Res.allFontResources: Map<String, FontResource> by lazy {
  mutableMapOf<String, FontResource>(
  )
}
