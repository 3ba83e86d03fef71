/*
 * Bundles a Compose vector icon with an integer label value into one data class, so two tabs with
 * equal fields compare equal.
 */
package ru.fennelor.mobile

import androidx.compose.ui.graphics.vector.ImageVector

data class BottomTab(val icon: ImageVector, val labelRes: Int)
