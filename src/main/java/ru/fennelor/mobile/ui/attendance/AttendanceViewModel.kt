/*
 * Loads the list of attendance journals for the current semester and the signed-in student's marks
 * in one chosen journal, and exposes each as a StateFlow of loading, loaded or error states. The
 * list loads once when the view model is created and again on each loadList call. loadDetail reads
 * the stored user id, fetches one journal, finds the student's row and turns each journal date
 * into an AttendanceMark. Each load first sets Loading, then Loaded or Error with a readable
 * message.
 */
package ru.fennelor.mobile.ui.attendance

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.auth.TokenStore
import ru.fennelor.mobile.data.network.NetworkModule
import ru.fennelor.mobile.data.network.friendlyErrorMessage
import ru.fennelor.mobile.ui.debts.currentAcademicYear

class AttendanceViewModel(application: Application) : AndroidViewModel(application) {

    private val api = NetworkModule.create(application)
    private val tokenStore = TokenStore(application)

    private val _listState = MutableStateFlow<AttendanceListUiState>(AttendanceListUiState.Loading)
    val listState: StateFlow<AttendanceListUiState> = _listState

    private val _detailState = MutableStateFlow<AttendanceDetailUiState>(AttendanceDetailUiState.Loading)
    val detailState: StateFlow<AttendanceDetailUiState> = _detailState
    /**
     * Holds the running detail load so the next loadDetail call can cancel it.
     */
    private var detailJob: Job? = null

    init {
        loadList()
    }

    fun loadList() {
        _listState.value = AttendanceListUiState.Loading
        viewModelScope.launch {
            try {
                // For example, a September date gives month 9 and so semester 1, a March date
                // gives 3 and semester 2, and January gives semester 1.
                val month = LocalDate.now().monthValue
                // February through July belongs to the second semester
                val semester = if (month in 2..7) 2 else 1
                val response = api.journalList(
                    academicYear = currentAcademicYear(),
                    semester = semester
                )
                // A response with null data shows as an empty Loaded list, not an error.
                _listState.value = AttendanceListUiState.Loaded(response.data?.returnList ?: emptyList())
            } catch (e: Exception) {
                _listState.value = AttendanceListUiState.Error(
                    friendlyErrorMessage(getApplication(), e)
                )
            }
        }
    }

    fun loadDetail(journalId: Int) {
        _detailState.value = AttendanceDetailUiState.Loading
        // A journal opened earlier and still loading is cancelled, so it cannot replace this one.
        detailJob?.cancel()
        detailJob = viewModelScope.launch {
            try {
                val application = getApplication<Application>()
                // A missing user id ends the load through the general catch below, showing the
                // not-found text.
                val userId = tokenStore.getUserId() ?: throw IllegalStateException(application.getString(R.string.error_user_not_found))
                // Journal rows are keyed by the absolute value of the user id
                val studentId = abs(userId).toString()
                val response = api.journal(journalId)
                val data = response.data ?: throw IllegalStateException(application.getString(R.string.error_empty_journal_response))
                // The row's "id" field is compared as a string, so a stored user id of -42 matches
                // a row whose id is "42".
                val studentRow = data.journalData.firstOrNull { it.get("id")?.asString == studentId }
                    ?: throw IllegalStateException(application.getString(R.string.error_row_not_found))

                // Entries are ordered by their ISO date, year first, so a semester that runs into
                // January stays in order. The hour number is not a key, so same-day entries keep
                // their source order.
                val marks = data.journalDates.sortedBy { it.date.substringBefore('T') }.map { entry ->
                    val value = studentRow.get(entry.dateID.toString())?.let { if (it.isJsonNull) null else it.asString }
                        ?: data.nullValueID.toString()
                    // A cell that is missing or JSON null takes nullValueID and counts as
                    // unmarked. If nullValueID were 0 and passValueID 5, a cell "5" would be
                    // marked and an absence, while a missing cell becomes "0" and is neither.
                    AttendanceMark(
                        date = entry.date.substringBefore('T'),
                        hourNumber = entry.hourNumber,
                        isMarked = value != data.nullValueID.toString(),
                        isAbsence = value == data.passValueID.toString(),
                        rawValue = value
                    )
                }
                _detailState.value = AttendanceDetailUiState.Loaded(
                    subject = data.journalInfo.dis,
                    teacher = data.journalInfo.teacherName,
                    marks = marks
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a cancelled load ends quietly, instead of writing an
                // Error over the state of the newer load.
                throw e
            } catch (e: Exception) {
                _detailState.value = AttendanceDetailUiState.Error(
                    friendlyErrorMessage(getApplication(), e)
                )
            }
        }
    }
}
