/*
 * Hosts an image-cropping screen configured entirely by intent extras. onCreate copies the options
 * into the crop view and overlay, builds the aspect-ratio strip, then loads the input URI; the
 * load listener either reveals the crop view or finishes with an error result. Bottom navigation
 * switches among the ratio strip, the scale wheel and the rotate wheel with its buttons, and each
 * control edits the crop view and sets binding.ucrop.isConfigChanged. The crop menu item saves to
 * the output URI and returns it with RESULT_OK, while every failure returns code 96 with the
 * throwable. getScreenSize must run before setupAspectRatioWidget, and processOptions configures
 * the crop view before setImageData loads the image.
 */
package com.yalantis.ucrop

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.color.MaterialColors
import app.common.BaseActivity
import com.yalantis.ucrop.callback.BitmapCropCallback
import com.yalantis.ucrop.databinding.UcropActivityBinding
import com.yalantis.ucrop.model.AspectRatio
import com.yalantis.ucrop.view.TransformImageView
import com.yalantis.ucrop.view.widget.HorizontalProgressWheelView
import java.io.File
import java.util.Locale

/**
 * Activity that also receives taps from the aspect-ratio strip through onAspectRatioSelected.
 */
class UCropActivity2 : BaseActivity(), AspectRatioAdapter.OnAspectRatioListener {
    companion object {
        /** The format of the cropped image when the intent names none. */
        val DEFAULT_COMPRESS_FORMAT: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG
    }

    /**
     * Filled in setImageData from the input URI extra; setImageData finishes the activity when
     * this is null.
     */
    private var inputUri: Uri? = null
    /**
     * Exact length the allowed-gestures extra must have; an array of any other length is ignored
     * and the default of three entries stays.
     */
    private val mTabCount: Int = 3
    /**
     * When true, pressing home deletes the files at both saveImagePath and inputImagePath before
     * leaving.
     */
    private var inputImageDelete: Boolean = false
    private var inputImagePath: String? = null
    private var saveImagePath: String? = null
    private var mCompressFormat: Bitmap.CompressFormat = DEFAULT_COMPRESS_FORMAT
    /**
     * Passed to cropAndSaveImage; processOptions overwrites it with the quality extra, whose
     * default is also 90.
     */
    private var mCompressQuality: Int = 90
    /**
     * Replaced in processOptions only by an extra array of exactly mTabCount entries.
     */
    private var mAllowedGestures: IntArray =
        intArrayOf(1, 2, 3)
    private lateinit var binding: UcropActivityBinding
    /**
     * Filled by getScreenSize in pixels; setupAspectRatioWidget uses both values to decide whether
     * a wallpaper ratio entry is offered.
     */
    private var screenWidth : Int=0
    private var screenHeight:Int = 0
    /**
     * Read from the intent in onCreate, defaulting to true; when true, the bottom navigation and
     * controls are hidden and the crop frame gets extra bottom margin.
     */
    private var isBackgroundOrSticker = true


    /**
     * Tries three sources in turn. It first uses the full display size including system bars. If
     * either side comes back 0, it uses the size from the activity's window manager. If anything
     * throws, it uses resource display metrics. For example, a real size of 1080x2400 is kept as
     * is.
     */
    private fun getScreenSize() {
        try {
            val display = (this.application.getSystemService(WINDOW_SERVICE) as WindowManager).defaultDisplay
            val realSize = Point()
            display.getRealSize(realSize)
            screenHeight = realSize.y
            screenWidth = realSize.x
            if (screenWidth == 0 || screenHeight == 0) {
                val size = Point()
                windowManager.defaultDisplay.getSize(size)
                screenWidth = size.x
                screenHeight = size.y
            }
        } catch (e: Exception) {
            val displayMetrics = resources.displayMetrics
            screenWidth = displayMetrics.widthPixels
            screenHeight = displayMetrics.heightPixels
        }
    }


