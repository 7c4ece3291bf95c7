/*
 * A plain JUnit test of the generated Res accessor: a drawable is read from the classpath and
 * listed in the resource map. The opt-in is needed to build DrawableResource and ResourceItem
 * directly.
 */
@file:OptIn(InternalResourceApi::class)

package obtenia.bj

import kotlinx.coroutines.runBlocking
import obtenia.composeapp.generated.resources.Res
import obtenia.composeapp.generated.resources.allDrawableResources
import obtenia.composeapp.generated.resources.allStringResources
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.junit.Test

class ResTest {
    private val path = "drawable/compose-multiplatform.xml"
    private val full = "composeResources/obtenia.composeapp.generated.resources/$path"

    @Test
    fun drawableIsReadAndListed() = runBlocking {
        // The bytes are read from the full classpath path under composeResources and the package
        // folder. Res.readBytes must resolve the short path to that same file.
        val expected = javaClass.classLoader.getResourceAsStream(full)!!.readBytes()
        assertArrayEquals(expected, Res.readBytes(path))
        assertTrue(Res.getUri(path).endsWith(path))
        // The item has no qualifiers, so it is the only variant of drawable:compose_multiplatform.
        val expectedResource = DrawableResource("drawable:compose_multiplatform", setOf(ResourceItem(setOf(), full, -1, -1)))
        assertEquals(expectedResource, Res.allDrawableResources["compose_multiplatform"])
        // The module defines no string resources, so this map stays empty.
        assertTrue(Res.allStringResources.isEmpty())
    }
}
