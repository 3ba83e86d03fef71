package ru.fennelor.mobile

import androidx.navigation.NavHostController
import java.net.URLEncoder

class OpenQuizAction(
    private val nestedNav: NavHostController,
) : (Int, String) -> Unit {
    override fun invoke(quizId: Int, quizName: String) {
        // Form encoding turns spaces into "+" rather than "%20" and slashes into "%2F".
        val encodedName = URLEncoder.encode(quizName, "UTF-8")
        nestedNav.navigate("sdo/quiz/$quizId/$encodedName")
    }
}