    /**
     * Only the load callbacks act; rotation and scale changes are already driven by the wheels in
     * this activity, so onRotate and onScale do nothing.
     */
    private val mImageListener : TransformImageView.TransformImageListener = object : TransformImageView.TransformImageListener {
        override fun onRotate(currentAngle: Float) {
        }

        override fun onScale(currentScale: Float) {
        }

        // Hides the spinner shown since onCreate and fades the crop view to full opacity over 300
        // ms.
        override fun onLoadComplete() {
            binding.progressFrame.visibility = View.GONE
            binding.ucrop.animate().alpha(1f).setDuration(300).interpolator = AccelerateInterpolator()
        }

        // A failed decode ends the screen at once with result code 96 and the exception.
        override fun onLoadFailure(e: Exception) {
            setResultError(e)
            finish()
        }
    }

      override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
         // Content draws behind the system bars, so the insets listener below must add the bar
         // sizes back as padding and margin.
         WindowCompat.setDecorFitsSystemWindows(window, false)
        binding = UcropActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
         isBackgroundOrSticker = intent.getBooleanExtra("com.yalantis.ucrop.IsBackgroundOrSticker", true)

         // Pads the app bar by the status bar height and the bottom navigation by the navigation
         // bar height. In background or sticker mode the navigation is hidden, so the crop frame's
         // bottom margin takes the bar height plus 16 dp. For example, an inset of 48 px at
         // density 2.75 gives 48 + 44 = 92 px. CONSUMED stops the insets from being applied again
         // by child views.
         ViewCompat.setOnApplyWindowInsetsListener(binding.appbar) { v, insets ->
             val ins =
                 insets.getInsets(WindowInsetsCompat.Type.systemBars())
             v.updatePadding(top = ins.top)

             binding.ucropBottomNavigation.updatePadding(bottom = ins.bottom)

             if (isBackgroundOrSticker){
                 binding.ucropFrame.updateLayoutParams<ConstraintLayout.LayoutParams> {
                     bottomMargin = ins.bottom + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
                 }
             }

             WindowInsetsCompat.CONSUMED
         }

          setSupportActionBar(binding.toolbar)
          // Must precede setupAspectRatioWidget, which reads screenWidth and screenHeight to build
          // the wallpaper entry.
          getScreenSize()
          if (isBackgroundOrSticker){
              binding.ucropBottomNavigation.visibility = View.GONE
              binding.wrapperControls.visibility = View.GONE
          }
        // Options are applied to the crop view and overlay before setImageData starts loading, so
        // limits such as the maximum bitmap size are already in place when decoding begins.
        processOptions(intent)
        setupAspectRatioWidget(intent)
        setImageData(intent)
        setupRotateWidget()
        setupScaleWidget()

          // Both the first tap and a repeat tap go through showControl, so tapping the current tab
          // again still reapplies its panel's visibility; showControl returns true, so the item
          // becomes selected.
          binding.ucropBottomNavigation.setOnItemSelectedListener {
              showControl(it.itemId)
          }
          binding.ucropBottomNavigation.setOnItemReselectedListener {
              showControl(it.itemId)
          }
          binding.progressFrame.visibility = View.VISIBLE
          // Wheel lines take the theme's colorOnSurface and their middle markers take
          // colorPrimary, with mid-gray used when an attribute is missing.
          binding.horizontalProgressScale.setProgressLineColor(MaterialColors.getColor(binding.horizontalProgressScale, com.google.android.material.R.attr.colorOnSurface, Color.parseColor("#7f7f7f")))
          binding.horizontalProgressRotate.setProgressLineColor(MaterialColors.getColor(binding.horizontalProgressRotate, com.google.android.material.R.attr.colorOnSurface, Color.parseColor("#7f7f7f")))

