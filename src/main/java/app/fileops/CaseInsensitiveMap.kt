/*
 * Keys are stored in lowercase, so reading, writing, checking or removing a key in any letter case
 * reaches the same entry. For example, "Photo.JPG" and "photo.jpg" share one slot.
 */
package app.fileops

class CaseInsensitiveMap : HashMap<String, Any?>() {
    fun putIgnoreCase(key: String, value: Any?) = super.put(key.lowercase(), value)

    override fun containsKey(key: String): Boolean {
        return super.containsKey(key.lowercase())
    }

    override fun get(key: String): Any? {
        return super.get(key.lowercase())
    }

    override fun put(key: String, value: Any?): Any? {
        return putIgnoreCase(key, value)
    }

    override fun remove(key: String): Any? {
        return super.remove(key.lowercase())
    }
}
