/*
 * Opens a resource through this class's loader, or through the system loader when that loader is
 * null. Null means the class's loader found no such resource.
 */
package resources

import java.io.InputStream

object ResourceLoader {

  @JvmStatic
  fun loadResourceStream(resourcePath: String): InputStream? {
    val classLoader = ResourceLoader::class.java.getClassLoader()
    if (classLoader == null) {
      return ClassLoader.getSystemResourceAsStream(resourcePath)
    }
    val res = classLoader.getResource(resourcePath)
    if (res == null) {
      return null
    }
    // Caching is off so every call opens a fresh stream
    val connection = res.openConnection()
    connection.useCaches = false
    return connection.getInputStream()
  }
}
