/*
 * Shows the student's profile from ProfileViewModel, along with two dialogs the screen drives
 * itself: the student card and the logout confirmation. The main state chooses between a spinner,
 * an error with a retry button that calls load, and ProfileContent. The card has its own state
 * flow: the button in ProfileContent calls loadCard, the dialog appears for any state but Idle,
 * and dismissCard closes it. Logout takes two steps: the top-bar action sets a local flag, and
 * only confirming in the dialog calls logout on the view model before LogoutAction runs.
 */
package ru.fennelor.mobile.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.fennelor.mobile.LogoutAction
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.model.StudentProfile
import ru.fennelor.mobile.ui.common.LoadingIndicator
import ru.fennelor.mobile.ui.common.formatYakutskDateTime

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(onLoggedOut: () -> Unit, viewModel: ProfileViewModel = viewModel()) {
    val state by viewModel.state.collectAsState()
    // Kept separate from state so the card dialog can open and close over a loaded profile without
    // replacing it.
    val cardState by viewModel.cardState.collectAsState()
    // Needed by LogoutAction, which is built and invoked at the moment of confirmation.
    val context = LocalContext.current
    // Held with a plain remember, so the flag goes back to false if this composition is recreated;
    // the top-bar action receives the whole MutableState rather than a callback.
    val showLogoutConfirm = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.tab_profile), fontWeight = FontWeight.ExtraBold) },
                actions = { TopBarLogoutAction(showLogoutConfirm) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
            )
        },
    ) { innerPadding ->
        Box(
            Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.Center,
        ) {
            // The Box centres whichever branch is drawn; ProfileContent fills it, so the centring
            // only shows for the spinner and the error column.
            when (val current = state) {
                ProfileUiState.Loading -> LoadingIndicator()
                is ProfileUiState.Error -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        stringResource(R.string.error_prefix, current.message),
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.error,
                    )
                    TextButton(onClick = viewModel::load) { Text(stringResource(R.string.action_retry)) }
                }
                is ProfileUiState.Loaded -> ProfileContent(current.profile, onCardClick = viewModel::loadCard)
            }
        }
    }

    // The card dialog is shown for every state but Idle; closing it returns the flow to Idle.
    if (cardState != StudentCardUiState.Idle) {
        // A tap outside and the content's own onDismiss both go to dismissCard, so every way of
        // closing the dialog ends in the same call.
        Dialog(onDismissRequest = viewModel::dismissCard) {
            Surface(shape = RoundedCornerShape(16.dp)) {
                // The content composable receives the whole card state and decides what to draw
                // for it.
                Column { StudentCardDialogContent(cardState, onDismiss = viewModel::dismissCard) }
            }
        }
    }

    // Cancel and outside taps only clear the flag; nothing on the view model is called until the
    // user confirms.
    if (showLogoutConfirm.value) {
        AlertDialog(
            onDismissRequest = { showLogoutConfirm.value = false },
            title = { Text(stringResource(R.string.dialog_logout_title)) },
            text = { Text(stringResource(R.string.dialog_logout_message)) },
            confirmButton = {
                TextButton(onClick = {
                    showLogoutConfirm.value = false
                    // The view model also drops the cached schedule; LogoutAction then leaves for
                    // the login screen.
                    viewModel.logout()
                    LogoutAction(context, onLoggedOut)()
                }) { Text(stringResource(R.string.action_logout)) }
            },
            dismissButton = {
                TextButton(onClick = { showLogoutConfirm.value = false }) {
                    Text(stringResource(R.string.dialog_cancel))
                }
            },
        )
    }
}

/**
 * Lays out the loaded profile in a scrolling column: an avatar with the name, group and course,
 * then the optional fields, then the card button at the end.
 */
@Composable
private fun ProfileContent(profile: StudentProfile, onCardClick: () -> Unit) {
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(56.dp).background(MaterialTheme.colorScheme.primaryContainer, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Outlined.Person,
                    contentDescription = stringResource(R.string.profile_photo_description),
                    tint = MaterialTheme.colorScheme.onPrimaryContainer,
                )
            }
            Spacer(Modifier.width(14.dp))
            Column {
                Text(profile.fullName, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                // The group line exists only when group and its item1 are both present. With group
                // A-1 and course 2 it uses the profile_group_course string; without a course it
                // shows the group alone.
                profile.group?.item1?.let { group ->
                    Text(
                        profile.course?.let { stringResource(R.string.profile_group_course, group, it.toString()) } ?: group,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        // Each ProfileField hides itself for a null or blank value, so this order is the on-screen
        // order of whichever fields have data.
        ProfileField(stringResource(R.string.profile_field_record_book_number), profile.recordBookNumber)
        ProfileField(stringResource(R.string.profile_field_institute), profile.institute)
        ProfileField(stringResource(R.string.profile_field_department), profile.department)
        ProfileField(stringResource(R.string.profile_field_study_plan), profile.studyPlan)
        // The year is converted to text here because ProfileField takes a String.
        ProfileField(stringResource(R.string.profile_field_admission_year), profile.admissionYear?.toString())
        ProfileField(stringResource(R.string.profile_field_birthday), profile.birthday)
        ProfileField(stringResource(R.string.profile_field_nationality), profile.nationality)
        ProfileField(stringResource(R.string.profile_field_email), profile.email)
        ProfileField(stringResource(R.string.profile_field_phone), profile.phone)
        // The last login goes through formatYakutskDateTime only when present, so a null stays
        // null and the field disappears.
        ProfileField(stringResource(R.string.profile_field_last_login), profile.lastLogin?.let(::formatYakutskDateTime))
        Spacer(Modifier.height(16.dp))
        Button(onClick = onCardClick, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.profile_student_card_button))
        }
    }
}
