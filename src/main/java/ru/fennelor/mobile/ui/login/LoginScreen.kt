/*
 * Shows the sign-in form and passes the typed credentials to LoginViewModel. Username, password,
 * the two consent flags and the password-visibility toggle live in local remembered state, while
 * the view model's state flow drives the error text, the spinner, the button's enabled flag and
 * navigation. The button starts a login only when both fields are non-blank, both consents are
 * ticked and no request is loading. A click calls viewModel.login, and a later Success state
 * triggers onLoggedIn. Each consent text is an annotated string whose tagged ranges carry URLs,
 * and a tap on one of those ranges opens its URL through the platform URI handler.
 */
package ru.fennelor.mobile.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import ru.fennelor.mobile.R

/**
 * Annotation value for the registration span of the agreement text; the tap handler passes it
 * unchanged to openUri.
 */
private const val REGISTRATION_URL = "https://accounts.university.example"

// URLs opened from the links in the consent texts.
private const val PRIVACY_POLICY_URL = "https://www.university.example/docs/privacy-policy.pdf"
private const val TERMS_URL = "https://portal.example/terms"

/**
 * The view model defaults to the one scoped to the current ViewModelStoreOwner. Only onLoggedIn
 * must be supplied; the settings and guest callbacks default to empty lambdas, so those buttons do
 * nothing unless the caller passes handlers.
 */
