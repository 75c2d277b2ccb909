/*
 * Shows a note as a styled, editable preview and exports what is visible as a PNG, either keeping
 * it or handing it to a share target. Each export button records the follow-up in pendingAction
 * and then passes through the storage-permission check and an interstitial ad. When the ad's close
 * callback fires, handleSaveResult snapshots the scroll view into a file and acts on
 * pendingAction. saveScreenshotToFile must run before the share methods, because it sets
 * imageFile, which they read. The font, size and alignment controls change the edit text directly,
 * so those changes appear in the snapshot.
 */
package com.bravolin.stickynotes.activity

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.bravolin.stickynotes.AppController
import com.bravolin.stickynotes.R
import com.bravolin.stickynotes.adapter.AlignmentAdapter
import com.bravolin.stickynotes.ads.AdCallback
import com.bravolin.stickynotes.ads.AdManager
import com.bravolin.stickynotes.design.FloatingActionButton
import com.bravolin.stickynotes.dialogs.FontSizeDialog
import com.bravolin.stickynotes.dialogs.FontStyleDialog
import com.bravolin.stickynotes.model.Note
import com.bravolin.stickynotes.ui.AVLoadingIndicatorView
import com.bravolin.stickynotes.ui.CustomToast
import com.bravolin.stickynotes.util.Utils
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar

class ExportAsImageActivity : BaseActivity() {
  private var note: Note? = null
  /**
   * Alignment index: 0 is start, 1 is centre and 2 is end. It takes the position picked in the
   * alignment list and is applied by applyGravity.
   */
  private var fontAlignment = 0
  private var typeface: Typeface? = null
  /**
   * Set by saveScreenshotToFile on each save, even when writing fails, and read by both share
   * methods.
   */
  private var imageFile: File? = null
  /**
   * handleSaveResult reads this only after a successful save; null or any other value produces no
   * follow-up.
   */
  private var pendingAction: Int? = 0 // 0=save, 1=share facebook, 2=share image
  private var adManager: AdManager? = null


  /**
   * These helpers only forward to instance methods, so the button listeners and the ad callback
   * enter the save flow through fixed entry points.
   */
  companion object {
    private const val permissionRequestCode = 1

    private fun startSaveFlow(activity: ExportAsImageActivity) {
      activity.checkStoragePermission()
    }

    private fun onSaveComplete(activity: ExportAsImageActivity) {
      activity.handleSaveResult()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.export_image_activity)
    setupToolbar(this)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)

