/*
 * Serializable user record whose fullName maps to the JSON key full_name.
 */
package obtenia.bj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserInfo(
    val email: String,
    @SerialName("full_name")
    val fullName: String
)
