package ru.fennelor.mobile.data.model

import com.google.gson.annotations.SerializedName

/**
 * type is "file" or "url"; the link comes under the JSON key "fileurl".
 */
data class ModuleContentDto(
    val type: String?,
    @SerializedName("fileurl") val fileUrl: String?
)
