/*
 * Imports fonts into a font directory and returns the names it installed or found already there.
 * On API 29 and above it opens the system document picker, copies the picked item into the cache
 * directory and, depending on its extension, imports one font or extracts a zip. On older versions
 * it asks for storage permission and shows a file browser whose clicks come back through the
 * listener methods. Zips are extracted into the cache directory, which DeleteFilesTask then walks:
 * it imports each font, deletes what it can, and finally calls finishWithResults. installedFonts
 * and existingFonts are filled by importFont and returned in the result intent.
 */
package com.privevel.fonts

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.OpenableColumns
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.filebrowser.BaseFileTask
import app.filebrowser.FileActionListener
import app.filebrowser.FileListAdapter
import app.filebrowser.FileUtils2
import databinding.DirectoryFontsBinding
import app.common.BaseActivity
import com.privevel.postermaker.style.StringRes
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.net.URLEncoder
import net.lingala.zip4j.ZipFile
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * Acts as the browser's click listener and as the target of the EasyPermissions callbacks.
 */
class DirectoryFontsActivity :
    BaseActivity(),
    FileActionListener,
    EasyPermissions.PermissionCallbacks,
    EasyPermissions.RationaleCallbacks {

    companion object {
        private const val STORAGE_PERM_REQUEST = 85
    }

    /**
     * Created only on the browser path in onCreate; the picker path never initialises it.
     */
    private lateinit var fileStorageAdapter: FileListAdapter
    private var currentDirectory: File? = null
    /**
     * 1 while the storage root is shown and 2 anywhere below it; it stays 0 on the picker path, so
     * back always reaches the base class there.
     */
    private var navigationDepth = 0
    /**
     * Both directories come from intent extras, with FileUtils2 defaults when an extra is missing.
     */
    private lateinit var fontCacheDir: String
    private lateinit var fontDirectory: String
    /**
     * Inflated only on the browser path; the unzip error handler checks isInitialized to tell the
     * two paths apart.
     */
    private lateinit var binding: DirectoryFontsBinding
    /**
     * Written to the saved state so a recreated activity knows a picker result is still due.
     */
    private var awaitingPickResult = false
    /**
     * Maps a directory's absolute path to the layout-manager state recorded when that directory
     * was opened.
     */
    private val scrollPositions = HashMap<String, Parcelable?>()

    /**
     * Runs in the background over the extracted tree. Every plain file goes to importFont with
     * deleteAfter set, so fonts are copied and then deleted and other files are only deleted. Each
     * directory is deleted last, which File.delete only does once the directory is empty.
     */
    private inner class DeleteFilesTask : BaseFileTask<String, Void, String>() {
        override fun doInBackground(vararg params: String?): String {
            val dirPath = params[0]
            fun deleteRecursively(fileOrDirectory: File) {
                fileOrDirectory.listFiles()
                    ?.forEach { child ->
                        if (child.isDirectory) deleteRecursively(child)
                        else importFont(child, true)
                    }
                fileOrDirectory.delete()
            }

            if (dirPath != null) deleteRecursively(File(dirPath))
            return ""
        }

        override fun onPostExecute(mess: String?) {
            super.onPostExecute(mess)
            // Reports the accumulated lists once the whole tree has been walked.
            finishWithResults()
        }
    }

    private val installedFonts = ArrayList<String>()
    private val existingFonts = ArrayList<String>()

    /**
     * Registered while the activity is being constructed, as the result API requires. A cancelled
     * or empty result finishes without setting a result. The cached name keeps its extension and
     * is matched case-insensitively, so "Sans.TTF" is imported as a font.
     */
    private val pickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            awaitingPickResult = false
            if (result.resultCode != RESULT_OK) {
                finish()
                return@registerForActivityResult
            }
            val data = result.data ?: run {
                finish()
                return@registerForActivityResult
            }
            val cachedPath = copyUriToCache(applicationContext, data.data as Uri) ?: run {
                showToast(StringRes.fontImportFailed)
                finish()
                return@registerForActivityResult
            }
            when {
                cachedPath.lowercase().endsWith(".zip") -> onZipClick(File(cachedPath))
                cachedPath.lowercase().endsWith(".otf") -> onFontClick(File(cachedPath))
                cachedPath.lowercase().endsWith(".ttf") -> onFontClick(File(cachedPath))
                else -> {
                    showToast(StringRes.fontImportFailed)
                    finish()
                }
            }
        }

    /**
     * Draws edge to edge, moves the top system-bar inset into the app bar's padding and the bottom
     * inset plus 16dp into the list's. Returning CONSUMED stops the insets from reaching child
     * views.
     */
    private fun setupWindowInsets() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        ViewCompat.setOnApplyWindowInsetsListener(binding.appBar) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(v.paddingLeft, systemBars.top, v.paddingRight, v.paddingBottom)
            binding.recyclerView.setPadding(
                binding.recyclerView.paddingLeft,
                binding.recyclerView.paddingTop,
                binding.recyclerView.paddingRight,
                systemBars.bottom + FileUtils2.dpToPx(this, 16)
            )
            WindowInsetsCompat.CONSUMED
        }
    }

    private fun requestStoragePermission() {
        EasyPermissions.requestPermissions(
            this,
            resources.getString(StringRes.storagePermissionRationale),
            STORAGE_PERM_REQUEST,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    @AfterPermissionGranted(STORAGE_PERM_REQUEST)
    private fun initStorage() {
        // Opening the root with a null restore state makes onDirectoryClick record that
        // directory's layout state.
        if (hasReadStoragePermission()) onDirectoryClick(FileUtils2.getExternalStorageDir(), null)
        else requestStoragePermission()
    }

    // Copies a .ttf/.otf file into the font directory; hidden and other files are only deleted when asked.
    private fun importFont(file: File, deleteAfter: Boolean): Boolean {
        if (file.name.startsWith(".")) {
            if (deleteAfter) file.delete()
            return true
        }
        // The extension is lowercased, so "A.OTF" is handled as a font.
        when (file.extension.lowercase()) {
            "ttf", "otf" -> {
                // The check is by file name only: an existing font is never overwritten, and its
                // source is left undeleted even when deleteAfter is set.
                if (File(fontDirectory, file.name).exists()) {
                    existingFonts.add(file.name)
                    return true
                }
                // If the copy fails, control falls through to the final return and the name goes
                // into neither list.
                if (FileUtils2.copyFile(file, File(fontDirectory, file.name))) {
                    installedFonts.add(file.name)
                    if (deleteAfter) file.delete()
                    return true
                }
            }
            else -> {
                if (deleteAfter) file.delete()
                return true
            }
        }
        // Every branch returns true, so onFontClick always finishes the activity.
        return true
    }

    private fun unzipFontsAsync(fontUri: String) {
        // defer postpones extraction until subscription, so it runs on the io scheduler; callbacks
        // arrive on the main thread. onNext is ignored and onComplete starts the cleanup walk over
        // the entire cache directory.
        CompositeDisposable().add(
            Observable.defer<ZipFile> { unzipArchive(fontUri) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<ZipFile>() {
                    override fun onNext(f: ZipFile) {}
                    override fun onError(error: Throwable) {
                        error.printStackTrace()
                        showToast(StringRes.fontImportFailed)
                        // A zip from the document picker has no list to return to.
                        if (!::binding.isInitialized) finish()
                    }
                    override fun onComplete() {
                        DeleteFilesTask().execute(fontCacheDir)
                    }
                })
        )
    }

    private fun unzipArchive(fontUri: String): ObservableSource<ZipFile> {
        val zFile = ZipFile(fontUri)
        // A failed extraction throws here, inside defer, and therefore reaches onError.
        zFile.extractAll(fontCacheDir)
        return Observable.just(zFile)
    }

    /**
     * Reads the display name, then streams the content into a cache file and returns its path; any
     * exception closes the cursor and yields null. URL-encoding turns "a/b c.ttf" into
     * "a%2Fb+c.ttf", so the name can't create subdirectories.
     */
    private fun copyUriToCache(context: Context, uri: Uri): String? {
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(uri, null, null, null, null) ?: return null
            cursor.moveToFirst()
            // An absent DISPLAY_NAME column gives index -1, which makes getString throw into the
            // catch below.
            val fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                ?: run { cursor.close(); return null }

            if (!File(fontCacheDir).exists()) File(fontCacheDir).mkdirs()
            val target = File(fontCacheDir, URLEncoder.encode(fileName, "utf-8"))
            val input = context.contentResolver.openInputStream(uri) ?: run { cursor.close(); return null }
            input.use { ins ->
                FileOutputStream(target).use { sink ->
                    val buf = ByteArray(DEFAULT_BUFFER_SIZE)
                    var len: Int
                    // read returns -1 at end of stream, which ends the loop.
                    while (ins.read(buf).also { len = it } > 0) sink.write(buf, 0, len)
                    sink.flush()
                    sink.close()
                }
                ins.close()
            }
            cursor.close()
            return target.path
        } catch (e: Exception) {
            cursor?.close()
            e.printStackTrace()
            return null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fontDirectory = intent.getStringExtra("_font_directory_") ?: FileUtils2.getFontsDir(this)!!
        fontCacheDir = intent.getStringExtra("_font_cache_directory_") ?: FileUtils2.getFontCacheDir(this)!!

        // API 29 and above take the picker path and return before any layout is inflated.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // Recreated while the picker is open (e.g. rotation): its result comes to this
            // instance, so no second picker is launched.
            if (savedInstanceState?.getBoolean("awaiting_pick_result") == true) {
                awaitingPickResult = true
                return
            }
            try {
                // Set before launching, so a recreation while the picker is open is caught by the
                // saved flag.
                awaitingPickResult = true
                pickerLauncher.launch(
                    Intent(Intent.ACTION_OPEN_DOCUMENT)
                        .addFlags(
                            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        )
                        .addCategory(Intent.CATEGORY_OPENABLE)
                        .setType("*/*")
                        .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("font/*", "application/zip"))
                )
            } catch (e: ActivityNotFoundException) {
                showToast(StringRes.noFilePicker)
                finish()
            } catch (e: RuntimeException) {
                showToast(StringRes.noFilePicker)
                finish()
            } catch (e: Exception) {
                showToast(StringRes.noFilePicker)
                finish()
            }
            return
        }

        // The browser path, for API 28 and below.
        binding = DirectoryFontsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupWindowInsets()

        setSupportActionBar(binding.toolbar)
        binding.recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        fileStorageAdapter = FileListAdapter(this)
        binding.recyclerView.adapter = fileStorageAdapter
        initStorage()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("awaiting_pick_result", awaitingPickResult)
    }

    /**
     * Both lists hold bare file names; the caller reads them under these two extra keys.
     */
    private fun finishWithResults() {
        setResult(
            RESULT_OK,
            Intent()
                .putStringArrayListExtra("_extra_font_installed_", installedFonts)
                .putStringArrayListExtra("_extra_font_exist_", existingFonts)
        )
        finish()
    }

    private fun hasReadStoragePermission(): Boolean =
        EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)

    private fun showToast(messageRes: Int) {
        Toast.makeText(applicationContext, messageRes, Toast.LENGTH_SHORT).show()
    }

    /**
     * Back moves up one directory while depth is 2. Going back from root/Fonts/Sub opens
     * root/Fonts at depth 2, then root at depth 1, and the next press goes to the base class. The
     * state stored under the current path is passed as restore, so that state is applied to the
     * parent instead of a new one being recorded.
     */
    override fun exitOnBackPressed() {
        if (navigationDepth == 2) {
            val parent = currentDirectory!!.parentFile
            onDirectoryClick(parent, scrollPositions[currentDirectory!!.absolutePath])
            return
        }
        super.exitOnBackPressed()
    }

    override fun onZipClick(zipFile: File?) {
        if (zipFile != null) unzipFontsAsync(zipFile.absolutePath)
    }

    override fun onDirectoryClick(dir: File?, restore: Parcelable?) {
        fileStorageAdapter.setDirectory(dir)
        try {
            binding.recyclerView.layoutManager?.apply {
                // A null restore means a fresh visit, so the current state is recorded for this
                // path; otherwise the given state is applied.
                if (restore == null && dir != null) scrollPositions[dir.absolutePath] = onSaveInstanceState()
                else onRestoreInstanceState(restore)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        dir?.let {
            try {
                currentDirectory = it
                // Depth is recomputed from the path, so moving up into the storage root brings it
                // back to 1.
                if (it.absolutePath == FileUtils2.getExternalStorageDir().absolutePath) {
                    navigationDepth = 1
                    binding.toolbar.title = getString(StringRes.internalStorage)
                } else {
                    navigationDepth = 2
                    binding.toolbar.title = it.name
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onFontClick(ttfFont: File?) {
        if (ttfFont != null) {
            // The source is not deleted here, because on the browser path it is the user's own
            // file.
            if (importFont(ttfFont.absoluteFile, false)) finishWithResults()
        }
    }

    override fun onFileClick(file: File?) {
        // Other files are not imported; a toast is the only response.
        showToast(StringRes.fileNotSupported)
    }

    override fun onBackClick() {
        exitOnBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home button acts as back, and the method reports every item as handled.
        if (item.itemId == android.R.id.home) exitOnBackPressed()
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions dispatches to the callbacks below and re-invokes initStorage on a grant.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {}

    override fun onRationaleAccepted(requestCode: Int) {}

    override fun onRationaleDenied(requestCode: Int) {}

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Only a permanent denial leads to the settings dialog; otherwise the browser stays
        // without a directory.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).setRationale(StringRes.storagePermissionRationale).build().show()
        }
    }
}
