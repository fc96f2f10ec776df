package defPackage

/** An analytics event: its name and parameters. */
class LogEvent(val name: String, val params: Map<String, String> = emptyMap())
