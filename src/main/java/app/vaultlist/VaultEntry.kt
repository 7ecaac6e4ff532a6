/*
 * Mutable per-vault record: counts start at zero, and password is empty unless it is given.
 */
package app.vaultlist

class VaultEntry {
    var itemCount: Int = 0
    var fileCount: Int = 0
    var password: String = ""
    val id: Int

    constructor(id: Int) {
        this.id = id
    }

    constructor(id: Int, password: String) {
        this.id = id
        this.password = password
    }
}