          binding.horizontalProgressScale.setMiddleLineColor(MaterialColors.getColor(binding.horizontalProgressScale, com.google.android.material.R.attr.colorPrimary, Color.parseColor("#7f7f7f")))
          binding.horizontalProgressRotate.setMiddleLineColor(MaterialColors.getColor(binding.horizontalProgressRotate, com.google.android.material.R.attr.colorPrimary, Color.parseColor("#7f7f7f")))
    }





    /**
     * The listener is registered before setImageUri so that load callbacks reach mImageListener.
     * Both the input and output URIs are required; if either is absent, the screen finishes with
     * code 96 and a NullPointerException carrying the localized message. Exceptions thrown
     * synchronously by setImageUri end the screen the same way.
     */
    private fun setImageData(intent: Intent){
        binding.ucrop.cropImageView.setTransformImageListener(mImageListener)
        inputUri = intent.getParcelableExtra<Uri>("com.yalantis.ucrop.InputUri")
        val outputUri: Uri? = intent.getParcelableExtra<Uri>("com.yalantis.ucrop.OutputUri")
        binding.progressFrame.visibility = View.VISIBLE
        if (inputUri != null && outputUri != null) {
            try {
                binding.ucrop.cropImageView.setImageUri(inputUri!!, outputUri)
            } catch (e: Exception) {
                setResultError(e)
                finish()
            }
        } else {
            setResultError(NullPointerException(getString(R.string.ucrop_error_input_data_is_absent)))
            finish()
        }
    }
    /**
     * Shows the spinner and crops asynchronously with the current format and quality. On success
     * only the result URI is returned, and the offsets and dimensions are dropped. On failure the
     * throwable is returned with code 96. Both paths finish the activity.
     */
    private fun cropAndSaveImage() {
        binding.progressFrame.visibility = View.VISIBLE
        binding.ucrop.cropImageView.cropAndSaveImage(binding.ucrop.isConfigChanged, mCompressFormat, mCompressQuality, object : BitmapCropCallback{
            override fun onBitmapCropped(resultUri: Uri, offsetX: Int, offsetY: Int, imageWidth: Int, imageHeight: Int) {
                setResultUriDirect(resultUri)
                finish()
            }

            override fun onCropFailure(t: Throwable) {
                setResultError(t)
                finish()
            }

        })
    }
    /**
     * Uses the ratio list from the extras when it has entries, and otherwise builds a default
     * list. onAspectRatioSelected treats position 0 as freestyle and any entry with Y of 0 as
     * original, so the default list keeps free and original at indices 0 and 1 with 0:0 values.
     */
    private fun setupAspectRatioWidget(intent: Intent){

        var aspectRatioList: ArrayList<AspectRatio>? = intent.getParcelableArrayListExtra("com.yalantis.ucrop.AspectRatioOptions")
        if (aspectRatioList == null || aspectRatioList.isEmpty()) {
            aspectRatioList = ArrayList()
            aspectRatioList.add(AspectRatio(getString(R.string.ucrop_free).uppercase(Locale.ROOT), 0f, 0f))
            aspectRatioList.add(AspectRatio(getString(R.string.ucrop_label_original).uppercase(Locale.ROOT), 0f, 0f))
            // The wallpaper entry appears only when the screen is at least 400x800 px. When it is
            // skipped, 1:1 moves from index 3 to index 2. A 1080x2340 screen yields an entry with
            // a ratio of about 0.46.
            if (screenWidth >=400 && screenHeight >= 800)
            aspectRatioList.add(AspectRatio(getString(R.string.ucrop_wallpaper), screenWidth.toFloat(), screenHeight.toFloat()))
            aspectRatioList.add(AspectRatio("1:1", 1f, 1f))
            aspectRatioList.add(AspectRatio("16:9", 16f, 9f))
            aspectRatioList.add(AspectRatio("3:2", 3f, 2f))
            aspectRatioList.add(AspectRatio("4:3", 4f, 3f))
            aspectRatioList.add(AspectRatio("5:4", 5f, 4f))
            aspectRatioList.add(AspectRatio("4:5", 4f, 5f))
            aspectRatioList.add(AspectRatio("3:4", 3f, 4f))
            aspectRatioList.add(AspectRatio("2:3", 2f, 3f))
            aspectRatioList.add(AspectRatio("9:16", 9f, 16f))
        }
        binding.recyclerViewScrollRatio.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)

        binding.recyclerViewScrollRatio.adapter =  AspectRatioAdapter(aspectRatioList, this)
    }

    /**
     * The rotate wheel turns the image by delta / 42 degrees per scroll event, so a delta of 84
     * rotates it by 2 degrees. Scroll start cancels running animations so that a settle animation
     * does not fight the drag. Scroll end animates the image back to cover the crop bounds.
     */
    private fun setupRotateWidget(){
        binding.horizontalProgressRotate.setScrollingListener(object : HorizontalProgressWheelView.ScrollingListener {
            override fun onScroll(delta: Float, totalDistance: Float) {
                binding.ucrop.isConfigChanged = true
                binding.ucrop.cropImageView.postRotate(delta / 42)
            }
            override fun onScrollEnd() {
                binding.ucrop.cropImageView.setImageToWrapCropBounds()
            }
            override fun onScrollStart() {
                binding.ucrop.cropImageView.cancelAllAnimations()
            }
        })
        // These buttons undo all rotation or add 90 degrees; both are shown only on the rotate
        // tab.
        binding.wrapperResetRotate.setOnClickListener { resetRotation() }
        binding.wrapperRotateByAngle.setOnClickListener { rotateByAngle() }
    }

    /**
     * Each scroll changes the scale by delta times one 15000th of the allowed scale range. With a
     * minimum of 1 and a maximum of 10, a delta of 100 adds 100 * 9 / 15000 = 0.06, so a scale of
     * 2.0 becomes 2.06. Positive deltas zoom in and zero or negative deltas zoom out.
     */
    private fun setupScaleWidget(){
        binding.horizontalProgressScale.setScrollingListener(object : HorizontalProgressWheelView.ScrollingListener {
            override fun onScroll(delta: Float, totalDistance: Float) {
                binding.ucrop.isConfigChanged = true
                if (delta > 0) {
                    binding.ucrop.cropImageView.zoomInImage(binding.ucrop.cropImageView.getCurrentScale() + delta * ((binding.ucrop.cropImageView.getMaxScale() - binding.ucrop.cropImageView.getMinScale()) / 15000))
                } else {
                    binding.ucrop.cropImageView.zoomOutImage(binding.ucrop.cropImageView.getCurrentScale() + delta * ((binding.ucrop.cropImageView.getMaxScale() - binding.ucrop.cropImageView.getMinScale()) / 15000))
                }
            }
            override fun onScrollEnd() {
                binding.ucrop.cropImageView.setImageToWrapCropBounds()
            }
            override fun onScrollStart() {
                binding.ucrop.cropImageView.cancelAllAnimations()
            }
        })
    }


    /**
     * Makes one panel visible and hides the others; the reset and 90-degree buttons appear only on
     * the rotate tab. Unknown ids leave visibility unchanged, and the method always returns true
     * so the navigation item stays selected.
     */
    private fun showControl(itemId: Int): Boolean{
        when(itemId) {
            R.id.ucrop_action_size ->{
                binding.recyclerViewScrollRatio.visibility = View.VISIBLE
                binding.horizontalProgressScale.visibility = View.GONE
                binding.horizontalProgressRotate.visibility = View.GONE
                binding.wrapperResetRotate.visibility = View.GONE
                binding.wrapperRotateByAngle.visibility = View.GONE

            }
            R.id.ucrop_action_scale -> {
                binding.recyclerViewScrollRatio.visibility = View.GONE
                binding.horizontalProgressScale.visibility = View.VISIBLE
                binding.horizontalProgressRotate.visibility = View.GONE
                binding.wrapperResetRotate.visibility = View.GONE
                binding.wrapperRotateByAngle.visibility = View.GONE

            }
            R.id.ucrop_action_rotate -> {
                binding.recyclerViewScrollRatio.visibility = View.GONE
                binding.horizontalProgressScale.visibility = View.GONE
                binding.horizontalProgressRotate.visibility = View.VISIBLE
                binding.wrapperResetRotate.visibility = View.VISIBLE
                binding.wrapperRotateByAngle.visibility = View.VISIBLE

            }
        }
        return true
    }
    /**
     * Marks the configuration as changed and scrolls the strip to the tapped entry. Position 0
     * unlocks the frame and runs resetLayout. Any other entry locks the frame. Entries with Y
     * above 0 set the target to X / Y, so 16:9 gives about 1.78. Entries with Y of 0 clear zoom
     * and rotation and set the target to 0.
     */
    override fun onAspectRatioSelected(position: Int, aspectRatio: AspectRatio) {
           binding.ucrop.isConfigChanged = true
           binding.recyclerViewScrollRatio.smoothScrollToPosition(position)

        if (position == 0){
            binding.ucrop.overlayView.setFreestyleCropEnabled(true)
            resetLayout()
        }else{
            binding.ucrop.overlayView.setFreestyleCropEnabled(false)
            if (aspectRatio.aspectRatioY > 0){
                val aspectRatioSpinnerX: Float = aspectRatio.aspectRatioX
                val aspectRatioSpinnerY: Float = aspectRatio.aspectRatioY
                binding.ucrop.cropImageView.targetAspectRatio = aspectRatioSpinnerX / aspectRatioSpinnerY
            }else{
                // postRotate is relative, so rotating by the negative current angle returns the
                // image to 0 degrees; 37 degrees becomes 0 after a turn of -37.
                binding.ucrop.cropImageView.zoomOutImage(binding.ucrop.cropImageView.getMinScale())
                binding.ucrop.cropImageView.postRotate(-binding.ucrop.cropImageView.getCurrentAngle())
                binding.ucrop.cropImageView.targetAspectRatio = 0f
                binding.ucrop.cropImageView.setImageToWrapCropBounds()
            }

        }
          // Runs after every branch so the image again covers the possibly new crop frame.
          binding.ucrop.cropImageView.setImageToWrapCropBounds()
    }

    /**
     * Fully reverts the user's edits: freestyle on, minimum zoom, no rotation, target ratio 0. It
     * then selects and shows the first strip entry, and the safe cast makes the selection step do
     * nothing if another adapter is attached.
     */
    private fun resetLayout(){
        binding.ucrop.isConfigChanged = true
        binding.ucrop.overlayView.setFreestyleCropEnabled(true)
        binding.ucrop.cropImageView.zoomOutImage(binding.ucrop.cropImageView.getMinScale())
        binding.ucrop.cropImageView.postRotate(-binding.ucrop.cropImageView.getCurrentAngle())
        binding.ucrop.cropImageView.targetAspectRatio = 0f
        binding.ucrop.cropImageView.setImageToWrapCropBounds()
        binding.recyclerViewScrollRatio.scrollToPosition(0)
        (binding.recyclerViewScrollRatio.adapter as? AspectRatioAdapter)?.setSelected(0)
    }

    /**
     * Undoes rotation only and keeps the current zoom and ratio.
     */
    private fun resetRotation(){
        binding.ucrop.isConfigChanged = true
        binding.ucrop.cropImageView.postRotate(-binding.ucrop.cropImageView.getCurrentAngle())
        binding.ucrop.cropImageView.setImageToWrapCropBounds()
    }
    /**
     * Defaults to a quarter turn; the wrap call afterwards keeps the rotated image covering the
     * frame.
     */
    private fun rotateByAngle(angle: Float = 90f){
        binding.ucrop.isConfigChanged = true
        binding.ucrop.cropImageView.postRotate(angle)
        binding.ucrop.cropImageView.setImageToWrapCropBounds()
    }
    private fun processOptions(intent: Intent){ // Initialize options by using the values from Intent.
        saveImagePath = intent.getStringExtra("com.yalantis.ucrop.FileOutput")
        inputImagePath = intent.getStringExtra("com.yalantis.ucrop.FileInput")
        inputImageDelete = intent.getBooleanExtra("com.yalantis.ucrop.FileInputIsDelete", false)
        val compressionFormatName: String? = intent.getStringExtra("com.yalantis.ucrop.CompressionFormatName")
        // Enum valueOf is case-sensitive and throws IllegalArgumentException for a name that is
        // not a CompressFormat constant. A null or empty name falls back to JPEG.
        val compressionFormat: Bitmap.CompressFormat? =
            if (TextUtils.isEmpty(compressionFormatName)) null else Bitmap.CompressFormat.valueOf(
                compressionFormatName!!
            )
        mCompressFormat = compressionFormat ?: DEFAULT_COMPRESS_FORMAT
        mCompressQuality = intent.getIntExtra("com.yalantis.ucrop.CompressionQuality", 90)
        val allowedGestures: IntArray? = intent.getIntArrayExtra("com.yalantis.ucrop.AllowedGestures")
        // A null array, or one whose length differs from mTabCount, leaves the default gestures.
        if (allowedGestures != null && allowedGestures.size == mTabCount) {
            mAllowedGestures = allowedGestures
        }


        // Passed to the crop view unchanged; a default of 0 is forwarded as 0.
        val maxBitmapSize: Int = intent.getIntExtra("com.yalantis.ucrop.MaxBitmapSize", 0)
        val maxScale: Float = intent.getFloatExtra("com.yalantis.ucrop.MaxScaleMultiplier", 10f)
        val imageToCropBoundsAnimDuration: Int = intent.getIntExtra("com.yalantis.ucrop.ImageToCropBoundsAnimDuration", 500)

           binding.ucrop.cropImageView.setMaxBitmapSize(maxBitmapSize)
          binding.ucrop.cropImageView.setMaxScaleMultiplier(maxScale)
          binding.ucrop.cropImageView.setImageToWrapCropBoundsAnimDuration(imageToCropBoundsAnimDuration.toLong())
          // The overlay starts in freestyle mode until a fixed ratio is chosen in the strip.
          binding.ucrop.overlayView.isFreestyleCropEnabled = true
          binding.ucrop.overlayView.setDimmedColor(intent.getIntExtra("com.yalantis.ucrop.DimmedLayerColor",
              ContextCompat.getColor(applicationContext, R.color.ucrop_color_default_dimmed)
          ))
          binding.ucrop.overlayView.setCircleDimmedLayer(intent.getBooleanExtra("com.yalantis.ucrop.CircleDimmedLayer", false))
          binding.ucrop.overlayView.setShowCropFrame(intent.getBooleanExtra("com.yalantis.ucrop.ShowCropFrame", true))
          binding.ucrop.overlayView.setCropFrameColor(intent.getIntExtra("com.yalantis.ucrop.CropFrameColor",
              ContextCompat.getColor(applicationContext, R.color.ucrop_color_default_crop_frame)
          ))
          binding.ucrop.overlayView.setCropFrameStrokeWidth(intent.getIntExtra("com.yalantis.ucrop.CropFrameStrokeWidth",
              resources.getDimensionPixelSize(R.dimen.ucrop_default_crop_frame_stoke_width)
          ))
          binding.ucrop.overlayView.setShowCropGrid(intent.getBooleanExtra("com.yalantis.ucrop.ShowCropGrid", true))
          binding.ucrop.overlayView.setCropGridRowCount(intent.getIntExtra("com.yalantis.ucrop.CropGridRowCount", 2))
          binding.ucrop.overlayView.setCropGridColumnCount(intent.getIntExtra("com.yalantis.ucrop.CropGridColumnCount", 2))
          binding.ucrop.overlayView.setCropGridColor(intent.getIntExtra("com.yalantis.ucrop.CropGridColor", ContextCompat.getColor(applicationContext, R.color.ucrop_color_default_crop_grid)))
          binding.ucrop.overlayView.setCropGridCornerColor(intent.getIntExtra("com.yalantis.ucrop.CropGridCornerColor", ContextCompat.getColor(applicationContext, R.color.ucrop_color_default_crop_grid)))
          binding.ucrop.overlayView.setCropGridStrokeWidth(intent.getIntExtra("com.yalantis.ucrop.CropGridStrokeWidth",
              resources.getDimensionPixelSize(R.dimen.ucrop_default_crop_grid_stoke_width)
          ))

          val aspectRatioX = intent.getFloatExtra("com.yalantis.ucrop.AspectRatioX", 0f)
          val aspectRatioY = intent.getFloatExtra("com.yalantis.ucrop.AspectRatioY", 0f)
          val aspectRatioSelectedByDefault: Int =
              intent.getIntExtra("com.yalantis.ucrop.AspectRatioSelectedByDefault", 0)
          val aspectRatioList: ArrayList<AspectRatio>? = intent.getParcelableArrayListExtra("com.yalantis.ucrop.AspectRatioOptions")
          // Explicit X and Y extras win over the list selection, but only when both are positive.
          // Without a list extra, or when the selected entry's Y is 0 (free or original), the
          // target becomes 0, even though setupAspectRatioWidget builds its own default list.
          if (aspectRatioX > 0 && aspectRatioY > 0) {
              binding.ucrop.cropImageView.targetAspectRatio = aspectRatioX / aspectRatioY
          }else {
            // The default index is checked only against the list size, and the list entry's ratio
            // applies only when its Y is positive.
            if (aspectRatioList != null && aspectRatioSelectedByDefault < aspectRatioList.size && aspectRatioList[aspectRatioSelectedByDefault].aspectRatioY > 0) {
                          binding.ucrop.cropImageView.targetAspectRatio =
                              aspectRatioList[aspectRatioSelectedByDefault].aspectRatioX /
                                      aspectRatioList[aspectRatioSelectedByDefault].aspectRatioY
                      } else {
                          binding.ucrop.cropImageView.targetAspectRatio = 0f
                      }
        }
                  // Result size limits apply only when both extras are positive; a single positive
                  // value is ignored.
                  val maxSizeX = intent.getIntExtra("com.yalantis.ucrop.MaxSizeX", 0)
                  val maxSizeY = intent.getIntExtra("com.yalantis.ucrop.MaxSizeY", 0)
                  if (maxSizeX > 0 && maxSizeY > 0) {
                      binding.ucrop.cropImageView.setMaxResultImageSizeX(maxSizeX)
                      binding.ucrop.cropImageView.setMaxResultImageSizeY(maxSizeY)
                  }
    }

      /**
       * Returns the cropped image URI under the same key that carried the output URI in.
       */
      private fun setResultUriDirect(uri: Uri?){
          setResult(RESULT_OK, Intent().putExtra("com.yalantis.ucrop.OutputUri", uri))
      }
      /**
       * Result code 96 marks an error; the throwable travels as a Serializable extra, and null is
       * accepted.
       */
      fun setResultError(throwable: Throwable?){
          setResult(96, Intent().putExtra("com.yalantis.ucrop.Error", throwable))
      }

      /**
       * Inflates the menu and tints every icon with the theme's colorOnSurface, or light gray as a
       * fallback; SRC_IN keeps each icon's shape and replaces its color.
       */
      override fun onCreateOptionsMenu(menu: Menu): Boolean {
          menuInflater.inflate(R.menu.ucrop_menu_activity, menu)
          for (x in 0 until menu.size()) {
              val icon = menu.getItem(x).icon
              if (icon != null){
                  icon.colorFilter = PorterDuffColorFilter(MaterialColors.getColor(this, com.google.android.material.R.attr.colorOnSurface, Color.LTGRAY), PorterDuff.Mode.SRC_IN)
              }
          }
          return true
      }

      /**
       * Home optionally deletes the temporary files and then leaves through exitOnBackPressed.
       * Crop starts the asynchronous save, and its callback sets the result and finishes. Reset
       * reverts all edits. Every branch returns true.
       */
      override fun onOptionsItemSelected(item: MenuItem): Boolean {
          when (item.itemId) {
              android.R.id.home -> {

                  // File.delete returns false instead of throwing when a file is missing, so the
                  // catch covers other failures such as a SecurityException, which are only
                  // printed.
                  if (inputImageDelete)try {
                      saveImagePath?.let {
                          File(it).delete()
                      }
                      inputImagePath?.let {
                          File(it).delete()
                      }
                  } catch (e: Exception) {
                      e.printStackTrace()
                  }
                  exitOnBackPressed()
              }

              R.id.action_menu_crop -> {
                  cropAndSaveImage()

              }

              R.id.action_menu_reset ->{
                resetLayout()
              }
              else ->{
                return true
              }
          }
          return  true
      }
}
