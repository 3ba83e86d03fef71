package ru.fennelor.mobile.ui.board

/**
 * Private to this file, so other files cannot throw or catch it by type.
 */
private class BoardAuthException : Exception()
