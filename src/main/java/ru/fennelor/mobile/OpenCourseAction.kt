package ru.fennelor.mobile

import android.net.Uri
import androidx.navigation.NavHostController

class OpenCourseAction(
    private val nestedNav: NavHostController,
) : (Int, String) -> Unit {
    override fun invoke(courseId: Int, courseName: String) {
        // Encoding keeps the name one path segment: "Math 101/A" becomes "Math%20101%2FA".
        val encodedName = Uri.encode(courseName)
        nestedNav.navigate("sdo/$courseId/$encodedName")
    }
}
