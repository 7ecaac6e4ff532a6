package com.brivinor.brarara

import android.text.format.Formatter
import android.database.DataSetObserver
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.media3.FileNode
import app.media3.MediaFolder
import app.media3.TreeRow
import com.brivinor.lightspeed.R

/**
 * Sets the view's content inside the app's dark Material theme.
 */
fun ComposeView.setContentWithTheme(content: @Composable () -> Unit) {
    setContent {
        MaterialTheme(colorScheme = darkColorScheme()) {
            content()
        }
    }
}

/**
 * The rows of one folder: its subfolders first, then its files, each with its name and its item
 * count or size. widthPx is the thumbnail size the rows' leading icons are scaled from. A tap on a
 * row goes to onRowClick; the rows in selection are marked, and while it holds any, a button runs
 * onUnvault. The rows are built again whenever the folder's media change.
 */
@Composable
fun FolderItemsView(
    folderItemsView: FileNode,
    widthPx: Int,
    onRowClick: (TreeRow) -> Unit = {},
    selection: List<TreeRow>? = null,
    onUnvault: (() -> Unit)? = null,
) {
    var version by remember(folderItemsView) { mutableIntStateOf(0) }
    DisposableEffect(folderItemsView) {
        val notifier = (folderItemsView as? MediaFolder)?.updateNotifier
        val observer = object : DataSetObserver() {
            override fun onChanged() {
                version++
            }
        }
        notifier?.registerObserver(observer)
        onDispose { notifier?.unregisterObserver(observer) }
    }
    val rows = remember(folderItemsView, version) { folderItemsView.buildRows() }
    val iconSize = with(LocalDensity.current) { (widthPx / 6).toDp() }
    Column(modifier = Modifier.fillMaxSize()) {
        if (onUnvault != null && !selection.isNullOrEmpty()) {
            Button(onClick = onUnvault, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                Text(text = stringResource(R.string.unhide) + " (${selection.size})")
            }
        }
        LazyColumn(modifier = Modifier.weight(1f)) {
            items(rows.size) { index ->
                val row = rows[index]
                FolderItemRow(row, iconSize, selection?.contains(row) == true) { onRowClick(row) }
            }
        }
    }
}

@Composable
private fun FolderItemRow(row: TreeRow, iconSize: androidx.compose.ui.unit.Dp, selected: Boolean, onClick: () -> Unit) {
    val context = LocalContext.current
    val subfolder = row.subfolder
    val detail = if (subfolder != null) {
        "${subfolder.countItems()} items"
    } else {
        Formatter.formatFileSize(context, row.mediaItem?.size ?: 0L)
    }
    val marked = if (selected) Modifier.background(MaterialTheme.colorScheme.secondaryContainer) else Modifier
    Row(
        modifier = Modifier.fillMaxWidth().then(marked).clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Icon(
            imageVector = if (row.isFolder) Icons.Filled.KeyboardArrowRight else if (selected) Icons.Filled.CheckCircle else Icons.Filled.Lock,
            contentDescription = null,
            modifier = Modifier.size(iconSize),
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(text = row.label, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyLarge)
            Text(text = detail, maxLines = 1, style = MaterialTheme.typography.bodySmall)
        }
    }
}
