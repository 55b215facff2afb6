package utils

/** Null counts as false. */
fun Boolean?.orFalse(): Boolean = this == true

/** Null-safe equality of two texts. */
fun isSameValue(first: String?, second: String?): Boolean = first == second
