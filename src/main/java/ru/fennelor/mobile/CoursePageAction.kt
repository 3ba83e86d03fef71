package ru.fennelor.mobile

import androidx.navigation.NavHostController

class CoursePageAction(
    private val nestedNav: NavHostController,
    private val courseId: Int?,
) : (Int) -> Unit {
    /**
     * The course id is fixed at construction; only the page module id changes per call.
     */
    override fun invoke(moduleId: Int) {
        nestedNav.navigate("sdo/$courseId/page/$moduleId")
    }
}
