/*
 * Draws the app's single screen from state on MainActivity. A line shows either unlimited clears
 * or today's free count. The button sends every press to the activity's updateCounter, and
 * recomposition shows the new values.
 */
package dev.renriza.clipboard

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun ClipboardContent(activity: MainActivity) {
    Surface(modifier = Modifier.fillMaxSize()) {
        Column {
            // The free count is shown only while purchased is false, so after a purchase a stale
            // count stays hidden.
            Text(if (activity.purchased.value) "Unlimited clears" else "Free clears left today: ${activity.count.intValue}")
            Button(onClick = { activity.updateCounter() }) {
                Text("Clear clipboard")
            }
        }
    }
}
