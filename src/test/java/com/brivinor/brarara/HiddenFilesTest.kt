package com.brivinor.brarara

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.media3.MediaFolder
import brarara.ui.BraraRaViewModel
import com.brivinor.AppHost
import com.brivinor.DeviceGallery
import com.brivinor.lightspeed.R
import com.brivinor.main.MainActivity
import com.brivinor.media.pager.Vault
import com.brivinor.sharetohide.MediaMoverActivity
import com.google.android.material.navigation.NavigationView
import hiddenfiles.HiddenFilesViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HiddenFilesTest {

    private fun openHiddenFiles(vararg hidden: File): MainActivity {
        DeviceGallery.install()
        val activity = Vault.start() as MainActivity
        if (hidden.isNotEmpty()) shareIn(*hidden)
        val drawer = activity.findViewById<NavigationView>(R.id.nav_view)
        activity.onNavigationItemSelected(drawer.menu.findItem(R.id.nav_hidden_files))
        Vault.idle()
        return activity
    }

    /**
     * Another app shares the files into the vault as file uris; what is no photo or video is filed
     * among the vault's other files (its collection is the vault id plus 1000000).
     */
    private fun shareIn(vararg originals: File) {
        val uris = ArrayList(originals.map { Uri.fromFile(it) })
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        Robolectric.buildActivity(MediaMoverActivity::class.java, intent.setClass(Vault.app, MediaMoverActivity::class.java)).setup()
        Vault.idle(3000)
    }

    private fun composeRoot(view: View): ViewRootForTest? {
        if (view is ViewRootForTest) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) composeRoot(view.getChildAt(i))?.let { return it }
        return null
    }

    /** The tappable nodes of the current screen, each with its text. */
    private fun tappable(activity: FragmentActivity): List<Pair<String, SemanticsNode>> {
        val found = ArrayList<Pair<String, SemanticsNode>>()
        fun walk(node: SemanticsNode) {
            if (node.config.contains(SemanticsActions.OnClick)) {
                found.add(node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.joinToString(" ") to node)
            }
            node.children.forEach { walk(it) }
        }
        walk(composeRoot(Vault.current(activity)!!.requireView())!!.semanticsOwner.rootSemanticsNode)
        return found
    }

    private fun tap(activity: FragmentActivity, text: String) {
        val node = tappable(activity).firstOrNull { it.first.startsWith(text) }
        if (node == null) print(AppHost.describe(activity) + tappable(activity).map { it.first })
        node!!.second.config[SemanticsActions.OnClick].action!!.invoke()
        Vault.idle()
    }

    /** Opens folders from the list, from the root down, until the named file is listed. */
    private fun openFoldersDownTo(activity: FragmentActivity, fileName: String) {
        repeat(20) {
            val rows = tappable(activity).map { it.first }
            if (rows.any { it.startsWith(fileName) }) return
            tap(activity, rows.single { it.endsWith(" items") }.substringBefore(" "))
        }
    }

    @Test
    fun theDrawersHiddenFilesEntryOpensTheVaultsFileBrowser() {
        val activity = openHiddenFiles()
        print(AppHost.describe(activity))

        val screen = Vault.current(activity)
        assertTrue(screen is HiddenFilesViewerFragment)
        val folder = ViewModelProvider(screen!!)[HiddenFilesViewModel::class.java].folderItemsView.value!!
        assertEquals(null, folder.parent)
        assertEquals(activity.getString(2132017453), activity.findViewById<TextView>(R.id.subtitle).text.toString())
    }

    @Test
    fun aFolderOfTheListOpensItsFilesAndUnhideTakesTheSelectedFile() {
        val original = Vault.file("Documents/Scans/receipt.pdf", "%PDF-1.4 receipt".toByteArray())
        val activity = openHiddenFiles(original)
        assertEquals(1, ViewModelProvider(Vault.current(activity)!!)[HiddenFilesViewModel::class.java].folderItemsView.value!!.getAllItems().size)
        assertFalse(original.exists())

        val root = tappable(activity).single().first.substringBefore(" ")
        tap(activity, root)
        assertTrue(Vault.current(activity) is BraraRaFragment)
        val viewModel = ViewModelProvider(activity)[BraraRaViewModel::class.java]
        assertEquals(root, viewModel.currentFolder.value!!.file.name)
        openFoldersDownTo(activity, "receipt.pdf")
        assertEquals("Scans", viewModel.currentFolder.value!!.file.name)
        assertEquals(listOf("receipt.pdf"), viewModel.rows.value!!.map { it.label })

        // Going up and into the folder again adds no observer on the vault's list.
        val observers = android.database.Observable::class.java.getDeclaredField("mObservers").apply { isAccessible = true }
        val registered = { (observers.get((viewModel.currentFolder.value as MediaFolder).media.observable) as List<*>).size }
        val before = registered()
        activity.onBackPressedDispatcher.onBackPressed()
        Vault.idle()
        tap(activity, "Scans")
        assertEquals(before, registered())

        // A second tap takes the file out of the selection again, and with it the unvault button.
        tap(activity, "receipt.pdf")
        tap(activity, "receipt.pdf")
        assertTrue(viewModel.selection.isEmpty())
        assertFalse(tappable(activity).any { it.first.startsWith(activity.getString(R.string.unhide)) })

        // Back first drops the selection and stays in the folder.
        tap(activity, "receipt.pdf")
        activity.onBackPressedDispatcher.onBackPressed()
        Vault.idle()
        assertTrue(viewModel.selection.isEmpty())
        assertEquals("Scans", viewModel.currentFolder.value!!.file.name)

        tap(activity, "receipt.pdf")
        assertEquals(listOf("receipt.pdf"), viewModel.selection.map { it.label })
        assertTrue(viewModel.selectionMode.value)
        // The user has saved the device's storage as the place to unvault to.
        Vault.settings().saveString("default_unvault_mount", Environment.getExternalStorageDirectory().absolutePath)
        tap(activity, activity.getString(R.string.unhide))
        Vault.idle(4000)

        assertTrue(viewModel.selection.isEmpty())
        assertFalse(viewModel.selectionMode.value)
        assertFalse(activity.supportFragmentManager.fragments.any { it.javaClass.simpleName == "SelectUnvaultMountDialogFragment" })
        Vault.idle(3000)
        assertEquals("%PDF-1.4 receipt", original.readText())

        // Back in a subfolder goes up a folder.
        activity.onBackPressedDispatcher.onBackPressed()
        Vault.idle()
        assertTrue(Vault.current(activity) is BraraRaFragment)
        assertEquals("Documents", viewModel.currentFolder.value!!.file.name)
    }
}
