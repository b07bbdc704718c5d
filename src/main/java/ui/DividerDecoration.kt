package ui

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

/** A line between the list's rows. */
class DividerDecoration(context: Context) : DividerItemDecoration(context, VERTICAL)
