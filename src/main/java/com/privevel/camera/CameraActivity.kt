/*
 * Lets the user take one photo with CameraX and returns its file path to the calling activity.
 * onCreate sets up the buttons and insets, then starts through startCameraWithPermission, which
 * asks for permissions if needed or replaces the preview view and calls startCamera. startCamera
 * waits for the camera provider on the main thread and hands it to bindPreview, which binds the
 * use cases for the current lensFacing and wires the capture button. Flipping the camera changes
 * lensFacing and runs the same start path again. Capture results arrive on a single background
 * executor and are posted back to the main thread.
 */
package com.privevel.camera

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.annotation.Keep
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.google.common.util.concurrent.ListenableFuture
import com.privevel.camera.databinding.ActivityCameraBinding
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Executors

@Keep
class CameraActivity : app.common.BaseActivity(), EasyPermissions.PermissionCallbacks,
    EasyPermissions.RationaleCallbacks {

    /**
     * Inflated on first use; onCreate reads it in setContentView before any other view access.
     */
    private val binding: ActivityCameraBinding by lazy {
        ActivityCameraBinding.inflate(
            layoutInflater
        )
    }

    /**
     * From API 33 (TIRAMISU) image reads need READ_MEDIA_IMAGES, before that
     * READ_EXTERNAL_STORAGE; the request calls in startCameraWithPermission list the same pairs.
     */
    private val REQUIRED_PERMISSIONS = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_IMAGES
        )
    } else {
        arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }


    /**
     * Each permission is checked on its own, so any single missing one returns false.
     */
    private fun allPermissionsGranted(): Boolean {
        for (permission in REQUIRED_PERMISSIONS) {
            if (!EasyPermissions.hasPermissions(this, permission)) {
                return false
            }
        }
        return true
    }

    /**
     * Capture callbacks run on this one worker thread, which is why they post UI work to the main
     * looper.
     */
    private val executor: Executor = Executors.newSingleThreadExecutor()
    /**
     * Read by bindPreview on every bind and toggled by flipCamera.
     */
    private var lensFacing: Int = CameraSelector.LENS_FACING_BACK


    /**
     * Replaced with a fresh PreviewView each time the camera starts.
     */
    private var mPreviewView: PreviewView? = null

    /**
     * Builds preview, analysis and capture use cases for the lens in lensFacing and binds them to
     * this activity's lifecycle, so the camera closes with it. A missing lens makes
     * bindToLifecycle throw IllegalArgumentException, which startCamera catches.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun bindPreview(cameraProvider: ProcessCameraProvider) {

        val preview: Preview = Preview.Builder()
            .build()

        var cameraSelector: CameraSelector = CameraSelector.Builder()
            .requireLensFacing(lensFacing)
            .build()

        val imageAnalysis = ImageAnalysis.Builder()
            .build()

        // Target rotation is taken from the display rotation at bind time.
        val imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .setFlashMode(ImageCapture.FLASH_MODE_AUTO)
            .setTargetRotation(windowManager.defaultDisplay.rotation)
            .build()

        preview.setSurfaceProvider(mPreviewView?.surfaceProvider)

        // Clears the use cases of any earlier bind, such as the other lens before a flip.
        cameraProvider.unbindAll()
        cameraProvider.bindToLifecycle(
            this,
            cameraSelector,
            preview,
            imageAnalysis,
            imageCapture
        )

        // Buttons are enabled and the progress card hidden only after a bind succeeds; the flip
        // handler disables them until this point.
        binding.captureButton.isEnabled = true
        binding.captureFlipButton.isEnabled = true
        binding.progressCard.visibility = View.GONE

        // The listener is replaced on every bind, so it always uses the imageCapture of the latest
        // bind.
        binding.captureButton.setOnClickListener{
            showSavingProgress()
            val dateFormatter: DateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
            // The name is a millisecond timestamp followed by the 14-digit yyyyMMddHHmmss time,
            // giving Camera_<millis>_<yyyyMMddHHmmss>.jpg.
            val fileOutput = File(
                outputDirectory(),
                "Camera_" + System.currentTimeMillis() + "_" + dateFormatter.format(Date()) + ".jpg"
            )


            val outputFileOptions: ImageCapture.OutputFileOptions =
                ImageCapture.OutputFileOptions.Builder(fileOutput).build()


            //Control image capture

            imageCapture.takePicture(
                outputFileOptions,
                executor,
                object : ImageCapture.OnImageSavedCallback {

                    //Handle unknown errors
                    override fun onError(error: ImageCaptureException) {
                        // Runs on the capture executor, not the main thread.
                        error.printStackTrace()
                        // This also runs on the capture executor; the toast and the progress card
                        // are handled on the main thread.
                        Handler(Looper.getMainLooper()).post {
                            binding.progressCard.visibility = View.GONE
                            Toast.makeText(
                                this@CameraActivity, "Error to capture image!",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    //Handle image capture success here
                    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                        // The caller receives RESULT_OK with the absolute path under the "image"
                        // extra, and the activity then finishes.
                        Handler(Looper.getMainLooper()).post {
                            val intent = Intent()
                            intent.putExtra("image", fileOutput.absolutePath)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                })
        }


    }

    /**
     * Any value other than the back or front lens is left unchanged; either way the start path
     * rebuilds the preview view and binds again.
     */
    private fun flipCamera() {
        if (lensFacing == CameraSelector.LENS_FACING_BACK) {
            lensFacing = CameraSelector.LENS_FACING_FRONT
        } else if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
            lensFacing = CameraSelector.LENS_FACING_BACK
        }
        startCameraWithPermission()
    }

    private fun outputDirectory(): File {
        return com.privevel.postermaker.style.extensions.FileUtils.getAppInternalDirectory(applicationContext)
    }

    private fun showSavingProgress() {
        binding.progressCard.visibility = View.VISIBLE
    }

    /**
     * getInstance completes asynchronously; the listener runs on the main executor, so bindPreview
     * can touch views directly.
     */
    private fun startCamera() {
        val cameraProviderFuture: ListenableFuture<ProcessCameraProvider> =
            ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            try {
                val cameraProvider = cameraProviderFuture.get()
                bindPreview(cameraProvider)
            } catch (e: ExecutionException) {
                showCameraError(e)
            } catch (e: InterruptedException) {
                showCameraError(e)
            } catch (e: IllegalArgumentException) {
                // The lens is missing or the use cases cannot be bound together.
                showCameraError(e)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * No camera is bound: the progress card is hidden and the flip button enabled again, so the
     * other lens can be tried.
     */
    private fun showCameraError(e: Exception) {
        e.printStackTrace()
        binding.progressCard.visibility = View.GONE
        binding.captureFlipButton.isEnabled = true
        Toast.makeText(this, "Error to open camera!", Toast.LENGTH_SHORT).show()
    }

    /**
     * EasyPermissions calls this method again once every permission requested under this code has
     * been granted.
     */
    @AfterPermissionGranted(CameraActivityKt.REQUIRED_PERMISSIONS_CODE)
    private fun startCameraWithPermission() {
        if (allPermissionsGranted()) {

            // Removes the previous preview so the container holds only one; the new one goes in at
            // index 0, beneath the other children.
            if (mPreviewView != null) {
                binding.container.removeView(mPreviewView)
                mPreviewView?.removeAllViews()
                mPreviewView = null
            }

            mPreviewView = PreviewView(this)
            binding.container.addView(mPreviewView, 0)

            val size = com.privevel.postermaker.style.ex.getWindowSizeF(this)

            // Element 0 of the result becomes the preview width and element 1 its height.
            val ratio = com.privevel.postermaker.style.ex.fitToRatio(
                doubleArrayOf(300.0, 400.0),
                size.width.toDouble(),
                size.height.toDouble()
            )

            mPreviewView?.let {
                // The cast only holds while the container is a ConstraintLayout; constraining all
                // four sides to the container centres the preview.
                val params: ConstraintLayout.LayoutParams =
                    it.layoutParams as ConstraintLayout.LayoutParams
                params.width = ratio[0].toInt()
                params.height = ratio[1].toInt()
                params.startToStart = binding.container.id
                params.endToEnd = binding.container.id
                params.topToTop = binding.container.id
                params.bottomToBottom = binding.container.id
                it.layoutParams = params
            }

            startCamera()
        } else {
            // Asks again with the rationale string; the result comes back through
            // onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                EasyPermissions.requestPermissions(
                    this,
                    getString(com.privevel.camera.R.string.rationale_permission),
                    CameraActivityKt.REQUIRED_PERMISSIONS_CODE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_IMAGES,
                )
            } else {
                EasyPermissions.requestPermissions(
                    this,
                    getString(com.privevel.camera.R.string.rationale_permission),
                    CameraActivityKt.REQUIRED_PERMISSIONS_CODE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            }
        }

    }

    /**
     * The progress card stays visible until bindPreview succeeds or showCameraError hides it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        binding.progressCard.visibility = View.VISIBLE

        // Closing without a photo returns RESULT_CANCELED and no intent.
        binding.captureCloseButton.setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }

        // Content is drawn behind the system bars, so the insets listener below keeps the capture
        // button clear of them.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        ViewCompat.setOnApplyWindowInsetsListener(binding.container) { _, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

            // Apply the bottom inset as a margin to the capture button.
            val params: ConstraintLayout.LayoutParams =
                binding.captureButton.layoutParams as ConstraintLayout.LayoutParams
            params.apply {
                // The bottom inset plus 16dp in pixels; with a 48px inset and density 2.75 this
                // gives 48 + 44 = 92px.
                bottomMargin =
                    (insets.bottom + (16 * resources.displayMetrics.density)).toInt()
            }
            binding.captureButton.layoutParams = params

            // The insets are returned unconsumed, so other views still receive them.
            windowInsets
        }

        // Both buttons stay disabled during the rebind until bindPreview or showCameraError
        // enables them again.
        binding.captureFlipButton.setOnClickListener {
            try {
                binding.captureButton.isEnabled = false
                binding.captureFlipButton.isEnabled = false
                binding.progressCard.visibility = View.VISIBLE
                flipCamera()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        try {
            startCameraWithPermission()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * EasyPermissions turns the result into onPermissionsGranted or onPermissionsDenied and, when
     * all are granted, the annotated start method.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Only a permanent denial opens the settings dialog; otherwise the camera stays unstarted and
     * nothing else happens.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        Log.d("_TAG_", "onPermissionsDenied:" + requestCode + ":" + perms.size)

        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    /**
     * Only logs; the camera restarts through the AfterPermissionGranted method.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        Log.d("_TAG_", "onPermissionsGranted:" + requestCode + ":" + perms.size)
    }

    override fun onRationaleAccepted(requestCode: Int) {
        Log.d("_TAG_", "onRationaleAccepted:$requestCode")
    }

    override fun onRationaleDenied(requestCode: Int) {
        Log.d("_TAG_", "onRationaleDenied:$requestCode")
    }
}
