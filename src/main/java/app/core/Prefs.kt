/*
 * Reads and writes single Int values in a named private preferences file; putInt saves with apply,
 * so reads in this process see the value at once.
 */
package app.core

import android.content.Context

object Prefs {
    fun getInt(context: Context, file: String, key: String, default: Int): Int =
        context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, default)

    fun putInt(context: Context, file: String, key: String, value: Int) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply()
    }
}
