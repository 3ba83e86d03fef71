package ru.fennelor.mobile

import androidx.navigation.NavHostController
import java.net.URLEncoder

class OpenCourseAction(
    private val nestedNav: NavHostController,
) : (Int, String) -> Unit {
    override fun invoke(courseId: Int, courseName: String) {
        // Encoding keeps the name one path segment: "Math 101/A" becomes "Math+101%2FA".
        val encodedName = URLEncoder.encode(courseName, "UTF-8")
        nestedNav.navigate("sdo/$courseId/$encodedName")
    }
}
