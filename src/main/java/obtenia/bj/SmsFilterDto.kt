/*
 * Declares a private serializable record whose two pattern fields use snake_case keys when
 * serialized.
 */
package obtenia.bj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Being private at top level, it is visible only within this file.
 */
@Serializable
private data class SmsFilterDto(
    val name: String,
    @SerialName("sender_pattern") val senderPattern: String,
    @SerialName("body_pattern") val bodyPattern: String,
    val priority: Int,
)
