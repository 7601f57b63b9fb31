/*
 * Holds a route string with its display label and vector icon.
 */
package ru.elterel.app

import androidx.compose.ui.graphics.vector.ImageVector

internal data class NavItem(val route: String, val label: String, val icon: ImageVector)
