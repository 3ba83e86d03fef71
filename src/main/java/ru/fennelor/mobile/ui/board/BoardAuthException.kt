package ru.fennelor.mobile.ui.board

/**
 * Internal to the module: BoardViewModel throws it and maps it to the auth error text.
 */
internal class BoardAuthException : Exception()
