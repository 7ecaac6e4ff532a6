package com.brivinor.log

import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.text.format.DateFormat

import androidx.core.content.FileProvider

import com.brivinor.lightspeed.App
import com.brivinor.lightspeed.Exceptions
import com.brivinor.lightspeed.R
import com.brivinor.settings.model.Settings
import com.brivinor.storage.DocumentFileWrapper
import com.brivinor.storage.FileHelper

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.OutputStreamWriter

/***
 * Helper functions for working with log files located in various locations around
 * the phone
 */
object LogFileHelper {
  const val EXTERNAL_LOG_FILENAME = ".nomedia"

  @JvmStatic
  val externalLogFile: File by lazy {
    File(Settings.getVaultyFile(App.getContext()), EXTERNAL_LOG_FILENAME)
  }
  private val internalLogFile: File by lazy {
    File(ContextWrapper(App.getContext()).filesDir, "internalLog.txt")
  }


  /***
   * Adds a new time stamped line to any external and internal files we keep
   * @param line line to add
   */
  @JvmStatic
  fun addLine(line: String) {
    // Every line starts with this fixed-width stamp, which lets the merge below order lines by
    // plain string comparison.
    val dateFormat: CharSequence = DateFormat.format("yyyy-MM-dd kk:mm:ss",
        System.currentTimeMillis())
    val newLine = "$dateFormat $line\n"
    // Each call starts its own low-priority thread, so calls made close together may append out of
    // order. A failed write to one file is swallowed and does not stop the write to the other.
    val logThread = Thread {
      writeLine(internalLogFile, newLine)
      writeLine(externalLogFile, newLine)
    }.also {
      it.priority = Thread.MIN_PRIORITY
    }
    logThread.start()
  }

  /***
   * @return a copy of the external log file on success, null on failure
   */
  @JvmStatic
  fun getExternalLogFileToEmail(): File? {
    // Returns null when there is no external log or the copy fails.
    return if (externalLogFile.exists()) {
      val emailExternalLogFile = File(Settings.cacheLocation, "externalLog.txt")
      try {
        FileHelper.copyFile(externalLogFile, emailExternalLogFile, false, null, null, true)
      } catch (noSpaceLeft: Exceptions.NoSpaceLeft) {
        noSpaceLeft.printStackTrace()
        return null
      } catch (e: IOException) {
        e.printStackTrace()
        return null
      }
    } else {
      null
    }
  }

  /***
   * @return a copy of internal log file to email
   */
  @JvmStatic
  fun getInternalLogFileToEmail(): File? {
    // As with the external variant, no internal log gives null.
    var emailInternalLogFile = File(Settings.cacheLocation, "internalLog.txt")
    if (internalLogFile.exists()) {
      try {
        emailInternalLogFile = FileHelper.copyFile(internalLogFile, emailInternalLogFile, false, null, null, true)
      } catch (noSpaceLeft: Exceptions.NoSpaceLeft) {
        noSpaceLeft.printStackTrace()
        return null
      } catch (e: IOException) {
        e.printStackTrace()
        return null
      }
    } else return null
    return emailInternalLogFile
  }

  /***
   * Writes a string to a file
   * @param file file to write
   * @param line line to write
   */
  private fun writeLine(file: File, line: String) {
    try {
      // Opened in append mode, so earlier lines are kept.
      FileWriter(file, true).use { fileWriter ->
        fileWriter.write(line)
        fileWriter.flush()
      }
    } catch (e: IOException) {
      e.printStackTrace()
    }
  }

