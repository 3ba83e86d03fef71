/*
 * Renders the body of the student card dialog as a padded column whose top part depends on the
 * card state: a centered loading indicator, an error line, or the card's name and fields. A close
 * button that calls onDismiss follows in every state. Being an extension on ColumnScope, it can
 * only be called from inside a column, such as the dialog's own card.
 */
package ru.fennelor.mobile.ui.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.fennelor.mobile.R
import ru.fennelor.mobile.ui.common.LoadingIndicator

/**
 * Содержимое карточки диалога студенческого билета: индикатор загрузки,
 * ошибка или поля билета, и кнопка закрытия.
 */
@Composable
internal fun ColumnScope.StudentCardDialogContent(
    cardState: StudentCardUiState,
    onDismiss: () -> Unit,
) {
    Column(Modifier.padding(20.dp)) {
        // Binding the subject to current lets each `is` branch read Error.message or Loaded.card
        // through a smart cast.
        when (val current = cardState) {
            StudentCardUiState.Loading ->
                Box(
                    Modifier.fillMaxWidth().padding(vertical = 24.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    LoadingIndicator()
                }

            is StudentCardUiState.Error ->
                Text(
                    stringResource(R.string.error_prefix, current.message),
                    color = MaterialTheme.colorScheme.error,
                )

            is StudentCardUiState.Loaded -> {
                val card = current.card
                // The university name and its 4 dp gap appear only when the name is non-null;
                // otherwise the full name is the first line.
                card.universityName?.let {
                    Text(
                        it,
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Spacer(Modifier.height(4.dp))
                }
                Text(
                    card.fullName,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(12.dp))
                // Each row pairs a localized label with one card value; course is the only
                // non-text value, converted with ?.toString(), so a null course is passed on as
                // null.
                ProfileField(stringResource(R.string.card_field_number), card.cardNumber)
                ProfileField(stringResource(R.string.card_field_issue_date), card.cardDate)
                ProfileField(stringResource(R.string.card_field_enrollment_order), card.documentNumber)
                ProfileField(stringResource(R.string.card_field_course), card.course?.toString())
                ProfileField(stringResource(R.string.card_field_education_level), card.levelName)
                ProfileField(stringResource(R.string.card_field_study_form), card.formStudy)
                ProfileField(stringResource(R.string.card_field_speciality), card.specialityName)
            }

            // Idle draws nothing here, so only the spacer and close button show.
            StudentCardUiState.Idle -> {}
        }
        // These sit after the when, so the dialog can be closed while loading, after an error, or
        // from Idle.
        Spacer(Modifier.height(8.dp))
        TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.card_dialog_close))
        }
    }
}
