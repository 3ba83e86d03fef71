/*
 * Turns a journal id into a nested navigation call, so id 7 navigates to attendance/7.
 */
package ru.fennelor.mobile

import androidx.navigation.NavHostController

internal class AttendanceOpenAction(
    private val nestedNav: NavHostController,
) : (Int) -> Unit {
    override fun invoke(journalId: Int) {
        // The id is put straight into the route string, and the detail entry parses it back with
        // toIntOrNull.
        nestedNav.navigate("attendance/$journalId")
    }
}