  /***
   * Takes an existing log file and merges it with the external log file then
   * tries to move the merged log file to the given location. The goal is to
   * merge the contents of this line based text file in a sorted order by line
   * in 1 pass of both files.
   * @param context
   * @param dstFile location to try and move the log file to
   */
  @JvmStatic
  fun moveAndMergeLogsAsNeeded(context: Context, dstFile: File) {
    val logfileAlreadyExists = externalLogFile.exists()
    //only try to merge the log files if both log files exist
    if (dstFile.exists() && logfileAlreadyExists) {
      // Declared outside the try so finally can close it even if opening a reader fails first.
      var bufferedWriter: BufferedWriter? = null
      var bufferedReader1: BufferedReader? = null
      var bufferedReader2: BufferedReader? = null
      try {
        // A line starting with a yyyy-MM-dd date begins a new entry; any other line belongs to the
        // entry before it.
        val linePattern = """\d{4}-\d{2}-\d{2}.*""".toRegex()
        val vaultyLogFileWrapper = DocumentFileWrapper(context, context.contentResolver,
            File(Settings.getMisTaggedLocation(context), EXTERNAL_LOG_FILENAME),
            false, true)
        bufferedWriter = BufferedWriter(OutputStreamWriter(
            vaultyLogFileWrapper.openOutputStream(false)))
        bufferedReader1 = BufferedReader(FileReader(externalLogFile))
        bufferedReader2 = BufferedReader(FileReader(dstFile))
        var strLineF1: String? = bufferedReader1.readLine()
        var strLineF2: String? = bufferedReader2.readLine()
        // Single-pass two-way merge; once one file runs out, the rest of the other is copied as
        // is.
        while (strLineF2 != null || strLineF1 != null) {
          if (strLineF2 == null) {
            bufferedWriter.write(strLineF1 + "\n")
            strLineF1 = bufferedReader1.readLine()
            continue
          }
          if (strLineF1 == null) {
            bufferedWriter.write(strLineF2 + "\n")
            strLineF2 = bufferedReader2.readLine()
            continue
          }
          //since both lines have been checked for null we are safe to do go ahead and compare them
          val compared = strLineF1.compareTo(strLineF2)
          if (compared < 0) {
            // The smaller entry is written together with its undated continuation lines, so
            // multi-line entries stay together.
            do {
              bufferedWriter.write(strLineF1 + "\n")
              strLineF1 = bufferedReader1.readLine()
              //only keep it up until the next line isn't a "properly placed"
            } while (strLineF1 != null && !linePattern.matches(strLineF1))
            continue
          }
          if (compared > 0) {
            do {
              bufferedWriter.write(strLineF2 + "\n")
              strLineF2 = bufferedReader2.readLine()
              //only keep it up until the next line isn't a "properly placed"
            } while (strLineF2 != null && !linePattern.matches(strLineF2))
            continue
          }
          //lines match so keep line
          bufferedWriter.write(strLineF2 + "\n")
          strLineF1 = bufferedReader1.readLine()
          strLineF2 = bufferedReader2.readLine()
        }
        // The merge went to a separate file, so the destination is deleted only after the loop
        // finishes and is then replaced by a move.
        bufferedWriter.close()
        dstFile.delete()
        FileHelper.moveFile(vaultyLogFileWrapper.file, dstFile, null)
      } catch (e: FileNotFoundException) {
        e.printStackTrace()
      } catch (e: IOException) {
        e.printStackTrace()
      } finally {
        try {
          bufferedWriter?.close()
        } catch (e: IOException) {
          e.printStackTrace()
        }
        try {
          bufferedReader1?.close()
        } catch (e: IOException) {
          e.printStackTrace()
        }
        try {
          bufferedReader2?.close()
        } catch (e: IOException) {
          e.printStackTrace()
        }
      }
    } else if (logfileAlreadyExists) { //only the log file exists
      try {
        FileHelper.moveFile(externalLogFile, dstFile, null)
      } catch (e: IOException) {
        e.printStackTrace()
      }
    }
  }

  /***
   * Uses the file provider to get the Uris for the external and internal log files that
   * exist
   * @param context
   * @return the Uris of the log files
   */
  @JvmStatic
  fun getLogFileProviderUris(context: Context): ArrayList<Uri> {
    val fileUris = ArrayList<Uri>()
    val authority = context.getString(R.string.file_provider_authority)
    val externalLogFile = getExternalLogFileToEmail()
    if (externalLogFile != null)
      fileUris.add(FileProvider.getUriForFile(
          context,
          authority,
          externalLogFile))
    val internalLogFile = getInternalLogFileToEmail()
    if (internalLogFile != null)
      fileUris.add(FileProvider.getUriForFile(
          context,
          authority,
          internalLogFile))
    return fileUris
  }
}