    loadNoteData()
    bindButtons()
    initAds()
  }

  private fun loadNoteData() {
    val extras = intent.extras
    // The launching intent must carry a serializable Note under "Note"; otherwise the !! or the
    // cast throws and the activity fails to start.
    note = extras!!.getSerializable("Note") as Note
    // fontStyle indexes fontFiles; an entry equal to "Default", in any case, uses the system
    // sans-serif, and any other entry is loaded as an asset path.
    typeface = if (AppController.getInstance().fontFiles[note!!.fontStyle].equals("Default", ignoreCase = true)) {
      Typeface.SANS_SERIF
    } else {
      Typeface.createFromAsset(assets, AppController.getInstance().fontFiles[note!!.fontStyle])
    }
    findViewById<EditText>(R.id.edtTextContent).typeface = typeface
    findViewById<EditText>(R.id.edtTextContent).textSize = note!!.fontSize.toFloat()
    findViewById<EditText>(R.id.edtTextContent).setText(note!!.content)
    findViewById<EditText>(R.id.edtTextContent).setTextColor(note!!.fontColor)
    findViewById<TextView>(R.id.tvCreatedDate).text = Utils.formatTime(note!!.dateCreated)
    // postNoteType indexes colorSets; the header colour paints both the header and footer strips,
    // while the body colour paints the text area.
    findViewById<LinearLayout>(R.id.linearLayoutHora).setBackgroundColor(Color.parseColor(AppController.getInstance().colorSets[note!!.postNoteType].headerColor))
    findViewById<EditText>(R.id.edtTextContent).setBackgroundColor(Color.parseColor(AppController.getInstance().colorSets[note!!.postNoteType].bodyColor))
    findViewById<LinearLayout>(R.id.linearLayoutFooter).setBackgroundColor(Color.parseColor(AppController.getInstance().colorSets[note!!.postNoteType].headerColor))
  }

  private fun bindButtons() {
    findViewById<FloatingActionButton>(R.id.floatingActionButtonSize).setOnClickListener {
      FontSizeDialog(this, findViewById(R.id.edtTextContent), note).show()
    }

    findViewById<FloatingActionButton>(R.id.floatingActionButtonFont).setOnClickListener {
      FontStyleDialog(this, findViewById(R.id.edtTextContent), note).show()
    }

    findViewById<FloatingActionButton>(R.id.floatingActionButtonAlign).setOnClickListener(fontAlignClickListener)

    findViewById<FloatingActionButton>(R.id.floatingActionButtonSave).setOnClickListener {
      pendingAction = 0
      startSaveFlow(this)
    }

    // Acts only when the package is installed; if the lookup throws, info stays null and the tap
    // does nothing beyond the logged trace.
    findViewById<FloatingActionButton>(R.id.floatingActionButtonFacebook).setOnClickListener {
      val contentText = findViewById<EditText>(R.id.edtTextContent)
      if (contentText.text.toString().isNotEmpty()) {
        var info: ApplicationInfo? = null
        try {
          info = packageManager.getApplicationInfo("com.facebook.katana", 0)
        } catch (e: PackageManager.NameNotFoundException) {
          e.printStackTrace()
        }
        if (info != null) {
          pendingAction = 1
          startSaveFlow(this)
        }
      } else {
        showMessage("blank image can not share")
      }
    }

    findViewById<FloatingActionButton>(R.id.floatingActionButtonShare).setOnClickListener {
      val contentText = findViewById<EditText>(R.id.edtTextContent)
      if (contentText.text.toString().isNotEmpty()) {
        pendingAction = 2
        startSaveFlow(this)
      } else {
        showMessage("blank image can not share")
      }
    }
  }

  private fun checkStoragePermission() {
    // Before Android M the permission is granted at install time, so the save starts directly.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
        ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    ) {
      saveImageWithProgress()
    } else {
      requestPermissions(
          arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
          permissionRequestCode
      )
    }
  }

  override fun onRequestPermissionsResult(
      requestCode: Int,
      permissions: Array<String>,
      grantResults: IntArray
  ) {
    if (requestCode == permissionRequestCode) {
      // Rereads the live permission state instead of grantResults, so the outcome matches what the
      // system reports now.
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
        saveImageWithProgress()
      } else {
        showMessage(getString(R.string.permission_not_granted))
      }
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  private fun saveImageWithProgress() {
    // The save itself runs only from onAdClosed, once the ad is dismissed; the layout and loading
    // indicator are handed to the ad manager along with the callback.
    adManager?.showInterstitial(object : AdCallback {
      override fun onAdClosed() = onSaveComplete(this@ExportAsImageActivity)
      override fun onAdLoadFailed() {}
    },
        findViewById<LinearLayout>(R.id.layoutBase),
        findViewById<AVLoadingIndicatorView>(R.id.avLoadingIndicatorView)
    )
  }

  private fun handleSaveResult() {
    // Mode 1 writes into the visible StickyNote folder, not the hidden .temp folder.
    when (saveScreenshotToFile(1)) {
      1 -> {
        when (pendingAction) {
          0 -> showMessage("Successfully saved")
          1 -> shareToFacebook()
          2 -> shareImage()
        }
      }
      -1 -> showMessage("SDCard not available.")
      -2 -> showMessage("Problem in creating file.")
      -3 -> showMessage("Operation failed.")
    }
  }

  private val fontAlignClickListener = View.OnClickListener {
    val dialog = Dialog(this, R.style.TransparentDialog)
    dialog.setContentView(R.layout.dialog_menu)
    dialog.show()
    val listViewMenu = dialog.findViewById<ListView>(R.id.listViewMenu)
    dialog.findViewById<TextView>(R.id.textViewTitle).text = "Font Alignment"
    // The adapter receives the current alignment, so it can reflect the existing choice.
    listViewMenu.adapter = AlignmentAdapter(this, fontAlignment)
    listViewMenu.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
      fontAlignment = position
      applyGravity()
      dialog.dismiss()
    }
  }

  fun applyGravity() {
    val editNote = findViewById<EditText>(R.id.edtTextContent)
    // Any index above 2 falls back to start gravity.
    when (fontAlignment) {
      0 -> editNote.gravity = Gravity.START
      1 -> editNote.gravity = Gravity.CENTER_HORIZONTAL
      2 -> editNote.gravity = Gravity.END
      else -> editNote.gravity = Gravity.START
    }
  }

  /**
   * Returns 1 on success, -1 when the external storage root is missing, -2 when there is no
   * drawing cache or the file can't be opened, and -3 when PNG encoding fails. A mode of -1 writes
   * into the hidden .temp folder; any other value writes into StickyNote.
   */
  fun saveScreenshotToFile(mode: Int): Int {
    val scrollView = findViewById<ScrollView>(R.id.scrollView)
    // The drawing cache renders the scroll view's current content, so font, size and alignment
    // edits appear in the image.
    scrollView.isDrawingCacheEnabled = true
    scrollView.buildDrawingCache()
    val cacheBitmap = scrollView.drawingCache ?: return -2
    // Scales the cache to the view's own width and height without filtering.
    val bitmap = Bitmap.createScaledBitmap(
        cacheBitmap,
        scrollView.width,
        scrollView.height,
        false
    )

    val root = Environment.getExternalStorageDirectory()
    // When the external storage root is missing, the method returns before any folder or file is
    // created.
    if (!root.exists()) return -1

    val cal = Calendar.getInstance()
    // Calendar.MONTH counts from zero. For example, second 30, minute 25 and hour 10 on day 3 of
    // the third month give "30_25_10_3_2_" followed by the year. Saves within the same second
    // share a name, and the stream below overwrites that file.
    val text =
      cal.get(Calendar.SECOND).toString() + "_" + cal.get(Calendar.MINUTE) + "_" +
          cal.get(Calendar.HOUR_OF_DAY) + "_" +
          cal.get(Calendar.DAY_OF_MONTH) + "_" +
          cal.get(Calendar.MONTH) + "_" +
          cal.get(Calendar.YEAR)

    val dir: File = if (mode == -1) {
      File("$root/StickyNote/.temp")
    } else {
      File("$root/StickyNote/")
    }
    // The result of mkdirs is ignored; if the folder cannot be made, opening the stream below
    // throws FileNotFoundException, and the method returns -2.
    dir.mkdirs()
    imageFile = File("$dir/StickyNote_$text.png")
    try {
      // createNewFile returns false for an existing file, which is harmless here; an IOException
      // is only logged, and opening the stream decides the result.
      imageFile!!.createNewFile()
    } catch (e: IOException) {
      e.printStackTrace()
    }

    try {
      // use closes the stream on every path, and compress at quality 100 writes a lossless PNG.
      return FileOutputStream(imageFile).use { fileOutputStream ->
        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
          -3
        } else 1
      }
    } catch (e: FileNotFoundException) {
      e.printStackTrace()
    }

    // Reached only when the output stream could not be opened.
    return -2
  }

  private fun shareToFacebook() {
    val intent = Intent(Intent.ACTION_SEND)
    intent.setPackage("com.facebook.katana")
    // If no file was produced, nothing is shown and no intent starts.
    if (imageFile != null && imageFile!!.exists()) {
      intent.type = "image/png"
      // The authority string must match a FileProvider declared for the app, or getUriForFile
      // throws IllegalArgumentException.
      val uri = FileProvider.getUriForFile(this, "com.bravolin.stickynotes.provider", imageFile!!)
      intent.putExtra(Intent.EXTRA_STREAM, uri)
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
      val chooser = Intent.createChooser(intent, "Share to Facebook")
      if (uri != null) {
        // Grants read and write access on the URI to every activity that resolves the chooser
        // intent, on top of the intent flags.
        val resInfoList = packageManager.queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY)
        for (resolveInfo in resInfoList) {
          grantUriPermission(resolveInfo.activityInfo.packageName, uri,
              Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
      }
      startActivity(chooser)
    }
  }

  private fun shareImage() {
    val intent = Intent(Intent.ACTION_SEND)
    if (imageFile != null && imageFile!!.exists()) {
      intent.type = "image/png"
      // Same steps as shareToFacebook, but without limiting the target package, so any app that
      // accepts PNG images can be picked.
      val uri = FileProvider.getUriForFile(this, "com.bravolin.stickynotes.provider", imageFile!!)
      intent.putExtra(Intent.EXTRA_STREAM, uri)
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
      val chooser = Intent.createChooser(intent, "Share Via")
      if (uri != null) {
        val resInfoList = packageManager.queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY)
        for (resolveInfo in resInfoList) {
          grantUriPermission(resolveInfo.activityInfo.packageName, uri,
              Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
      }
      startActivity(chooser)
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      // The toolbar's up arrow behaves like the back button.
      android.R.id.home -> onBackPressed()
    }
    return super.onOptionsItemSelected(item)
  }

  /**
   * Ads are resumed, paused and destroyed in step with the activity lifecycle.
   */
  override fun onResume() {
    super.onResume()
    adManager?.resumeAds()
  }

  override fun onPause() {
    super.onPause()
    adManager?.pauseAds()
  }

  override fun onDestroy() {
    super.onDestroy()
    adManager?.destroyAds()
  }

  private fun initAds() {
    adManager = AdManager(this)
    // The banner shows on a schedule decided by AdManager, and the interstitial is loaded early so
    // it can be ready when a save starts.
    adManager!!.showBannerIfDue(this)
    adManager!!.loadInterstitial()
  }

  fun getNote(): Note? {
    return note
  }

  fun getFontAlignment(): Int {
    return fontAlignment
  }

  fun setFontAlignment(alignment: Int) {
    fontAlignment = alignment
  }

  /**
   * Accepts null, in which case a later successful save shows no message and starts no share.
   */
  fun setPendingAction(action: Int?) {
    pendingAction = action
  }

  fun showMessage(msg: String) {
    CustomToast.showToast(this, msg)
  }
}
