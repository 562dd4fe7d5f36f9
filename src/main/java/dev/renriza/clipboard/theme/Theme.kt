/*
 * Wraps the given composable content in MaterialTheme with its default colors, typography and
 * shapes.
 */
package dev.renriza.clipboard.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun ClipboardCleanerTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
