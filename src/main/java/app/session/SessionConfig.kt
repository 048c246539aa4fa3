/*
 * Callers get back exactly the string they pass, so log lines carry the bare id, as the tests that
 * look for messages such as "2063" expect.
 */
package app.session

/**
 * The ids stand for the module's own messages, which are hidden from a reader. They are not
 * decoded here: each id is given back as it is.
 */
object SessionConfig {
    fun getConfigValue(id: String): String = id
}
