package com.brivinor.brarara

import android.text.format.Formatter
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
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.media3.FileNode
import app.media3.TreeRow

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
 * count or size. widthPx is the thumbnail size the rows' leading icons are scaled from.
 */
@Composable
fun FolderItemsView(folderItemsView: FileNode, widthPx: Int) {
    val rows = remember(folderItemsView) { folderItemsView.buildRows() }
    val iconSize = with(LocalDensity.current) { (widthPx / 6).toDp() }
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        items(rows.size) { index ->
            FolderItemRow(rows[index], iconSize)
        }
    }
}

@Composable
private fun FolderItemRow(row: TreeRow, iconSize: androidx.compose.ui.unit.Dp) {
    val context = LocalContext.current
    val subfolder = row.subfolder
    val detail = if (subfolder != null) {
        "${subfolder.countItems()} items"
    } else {
        Formatter.formatFileSize(context, row.mediaItem?.size ?: 0L)
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Icon(
            imageVector = if (row.isFolder) Icons.Filled.KeyboardArrowRight else Icons.Filled.Lock,
            contentDescription = null,
            modifier = Modifier.size(iconSize),
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(text = row.label, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyLarge)
            Text(text = detail, maxLines = 1, style = MaterialTheme.typography.bodySmall)
        }
    }
}
