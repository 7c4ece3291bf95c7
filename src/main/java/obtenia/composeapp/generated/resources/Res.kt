/*
 * Gives access to the commonMain resources: it reads bytes or builds URIs for paths under the
 * set's directory, and holds empty objects that other files extend with accessors.
 */
@file:OptIn(InternalResourceApi::class)

package obtenia.composeapp.generated.resources

import java.net.URISyntaxException
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

/**
 * Resource accessor for the commonMain source set.
 */
public object Res {
  /**
   * path is relative; the prefix already ends in a slash.
   */
  public suspend fun readBytes(path: String): ByteArray = readResourceBytes("composeResources/obtenia.composeapp.generated.resources/$path")

  @Throws(URISyntaxException::class)
  public fun getUri(path: String): String = getResourceUri("composeResources/obtenia.composeapp.generated.resources/$path")

  public object array

  public object drawable

  public object font

  public object plurals

  public object string
}
