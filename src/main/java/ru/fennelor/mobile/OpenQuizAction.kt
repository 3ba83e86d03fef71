package ru.fennelor.mobile

import android.net.Uri
import androidx.navigation.NavHostController

class OpenQuizAction(
    private val nestedNav: NavHostController,
) : (Int, String) -> Unit {
    override fun invoke(quizId: Int, quizName: String) {
        // Percent encoding turns spaces into "%20" and slashes into "%2F", which Navigation decodes.
        val encodedName = Uri.encode(quizName)
        nestedNav.navigate("sdo/quiz/$quizId/$encodedName")
    }
}
