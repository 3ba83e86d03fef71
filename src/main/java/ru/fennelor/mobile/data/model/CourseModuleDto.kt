/*
 * Carries one course module; completiondata and contents may be null, so callers must check them
 * before use.
 */
package ru.fennelor.mobile.data.model

data class CourseModuleDto(
    val id: Int,
    val name: String,
    val modname: String,
    val url: String,
    val completion: Int,
    val completiondata: CompletionDataDto?,
    val contents: List<ModuleContentDto>?
)
