package app.core.util

import app.util.TextUtil

// Case-insensitive string tests of the hook clients, on app.util.TextUtil.

internal fun String?.isSameIgnoreCase(other: String?): Boolean = TextUtil.isSameIgnoreCase(this, other)

internal fun String?.startsWithIgnoreCase(prefix: String): Boolean = TextUtil.startsWithIgnoreCase(this, prefix)

internal fun String?.endsWithIgnoreCase(suffix: String): Boolean = TextUtil.endsWithIgnoreCase(this, suffix)

internal fun String?.endWithIgnoreCase(suffix: String): Boolean = TextUtil.endsWithIgnoreCase(this, suffix)

internal fun String?.containsWithCase(other: String?, ignoreCase: Boolean): Boolean = TextUtil.containsWithCase(this, other, ignoreCase)

internal fun String?.containsIgnoreCase(other: String?, ignoreCase: Boolean): Boolean = TextUtil.containsWithCase(this, other, ignoreCase)
