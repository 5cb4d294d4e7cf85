package com.privevel.postermaker;

import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.privevel.postermaker.style.extensions.EditorTool;
import com.evrolix.mystickers.ADrawView;

import app.common.BaseActivity;
import app.common.ImageFileUtils;
import e.h_2;

import java.io.File;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import pub.devrel.easypermissions.EasyPermissions;
import tasks.AsyncLoadTask;
import tasks.PanelTask;

public class MainActivity extends BaseActivity implements
		EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

	RelativeLayout overlayContainer;
	View activeToolView;
	private PanelTaskOne currentTask;
	private PanelTaskTwo colorPanelTask;
	private PanelTaskThree imageSaveTask;

	int canvasAvailableHeight;
	int screenWidth;
	/**
	 * The resize methods only read canvasWidth and canvasHeight, so repeated resizes never
	 * compound. previousWidth and heightRatio receive the width and height of the frame last laid
	 * out.
	 */
	double canvasWidth = 0.0, canvasHeight = 0.0, previousWidth = 1.0, heightRatio = 1.0;

	GPUImageView gpuImageView;
	ADrawView drawView;
	LinearLayout loadingLayout;

	private FrameLayout canvasFrame;
	FrameLayout.LayoutParams canvasParams, gpuParams, drawViewParams;
	String currentPath;

	/**
	 * currentTab is where selectSectionTool starts on a back press. When activeTool is NONE, back
	 * goes straight to saving the template.
	 */
	EditorTool currentTab = EditorTool.BACKGROUND, activeTool = EditorTool.NONE;

	/**
	 * Receives the editor result for images opened with forOutput false.
	 */
	ActivityResultLauncher pickLauncher =
			registerForActivityResult(
					new h_2(),
					result -> onPickResult(this, (ActivityResult) result)
			);

	private String outputPath = null;
	private String originalPath = null;

	/**
	 * Receives the editor result for images opened with forOutput true, after originalPath has
	 * been recorded.
	 */
	ActivityResultLauncher saveLauncher =
			registerForActivityResult(
					new h_2(),
					result -> onSaveResult(this, (ActivityResult) result)
			);

	// Copies a content Uri into a local file in the background, then opens it in the editor.
	class CopyUriTask extends AsyncLoadTask {
		@Override
		public Object doInBackground(Object[] params) {
			return loadFile((Uri[]) params);
		}

		@Override
		public void onPostExecute(Object result) {
			onFileLoaded((File) result);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			MainActivity.this.loadingLayout.setVisibility(View.VISIBLE);
		}

		/**
		 * Only the first Uri is read. A null array or a null first element yields null, which
		 * onFileLoaded treats as a failed copy.
		 */
		public File loadFile(Uri... uris) {
			if (uris != null && uris[0] != null) {
				return ImageFileUtils.copyToFile(MainActivity.this.getApplicationContext(), uris[0]);
			}
			return null;
		}

		/**
		 * The loading overlay from onPreExecute stays up only on success, where launchImageEditor
		 * shows it again. A cancelled task or a null file hides it.
		 */
		public void onFileLoaded(File file) {
			// Calls the base class directly, because the onPostExecute override delegates here and
			// calling it without super would loop.
			super.onPostExecute(file);
			if (!isCancelled()) {
				if (file != null) {
					MainActivity.this.editImageFile(file, true);
					return;
				}
				MainActivity.this.loadingLayout.setVisibility(View.GONE);
				return;
			}
			MainActivity.this.loadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Narrows the frame by offset and makes it taller by the same ratio, capped at
	 * canvasAvailableHeight. Both branches compute the same sizes. Example: 1000x800 with offset
	 * 200 gives scale 1.25, a 800x1000 frame and an 800x640 image. Mode 2 pins the image to the
	 * bottom, mode 1 to the top, and any other mode leaves it without margins.
	 */
	public void resizeCanvasVertically(int offset, int mode) {
		double width = canvasWidth;
		double height = canvasHeight;
		if (width > height) {
			double offsetValue = offset;
			double newWidth = width - offsetValue;
			// An offset of 0 gives scale 1 and leaves every size unchanged.
			double scale = width / newWidth;
			double newHeight = height * scale;
			int maxHeight = canvasAvailableHeight;
			if (newHeight > maxHeight) {
				newHeight = maxHeight;
			}
			double imageWidth = width - offsetValue;
			double imageHeight = height / scale;
			previousWidth = newWidth;
			heightRatio = newHeight;
			int frameWidth;
			int frameHeight;
			canvasParams = new FrameLayout.LayoutParams(frameWidth = (int) newWidth, frameHeight = (int) newHeight);
			drawViewParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
			FrameLayout.LayoutParams frame = canvasParams;
			// Centres the frame in the available area. The frame may overhang when its height was
			// capped.
			frame.leftMargin = (int) (screenWidth / 2.0F - newWidth / 2.0);
			frame.topMargin = (int) (canvasAvailableHeight / 2.0F - newHeight / 2.0);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) imageWidth, (int) imageHeight);
			gpuParams = params;
			if (mode == 2) {
				// Adding 0.5 before Math.round yields floor(gap) + 1, so a gap of 360 becomes 361
				// and a gap of 360.4 also becomes 361.
				params.topMargin = (int) Math.round(newHeight - imageHeight + 0.5);
				gpuParams.bottomMargin = 0;
			} else if (mode == 1) {
				params.topMargin = 0;
				params.bottomMargin = (int) Math.round(newHeight - imageHeight + 0.5);
			}
		} else {
			double offsetValue = offset;
			double newWidth = width - offsetValue;
			double scale = width / newWidth;
			double newHeight = height * scale;
			int maxHeight = canvasAvailableHeight;
			if (newHeight > maxHeight) {
				newHeight = maxHeight;
			}
			double imageWidth = width - offsetValue;
			double imageHeight = height / scale;
			previousWidth = newWidth;
			heightRatio = newHeight;
			int frameWidth;
			int frameHeight;
			canvasParams = new FrameLayout.LayoutParams(frameWidth = (int) newWidth, frameHeight = (int) newHeight);
			drawViewParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
			FrameLayout.LayoutParams frame = canvasParams;
			frame.leftMargin = (int) (screenWidth / 2.0F - newWidth / 2.0);
			frame.topMargin = (int) (canvasAvailableHeight / 2.0F - newHeight / 2.0);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) imageWidth, (int) imageHeight);
			gpuParams = params;
			if (mode == 2) {
				params.topMargin = (int) Math.round(newHeight - imageHeight + 0.5);
				gpuParams.bottomMargin = 0;
			} else if (mode == 1) {
				params.topMargin = 0;
				params.bottomMargin = (int) Math.round(newHeight - imageHeight + 0.5);
			}
		}
		canvasFrame.setLayoutParams(canvasParams);
		// The GPU view gets the base canvas size, while its layout params carry the reduced image
		// size.
		gpuImageView.setSize((int) canvasWidth, (int) canvasHeight);
		gpuImageView.setParam(gpuParams);
		drawView.setLayoutParams(drawViewParams);
	}

	public void launchImageEditor(File file, Uri uri, boolean forOutput) {
		if (forOutput) {
			originalPath = file.getAbsolutePath();
		}
		ImageFileUtils.startEditor(this, forOutput ? saveLauncher : pickLauncher, file.getAbsolutePath(), uri, false, currentPath, true);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Landscape keeps the width, drops the height by offset and scales the image by newHeight /
	 * height, centred with equal side margins. Example: 1000x800 with offset 200 gives a 1000x600
	 * frame, a 750x600 image and side margins of 126. Portrait widens the frame by offset, up to
	 * screenWidth, and lowers it by the same amount.
	 */
	public void resizeCanvasCentered(int offset) {
		double width = canvasWidth;
		double height = canvasHeight;
		if (width > height) {
			double newHeight = height - offset;
			double imageWidth = width / (height / newHeight);
			previousWidth = width;
			heightRatio = newHeight;
			int frameWidth;
			int frameHeight;
			canvasParams = new FrameLayout.LayoutParams(frameWidth = (int) width, frameHeight = (int) newHeight);
			drawViewParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
			FrameLayout.LayoutParams frame = canvasParams;
			// Integer division here drops the half pixel: an available height of 1081 centres on
			// 540.
			frame.topMargin = (int) (canvasAvailableHeight / 2 - newHeight / 2.0);
			frame.leftMargin = (int) (screenWidth / 2 - width / 2.0);
			gpuParams = new FrameLayout.LayoutParams((int) imageWidth, frameHeight);
			int sideMargin = (int) Math.round((width - imageWidth) / 2.0 + 0.5);
			FrameLayout.LayoutParams image = gpuParams;
			image.leftMargin = sideMargin;
			image.rightMargin = sideMargin;
		} else {
			double offsetValue = offset;
			double newWidth = width + offsetValue;
			int maxWidth = screenWidth;
			if (newWidth > maxWidth) {
				newWidth = maxWidth;
			}
			double newHeight = height - offsetValue;
			double imageWidth = width / (height / newHeight);
			previousWidth = newWidth;
			heightRatio = newHeight;
			int frameWidth;
			int frameHeight;
			canvasParams = new FrameLayout.LayoutParams(frameWidth = (int) newWidth, frameHeight = (int) newHeight);
			drawViewParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
			FrameLayout.LayoutParams frame = canvasParams;
			frame.topMargin = (int) (canvasAvailableHeight / 2.0F - newHeight / 2.0);
			frame.leftMargin = (int) (screenWidth / 2.0F - newWidth / 2.0);
			gpuParams = new FrameLayout.LayoutParams((int) imageWidth, frameHeight);
			// The margin is measured against the widened frame, so capping at screenWidth changes
			// it.
			int sideMargin = (int) Math.round((newWidth - imageWidth) / 2.0 + 0.5);
			FrameLayout.LayoutParams image = gpuParams;
			image.leftMargin = sideMargin;
			image.rightMargin = sideMargin;
		}
		canvasFrame.setLayoutParams(canvasParams);
		gpuImageView.setSize((int) canvasWidth, (int) canvasHeight);
		gpuImageView.setParam(gpuParams);
		drawView.setLayoutParams(drawViewParams);
		// Raises drawView within its parent so it is drawn over the views laid out before it.
		drawView.bringToFront();
	}

	public void editImageFile(File file, boolean forOutput) {
		launchImageEditor(file, Uri.fromFile(file), forOutput);
	}

	/**
	 * Uses the same frame and image sizes as resizeCanvasVertically. Mode 6 applies the margin on
	 * the left and right, mode 5 on the top and bottom, and any other mode applies none.
	 */
	public void resizeCanvasCenteredByMode(int offset, int mode) {
		double width = canvasWidth;
		double height = canvasHeight;
		if (width > height) {
			double offsetValue = offset;
			double newWidth = width - offsetValue;
			double scale = width / newWidth;
			double newHeight = height * scale;
			int maxHeight = canvasAvailableHeight;
			if (newHeight > maxHeight) {
				newHeight = maxHeight;
			}
			double imageWidth = width - offsetValue;
			double imageHeight = height / scale;
			previousWidth = newWidth;
			heightRatio = newHeight;
			int frameWidth;
			int frameHeight;
			canvasParams = new FrameLayout.LayoutParams(frameWidth = (int) newWidth, frameHeight = (int) newHeight);
			drawViewParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
			FrameLayout.LayoutParams frame = canvasParams;
			frame.leftMargin = (int) (screenWidth / 2.0F - newWidth / 2.0);
			double centerY = canvasAvailableHeight / 2.0F;
			double halfHeight = newHeight / 2.0;
			frame.topMargin = (int) (centerY - halfHeight);
			gpuParams = new FrameLayout.LayoutParams((int) imageWidth, (int) imageHeight);
			// The margin equals round((newHeight - imageHeight - 0.5) / 2). With 1000 and 640 that
			// is round(179.75) = 180. Mode 6 uses this height-based value too.
			int margin = (int) Math.round(halfHeight - (imageHeight + 0.5) / 2.0);
			if (mode == 6) {
				FrameLayout.LayoutParams image = gpuParams;
				image.leftMargin = margin;
				image.rightMargin = margin;
			} else if (mode == 5) {
				FrameLayout.LayoutParams image = gpuParams;
				image.topMargin = margin;
				image.bottomMargin = margin;
			}
		} else {
			double offsetValue = offset;
			double newWidth = width - offsetValue;
			double scale = width / newWidth;
			double newHeight = height * scale;
			int maxHeight = canvasAvailableHeight;
			if (newHeight > maxHeight) {
				newHeight = maxHeight;
			}
			double imageWidth = width - offsetValue;
			double imageHeight = height / scale;
			previousWidth = newWidth;
			heightRatio = newHeight;
			int frameWidth;
			int frameHeight;
			canvasParams = new FrameLayout.LayoutParams(frameWidth = (int) newWidth, frameHeight = (int) newHeight);
			drawViewParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
			FrameLayout.LayoutParams frame = canvasParams;
			frame.leftMargin = (int) (screenWidth / 2.0F - newWidth / 2.0);
			double centerY = canvasAvailableHeight / 2.0F;
			double halfHeight = newHeight / 2.0;
			frame.topMargin = (int) (centerY - halfHeight);
			gpuParams = new FrameLayout.LayoutParams((int) imageWidth, (int) imageHeight);
			int margin = (int) Math.round(halfHeight - (imageHeight + 0.5) / 2.0);
			if (mode == 6) {
				FrameLayout.LayoutParams image = gpuParams;
				image.leftMargin = margin;
				image.rightMargin = margin;
			} else if (mode == 5) {
				FrameLayout.LayoutParams image = gpuParams;
				image.topMargin = margin;
				image.bottomMargin = margin;
			}
		}
		canvasFrame.setLayoutParams(canvasParams);
		gpuImageView.setSize((int) canvasWidth, (int) canvasHeight);
		gpuImageView.setParam(gpuParams);
		drawView.setLayoutParams(drawViewParams);
		drawView.bringToFront();
	}

	/**
	 * Uses the same sizes as resizeCanvasCentered. Mode 3 pins the image to the right edge through
	 * leftMargin, and mode 4 pins it to the left.
	 */
	public void resizeCanvasHorizontally(int offset, int mode) {
		double width = canvasWidth;
		double height = canvasHeight;
		if (width > height) {
			double newHeight = height - offset;
			double imageWidth = width / (height / newHeight);
			previousWidth = width;
			heightRatio = newHeight;
			int frameWidth;
			int frameHeight;
			canvasParams = new FrameLayout.LayoutParams(frameWidth = (int) width, frameHeight = (int) newHeight);
			drawViewParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
			FrameLayout.LayoutParams frame = canvasParams;
			frame.topMargin = (int) (canvasAvailableHeight / 2.0F - newHeight / 2.0);
			frame.leftMargin = (int) (screenWidth / 2.0F - width / 2.0);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) imageWidth, frameHeight);
			gpuParams = params;
			if (mode == 3) {
				params.leftMargin = (int) Math.round(width - imageWidth + 0.5);
				gpuParams.rightMargin = 0;
			} else if (mode == 4) {
				params.leftMargin = 0;
				params.rightMargin = (int) Math.round(width - imageWidth + 0.5);
			}
		} else {
			double offsetValue = offset;
			double newWidth = width + offsetValue;
			int maxWidth = screenWidth;
			if (newWidth > maxWidth) {
				newWidth = maxWidth;
			}
			double newHeight = height - offsetValue;
			double imageWidth = width / (height / newHeight);
			previousWidth = newWidth;
			heightRatio = newHeight;
			int frameWidth;
			int frameHeight;
			canvasParams = new FrameLayout.LayoutParams(frameWidth = (int) newWidth, frameHeight = (int) newHeight);
			drawViewParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
			FrameLayout.LayoutParams frame = canvasParams;
			frame.topMargin = (int) (canvasAvailableHeight / 2.0F - newHeight / 2.0);
			frame.leftMargin = (int) (screenWidth / 2.0F - newWidth / 2.0);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) imageWidth, frameHeight);
			gpuParams = params;
			if (mode == 3) {
				params.leftMargin = (int) Math.round(newWidth - imageWidth + 0.5);
				gpuParams.rightMargin = 0;
			} else if (mode == 4) {
				params.leftMargin = 0;
				params.rightMargin = (int) Math.round(newWidth - imageWidth + 0.5);
			}
		}
		canvasFrame.setLayoutParams(canvasParams);
		gpuImageView.setSize((int) canvasWidth, (int) canvasHeight);
		gpuImageView.setParam(gpuParams);
		drawView.setLayoutParams(drawViewParams);
		drawView.bringToFront();
	}

	/**
	 * Mode 5 narrows the frame by offset and raises its height by offset, capped, with a
	 * full-width image centred vertically. Every other mode keeps the width, lowers the height by
	 * offset and centres a square image horizontally.
	 */
	public void shrinkCanvasCentered(int offset, int mode) {
		if (mode == 5) {
			double width = canvasWidth;
			double offsetValue = offset;
			double newWidth = width - offsetValue;
			double height = canvasHeight;
			// Width and height move in opposite directions: 1000x800 with offset 100 gives a
			// 900x900 frame.
			double newHeight = height + offsetValue;
			int maxHeight = canvasAvailableHeight;
			if (newHeight > maxHeight) {
				newHeight = maxHeight;
			}
			double imageHeight = height - offsetValue;
			previousWidth = newWidth;
			heightRatio = newHeight;
			int frameWidth;
			int frameHeight;
			canvasParams = new FrameLayout.LayoutParams(frameWidth = (int) newWidth, frameHeight = (int) newHeight);
			drawViewParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
			FrameLayout.LayoutParams frame = canvasParams;
			frame.leftMargin = (int) (screenWidth / 2.0F - newWidth / 2.0);
			double centerY = canvasAvailableHeight / 2.0F;
			double halfHeight = newHeight / 2.0;
			frame.topMargin = (int) (centerY - halfHeight);
			gpuParams = new FrameLayout.LayoutParams(frameWidth, (int) imageHeight);
			int margin = (int) Math.round(halfHeight - (imageHeight + 0.5) / 2.0);
			FrameLayout.LayoutParams image = gpuParams;
			image.topMargin = margin;
			image.bottomMargin = margin;
		} else {
			double width = canvasWidth;
			double height = canvasHeight;
			double offsetValue = offset;
			double newHeight = height - offsetValue;
			// imageWidth equals newHeight, so the image is a square of side height - offset.
			// Example: 1000x800 with offset 200 gives 600x600 and a left margin of round(500 -
			// 300.25) = 200.
			double imageWidth = height - offsetValue;
			previousWidth = width;
			heightRatio = newHeight;
			int frameWidth;
			int frameHeight;
			canvasParams = new FrameLayout.LayoutParams(frameWidth = (int) width, frameHeight = (int) newHeight);
			drawViewParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
			canvasParams.topMargin = (int) (canvasAvailableHeight / 2.0F - newHeight / 2.0);
			(gpuParams = new FrameLayout.LayoutParams((int) imageWidth, frameHeight)).leftMargin = (int) Math.round(width / 2.0 - (imageWidth + 0.5) / 2.0);
		}
		canvasFrame.setLayoutParams(canvasParams);
		gpuImageView.setSize((int) canvasWidth, (int) canvasHeight);
		gpuImageView.setParam(gpuParams);
		drawView.setLayoutParams(drawViewParams);
		drawView.bringToFront();
	}

	/**
	 * Sizes match the non-mode-5 branch of shrinkCanvasCentered, but mode 3 pins the square image
	 * right and mode 4 pins it left.
	 */
	public void shrinkCanvasHorizontally(int offset, int mode) {
		double width = canvasWidth;
		double height = canvasHeight;
		double offsetValue = offset;
		double newHeight = height - offsetValue;
		double imageWidth = height - offsetValue;
		previousWidth = width;
		heightRatio = newHeight;
		int frameWidth;
		int frameHeight;
		canvasParams = new FrameLayout.LayoutParams(frameWidth = (int) width, frameHeight = (int) newHeight);
		drawViewParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
		canvasParams.topMargin = (int) (canvasAvailableHeight / 2 - newHeight / 2.0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) imageWidth, frameHeight);
		gpuParams = params;
		if (mode == 3) {
			params.leftMargin = (int) Math.round(width - imageWidth + 0.5);
			gpuParams.rightMargin = 0;
		} else if (mode == 4) {
			params.leftMargin = 0;
			params.rightMargin = (int) Math.round(width - imageWidth + 0.5);
		}
		canvasFrame.setLayoutParams(canvasParams);
		gpuImageView.setSize((int) canvasWidth, (int) canvasHeight);
		gpuImageView.setParam(gpuParams);
		drawView.setLayoutParams(drawViewParams);
		drawView.bringToFront();
	}

	/**
	 * Sizes match mode 5 of shrinkCanvasCentered. Mode 2 pins the image to the bottom and mode 1
	 * to the top.
	 */
	public void shrinkCanvasVertically(int offset, int mode) {
		double width = canvasWidth;
		double offsetValue = offset;
		double newWidth = width - offsetValue;
		double height = canvasHeight;
		double newHeight = height + offsetValue;
		int maxHeight = canvasAvailableHeight;
		if (newHeight > maxHeight) {
			newHeight = maxHeight;
		}
		double imageHeight = height - offsetValue;
		previousWidth = newWidth;
		heightRatio = newHeight;
		int frameWidth;
		int frameHeight;
		canvasParams = new FrameLayout.LayoutParams(frameWidth = (int) newWidth, frameHeight = (int) newHeight);
		drawViewParams = new FrameLayout.LayoutParams(frameWidth, frameHeight);
		FrameLayout.LayoutParams frame = canvasParams;
		frame.leftMargin = (int) (screenWidth / 2.0F - newWidth / 2.0);
		frame.topMargin = (int) (canvasAvailableHeight / 2.0F - newHeight / 2.0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(frameWidth, (int) imageHeight);
		gpuParams = params;
		if (mode == 2) {
			params.topMargin = (int) Math.round(newHeight - imageHeight + 0.5);
			gpuParams.bottomMargin = 0;
		} else if (mode == 1) {
			params.topMargin = 0;
			params.bottomMargin = (int) Math.round(newHeight - imageHeight + 0.5);
		}
		canvasFrame.setLayoutParams(canvasParams);
		drawView.setLayoutParams(drawViewParams);
		gpuImageView.setSize((int) canvasWidth, (int) canvasHeight);
		gpuImageView.setParam(gpuParams);
	}

	void editOutputImage() {
		String path = outputPath;
		// A null outputPath does nothing.
		if (path != null) {
			// content Uris are copied to a file first
			if (path.startsWith("content")) {
				new CopyUriTask().execute(new Uri[]{Uri.parse(outputPath)});
				return;
			}
			editImageFile(new File(outputPath), true);
		}
	}

	// Clicks the close button of the open panel for the active tool; when none is open,
	// moves on to the next section if asked to.
	public boolean selectSectionTool(boolean fallThrough, EditorTool section) {
		// Sections are tried in the order TEXT, ARTWORK, STICKER, BACKGROUND, LAYOUT. BACKGROUND
		// passes false, so LAYOUT ends the chain. Returns true only when a close button was
		// clicked.
		if (section == EditorTool.TEXT) {
			switch (activeTool) {
				case FONT:
					{
						View view = overlayContainer.findViewById(2131296698);
						// activeToolView is overwritten even when the panel is absent, so it can
						// become null.
						activeToolView = view;
						if (view != null) {
							view.findViewById(2131296635).performClick();
							return true;
						}
						break;
					}
				case TEXT_COLOR:
					{
						View view = overlayContainer.findViewById(2131296693);
						activeToolView = view;
						if (view != null) {
							view.findViewById(2131296632).performClick();
							return true;
						}
						break;
					}
				case STROKE:
					{
						View view = overlayContainer.findViewById(2131296724);
						activeToolView = view;
						if (view != null) {
							view.findViewById(2131296641).performClick();
							return true;
						}
						break;
					}
				case PROPERTY:
					{
						View view = overlayContainer.findViewById(2131296722);
						activeToolView = view;
						if (view != null) {
							view.findViewById(2131296639).performClick();
							return true;
						}
						break;
					}
				case SHADOW_TEXT:
					{
						View view = overlayContainer.findViewById(2131296723);
						activeToolView = view;
						if (view != null) {
							view.findViewById(2131296640).performClick();
							return true;
						}
						break;
					}
				// Zoom and rotation share one panel, and the same holds for artwork and sticker
				// tools.
				case TEXT_ZOOM:
				case TEXT_ROTATION:
					{
						View view = overlayContainer.findViewById(2131296726);
						activeToolView = view;
						if (view != null) {
							view.findViewById(2131296626).performClick();
							return true;
						}
						break;
					}
				case TEXT_MOVE:
					{
						View view = overlayContainer.findViewById(2131296710);
						activeToolView = view;
						if (view != null) {
							view.findViewById(2131296624).performClick();
							return true;
						}
						break;
					}
				default:
					break;
			}
			if (fallThrough) {
				return selectSectionTool(true, EditorTool.ARTWORK);
			}
		} else if (section == EditorTool.ARTWORK) {
			switch (activeTool) {
				case ARTWORK_ZOOM:
				case STICKER_ZOOM:
				case ARTWORK_ROTATION:
				case STICKER_ROTATION:
					{
						View view = overlayContainer.findViewById(2131296726);
						activeToolView = view;
						if (view != null) {
							view.findViewById(2131296626).performClick();
							return true;
						}
						break;
					}
				case ARTWORK_COLOR:
				case STICKER_COLOR:
					{
						View view = overlayContainer.findViewById(2131296693);
						activeToolView = view;
						if (view != null) {
							view.findViewById(2131296632).performClick();
							return true;
						}
						break;
					}
				case ARTWORK_MOVE:
				case STICKER_MOVE:
					{
						View view = overlayContainer.findViewById(2131296710);
						activeToolView = view;
						if (view != null) {
							view.findViewById(2131296624).performClick();
							return true;
						}
						break;
					}
				default:
					break;
			}
			if (fallThrough) {
				return selectSectionTool(true, EditorTool.STICKER);
			}
		} else if (section == EditorTool.STICKER) {
			switch (activeTool) {
				case ARTWORK_ZOOM:
				case STICKER_ZOOM:
				case ARTWORK_ROTATION:
				case STICKER_ROTATION:
					{
						View view = overlayContainer.findViewById(2131296726);
						activeToolView = view;
						if (view != null) {
							view.findViewById(2131296626).performClick();
							return true;
						}
						break;
					}
				case ARTWORK_COLOR:
				case STICKER_COLOR:
					{
						View view = overlayContainer.findViewById(2131296693);
						activeToolView = view;
						if (view != null) {
							view.findViewById(2131296632).performClick();
							return true;
						}
						break;
					}
				case ARTWORK_MOVE:
				case STICKER_MOVE:
					{
						View view = overlayContainer.findViewById(2131296710);
						activeToolView = view;
						if (view != null) {
							view.findViewById(2131296624).performClick();
							return true;
						}
						break;
					}
				default:
					break;
			}
			if (fallThrough) {
				return selectSectionTool(true, EditorTool.BACKGROUND);
			}
		} else if (section == EditorTool.BACKGROUND) {
			switch (activeTool) {
				case FILTER:
					{
						View view = overlayContainer.findViewById(2131296696);
						activeToolView = view;
						if (view != null) {
							view.findViewById(2131296634).performClick();
							return true;
						}
						break;
					}
				case OVERLAY:
					{
						View view = overlayContainer.findViewById(2131296711);
						activeToolView = view;
						if (view != null) {
							view.findViewById(2131296637).performClick();
							return true;
						}
						break;
					}
				case BLUR:
					{
						View view = overlayContainer.findViewById(2131296695);
						activeToolView = view;
						if (view != null) {
							view.findViewById(2131296631).performClick();
							return true;
						}
						break;
					}
				case OVERLAY_TINT:
					{
						View view = overlayContainer.findViewById(2131296697);
						activeToolView = view;
						if (view != null) {
							// BLUR and OVERLAY_TINT click the same inner view id, as do
							// LAYOUT_COLOR and LAYOUT.
							view.findViewById(2131296631).performClick();
							return true;
						}
						break;
					}
				default:
					break;
			}
			if (fallThrough) {
				return selectSectionTool(false, EditorTool.LAYOUT);
			}
		} else if (section == EditorTool.LAYOUT) {
			switch (activeTool) {
				case LAYOUT_COLOR:
					{
						View view = overlayContainer.findViewById(2131296700);
						activeToolView = view;
						if (view != null) {
							view.findViewById(2131296636).performClick();
							return true;
						}
						break;
					}
				case LAYOUT:
					{
						View view = overlayContainer.findViewById(2131296701);
						activeToolView = view;
						if (view != null) {
							view.findViewById(2131296636).performClick();
							return true;
						}
						break;
					}
				default:
					break;
			}
		}
		return false;
	}

	@Override
	public void exitOnBackPressed() {
		// While the loading overlay is visible, back only cancels whichever panel tasks exist. It
		// never saves or closes a panel.
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			PanelTask firstTask = this.currentTask;
			if (firstTask != null) {
				firstTask.cancel();
			}
			PanelTask secondTask = this.colorPanelTask;
			if (secondTask != null) {
				secondTask.cancel();
			}
			PanelTask thirdTask = this.imageSaveTask;
			if (thirdTask != null) {
				thirdTask.cancel();
				return;
			}
		} else {
			// An open tool layout is hidden first, and that consumes the press.
			View view = overlayContainer.findViewById(2131296703);
			if (view != null) {
				hideToolLayout((ConstraintLayout) view);
				return;
			}
			// Short-circuit: when activeTool is NONE, selectSectionTool is not called. The
			// template is saved when no tool is active or no panel was closed.
			if (activeTool == EditorTool.NONE || !selectSectionTool(true, currentTab)) {
				saveTemplateTask();
				return;
			}
		}
	}
}