@Composable
fun LoginScreen(
    viewModel: LoginViewModel = viewModel(),
    onLoggedIn: () -> Unit,
    onOpenSettings: () -> Unit = {},
    onContinueAsGuest: () -> Unit = {},
) {
    // The view model sees only the login and password text, and only at click time; the consent
    // flags never leave this composable and only gate the button.
    var login by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var acceptedPolicy by remember { mutableStateOf(false) }
    var acceptedTerms by remember { mutableStateOf(false) }
    var showPassword by remember { mutableStateOf(false) }
    // Each emission of the view model's state recomposes the screen, so Loading, Error and Success
    // take effect without further calls.
    val state by viewModel.state.collectAsState()
    val uriHandler = LocalUriHandler.current

    // Keyed on state, so the effect restarts only when state changes to an unequal value;
    // onLoggedIn runs once per switch into Success rather than on every recomposition caused by
    // typing.
    LaunchedEffect(state) {
        if (state is LoginUiState.Success) onLoggedIn()
    }

    // Drawn on the theme's background with its content colour, as the other screens are through
    // their Scaffold, so the login screen reads in the dark and OLED themes too.
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // The Box lets the settings and guest buttons pin to the top corners and the footer to the
        // bottom, while the form sits in the centre; the 24 dp padding applies to all of them.
        Box(modifier = Modifier.fillMaxSize().padding(24.dp)) {
            IconButton(onClick = onOpenSettings, modifier = Modifier.align(Alignment.TopEnd)) {
                Icon(imageVector = Icons.Default.Settings, contentDescription = null)
            }
            TextButton(onClick = onContinueAsGuest, modifier = Modifier.align(Alignment.TopStart)) {
                Text(text = stringResource(R.string.login_continue_as_guest))
            }
            Column(
                modifier = Modifier.align(Alignment.Center).fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(text = stringResource(R.string.login_title), style = MaterialTheme.typography.headlineMedium)
                Spacer(Modifier.height(4.dp))
                Text(
                    text = stringResource(R.string.login_subtitle),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )

                Spacer(Modifier.height(32.dp))

                // The text is passed to login exactly as typed, untrimmed; the isNotBlank check
                // below only rejects empty or whitespace-only input.
                OutlinedTextField(
                    value = login,
                    onValueChange = { login = it },
                    label = { Text(stringResource(R.string.login_username)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(12.dp))
                // No keyboardActions are given, so Done keeps the keyboard's default behaviour and
                // does not submit; only the button starts a login.
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it },
                    label = { Text(stringResource(R.string.login_password)) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Done,
                    ),
                    visualTransformation = if (showPassword) {
                        VisualTransformation.None
                    } else {
                        PasswordVisualTransformation()
                    },
                    trailingIcon = {
                        IconButton(onClick = { showPassword = !showPassword }) {
                            // The icon shows the action a tap will take: VisibilityOff while the
                            // password is visible, and its spoken label follows the same flag.
                            Icon(
                                imageVector = if (showPassword) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                                contentDescription = stringResource(
                                    if (showPassword) R.string.login_password_hide else R.string.login_password_show,
                                ),
                            )
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                )

                Spacer(Modifier.height(16.dp))

                // Consent rows: the privacy-policy agreement and the terms of use,
                // each with its own checkbox and tappable links inside the text.

                // Privacy-policy agreement text with links to the policy and the registration page.
                val linkColor = MaterialTheme.colorScheme.primary
                // stringResource is composable, so the strings are read here, outside remember,
                // and then used as its keys.
                val agreementPrefix = stringResource(R.string.login_agreement_prefix)
                val agreementPolicyLink = stringResource(R.string.login_agreement_policy_link)
                val agreementMiddle = stringResource(R.string.login_agreement_middle)
                val agreementRegistrationLink = stringResource(R.string.login_agreement_registration_link)
                // Rebuilt only when the link colour or a string changes, such as after a theme or
                // locale switch; otherwise keystrokes in the fields reuse the same annotated
                // string.
                val policyText = remember(
                    linkColor,
                    agreementPrefix,
                    agreementPolicyLink,
                    agreementMiddle,
                    agreementRegistrationLink,
                ) {
                    buildAnnotatedString {
                        append(agreementPrefix)
                        // The push and pop bracket the styled link text, so the annotation spans
                        // exactly the link. If the prefix were 10 chars and the link 8, offsets 10
                        // to 17 carry it: a tap at 12 finds it, and a tap at 5 finds nothing.
                        pushStringAnnotation(tag = "policy", annotation = PRIVACY_POLICY_URL)
                        withStyle(SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline)) {
                            append(agreementPolicyLink)
                        }
                        // Without this pop, the middle text and everything after it would also
                        // carry the policy annotation and open the policy URL.
                        pop()
                        append(agreementMiddle)
                        pushStringAnnotation(tag = "registration", annotation = REGISTRATION_URL)
                        withStyle(SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline)) {
                            append(agreementRegistrationLink)
                        }
                        pop()
                        // The closing period is outside any annotation, so tapping it opens
                        // nothing.
                        append(".")
                    }
                }

                // Row 1 — privacy-policy agreement; a tap on a link opens its URL.
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    // Only the checkbox changes the consent flag; tapping the text next to it
                    // never ticks the box.
                    Checkbox(checked = acceptedPolicy, onCheckedChange = { acceptedPolicy = it })
                    ClickableText(
                        text = policyText,
                        style = MaterialTheme.typography.bodySmall.copy(
                            color = MaterialTheme.colorScheme.onSurface,
                            textAlign = TextAlign.Start,
                        ),
                        modifier = Modifier.weight(1f).padding(top = 12.dp),
                        onClick = { offset ->
                            policyText
                                .getStringAnnotations(offset, offset)
                                .firstOrNull()
                                ?.let { uriHandler.openUri(it.item) }
                        },
                    )
                }

                // Terms-of-use text with a link to the terms page.
                val termsPrefix = stringResource(R.string.login_terms_prefix)
                val termsLink = stringResource(R.string.login_terms_link)
                // Same pattern as the agreement text, with a single annotated link followed by an
                // unannotated period.
                val termsText = remember(linkColor, termsPrefix, termsLink) {
                    buildAnnotatedString {
                        append(termsPrefix)
                        pushStringAnnotation(tag = "terms", annotation = TERMS_URL)
                        withStyle(SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline)) {
                            append(termsLink)
                        }
                        pop()
                        append(".")
                    }
                }

                // Row 2 — terms of use; a tap on the link opens its URL.
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    // Unticking either box disables the button again even after both fields are
                    // filled.
                    Checkbox(checked = acceptedTerms, onCheckedChange = { acceptedTerms = it })
                    ClickableText(
                        text = termsText,
                        style = MaterialTheme.typography.bodySmall.copy(
                            color = MaterialTheme.colorScheme.onSurface,
                            textAlign = TextAlign.Start,
                        ),
                        modifier = Modifier.weight(1f).padding(top = 12.dp),
                        onClick = { offset ->
                            termsText
                                .getStringAnnotations(offset, offset)
                                .firstOrNull()
                                ?.let { uriHandler.openUri(it.item) }
                        },
                    )
                }

                Spacer(Modifier.height(8.dp))

                // state is a delegated property, so Kotlin cannot smart-cast it; let binds it to a
                // local value whose type check allows message to be read.
                state.let { uiState ->
                    if (uiState is LoginUiState.Error) {
                        Text(text = uiState.message, color = MaterialTheme.colorScheme.error)
                        Spacer(Modifier.height(12.dp))
                    }
                }

                // Enabled only when every condition holds: with login "a" and password of three
                // spaces, isNotBlank fails and the button stays disabled. Loading disables it, so
                // a second tap cannot start another request, while an Error state enables it again
                // for a retry.
                Button(
                    onClick = { viewModel.login(login, password) },
                    enabled = state !is LoginUiState.Loading && login.isNotBlank() && password.isNotBlank() &&
                        acceptedPolicy && acceptedTerms,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // The spinner replaces the label for as long as the state is Loading, and the
                    // button is disabled during that time.
                    if (state is LoginUiState.Loading) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp))
                    } else {
                        Text(stringResource(R.string.login_button))
                    }
                }
            }

            // Aligned to the Box rather than placed inside the Column, so the disclaimer stays at
            // the bottom edge whatever the form's height.
            Text(
                text = stringResource(R.string.login_footer_disclaimer),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth(),
            )
        }
    }
}
