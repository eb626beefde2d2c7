package tv.athena.util.text

fun String.format(vararg args: Any): String {
    var format = this
    try {
        // With no args the receiver is returned unchanged, even with placeholders.
        if (args.isNotEmpty()) {
            format = String.format(this, *args)
        }
    } catch (e: Exception) {
        // on a bad format the unformatted string is returned
    }
    return format
}
