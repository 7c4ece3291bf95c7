package obtenia.bj

/**
 * Serialized key for fullName is "full_name"; both fields are required when decoding.
 */
@kotlinx.serialization.Serializable
data class UserInfo(
    val email: kotlin.String,
    @kotlinx.serialization.SerialName(value = "full_name")
    val fullName: kotlin.String
)
