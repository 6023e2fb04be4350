/*
 * Holds the one shared editing session: the loaded photo and its pixel buffer, a small preview
 * with a placed mask, the depth map, native stroke storage, and the blur, after-effect and sticker
 * settings. loadImage or loadFromBundle fills the image state, and createPreview must run before
 * runForegroundDetection, which writes a new depth map at the decoded image size. Rendering goes
 * through renderBlur to build a mask from a Mat, renderBlurWithCallback to blur the photo under
 * that mask, and then the vignette and after-effect steps. saveToBundle and loadFromBundle
 * round-trip the session in a version 2 layout, and the loader also imports version 1.
 */
package com.quamera.afterfocus.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Base64;

import com.quamera.afterfocus.cif.AfterFocusTool;
import com.quamera.afterfocus.cif.BlurCallback;
import com.quamera.afterfocus.cif.BlurDirection;
import com.quamera.afterfocus.cif.BlurType;
import com.quamera.afterfocus.cif.Effector;
import com.quamera.opencv.IntSize;
import com.quamera.opencv.Mat;
import com.quamera.opencv.OpenCV;
import com.quamera.stickit.cif.SelectorIF;
import com.quamera.stickit.cif.SelectorIF.Stroke;
import com.quamera.util.DeviceInfo;
import com.quamera.util.ImageInfo;
import com.quamera.util.ImageUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

import com.quamera.util.BundleJson;

public class AppData {
    /**
     * Set by the static block below. It is false when loading the native library threw
     * UnsatisfiedLinkError, and then any native call here throws that same error.
     */
    public static boolean libraryLoaded = false;
    static {
        try {
            System.loadLibrary("afterfocus");
            libraryLoaded = true;
        } catch (UnsatisfiedLinkError ex) {
            libraryLoaded = false;
        }
    }

    /**
     * Detector lifecycle: createDetectorNative returns a handle that detectGCNative uses and
     * deleteDetectorNative releases; runForegroundDetection shows the order.
     */
    native private long createDetectorNative(ByteBuffer image, ByteBuffer mask, int width, int height);
    native private void deleteDetectorNative(long ptr);
    native private void detectGCNative(long detectorPtr, int newPX, int newPY, long dstDepthMapPtr);

    /**
     * Chosen through blurSettings.effectId. renderBlurWithCallback maps each constant to the
     * BlurType of the same name, along with its own pair of extra parameters.
     */
    public static enum BlurEffectId {
        LensBlur,
        MotionBlur,
        ZoomBlur
    }

    /**
     * NoFading skips fadeBackground in renderBlur. ManualLeftToRight and ManualRightToLeft fade
     * horizontally, and every other constant fades vertically.
     */
    public static enum FadingType {
        NoFading,
        Bottom,
        Natural,
        ManualBottomToTop,
        ManualLeftToRight,
        ManualRightToLeft
    };

    /**
     * Created lazily by getInstance, which also calls reset so the settings objects and stroke
     * storage exist before first use.
     */
    private static AppData instance;
    public static AppData getInstance() {
        if(instance == null) {
            instance = new AppData();
            instance.reset();
        }
        return instance;
    }

    private String imagePath;
    /**
     * Target size handed to ImageUtil.readImageInfo in loadImage; it is restored from
     * "canvas_size", with 400 as the default.
     */
    private int canvasSize = 400; //default value
    public String label;

    // Original image
    private ImageInfo imageInfo;
    private int originalWidth;    // display width
    private int originalHeight;   // display height
    /**
     * originalBitmap and originalBuffer carry the same pixels at 4 bytes each, and reset recycles
     * one and frees the other.
     */
    private Bitmap originalBitmap;
    private ByteBuffer originalBuffer;
    private int imageWidth;  // decoded bitmap width
    private int imageHeight; // decoded bitmap height

    // Preview image
    private Bitmap previewBitmap;
    private Bitmap scaledMaskBitmap;
    private Matrix drawMatrix;
    /**
     * Handle to native stroke storage. It is 0 until the first reset, and each reset deletes the
     * old storage and creates a new one.
     */
    public long strokeStorage;
    public boolean smartMode;

    // Depth map
    private Mat depthMap;
    /**
     * Updated only in setDepthMap, from AfterFocusTool.isBinary.
     */
    private boolean depthMapIsBinary;

    // Selection mask
    private Mat selectionMask;
    /**
     * Set together by setSelection. While selectionMask is non-null, renderBlur merges both into
     * its image, so selectionBuffer must be non-null then as well.
     */
    private Mat selectionBuffer;

    // Segmentation model buffers
    public static final int SEGMENTATION_SIZE = 513;
    /**
     * Allocated on first request by their getters and kept for the life of the object.
     */
    private ByteBuffer segmentationInput;
    private ByteBuffer segmentationOutput;

    // Effect
    public BlurEffectSettings blurSettings;
    public AfterEffectSettings afterEffectSettings;
    public StickerSettings stickerSettings;

    /**
     * Private, so the only instance comes from getInstance.
     */
    private AppData() {
        ByteBuffer.allocate(0);
    }

    /**
     * Builds and returns a new mask Mat for image at maxx by maxy. The selection merge runs first
     * so adjustForeground sees the merged image, and the feather kernel scales with the image's
     * longest side.
     */
    public Mat renderBlur(final Mat image,
                           final int maxx, final int maxy,
                           final boolean blurBackground,
                           final boolean antialias) {
        if(selectionMask != null) {
            SelectorIF.Selector_mergeSelection(image.nativePtr, selectionMask.nativePtr, selectionBuffer.nativePtr);
        }

        // Example: a 3000x2000 image with a featherKernelSizeRatio of 0.01 gives longestSide 3000
        // and a kernel size of 30.
        int longestSide = (image.rows() > image.cols()) ? image.rows() : image.cols();
        Mat mask = AfterFocusTool.adjustForeground(image, new IntSize(maxx, maxy), blurBackground, antialias, (int) (longestSide * blurSettings.featherKernelSizeRatio));

        FadingType type = blurSettings.getFadingType();
        // The fade runs over the mask just built, between the settings' start and end values.
        if(type != FadingType.NoFading) {
            AfterFocusTool.fadeBackground(mask,
                    (type == FadingType.ManualLeftToRight || type == FadingType.ManualRightToLeft) ?
                            BlurDirection.Horizontal : BlurDirection.Vertical,
                    blurSettings.getFadingStart(),
                    blurSettings.getFadingEnd());
        }

        return mask;
    }

    /**
     * Blurs the photo under mask and returns the result Mat. With maximum_size, the photo is
     * decoded again from imagePath at maxx by maxy into a temporary buffer that is freed at the
     * end. Otherwise the decoded originalBuffer is wrapped at imageWidth by imageHeight and is not
     * freed, because it stays with this object until reset.
     */
    public Mat renderBlurWithCallback(final Mat mask,
                          final int maxx, final int maxy,
                          final boolean visible,
                          final boolean maximum_size,
                          final BlurCallback callback)
    {
        Mat image;

        float kernel_ratio_blur = blurSettings.blurKernelSizeRatio;

        ByteBuffer temp_allocated_buffer;

        if(maximum_size) {
            int sampledWidth = maxx;
            int sampledHeight = maxy;

            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            // Below 24 MB the photo decodes as RGB_565 at the full requested size and is widened
            // to 4 bytes per pixel further down. From 24 to 31 MB, a side of 1600 or more cuts
            // both sides to two thirds. Example: 2400x1800 decodes at 1600x1200 and is scaled back
            // to 2400x1800 after the copy.
            if (DeviceInfo.maxMemoryMb < 24) {
                config = Bitmap.Config.RGB_565;
            } else if (DeviceInfo.maxMemoryMb < 32) {
                // decode at a reduced size on low-memory devices
                if(maxx >= 1600 || maxy >= 1600) {
                    sampledWidth = maxx * 2 / 3;
                    sampledHeight = maxy * 2 / 3;
                }
            }

            Bitmap bitmap = ImageUtil.decodeSampled(imagePath, imageInfo, sampledWidth, sampledHeight, config, true, false);
            // A null decode stops the render with an exception instead of blurring a missing
            // image.
            if(bitmap == null) throw new IllegalArgumentException(
                    String.format("readBitmap(%s) returns null", imagePath));

            // The destination always holds 4 bytes per pixel at the sampled size, whichever config
            // was decoded.
            ByteBuffer buffer = ImageUtil.alloc(sampledWidth * sampledHeight * 4);

            // RGB_565 copies out at 2 bytes per pixel, so the input stride is sampledWidth*2 and
            // the output stride is sampledWidth*4.
            if(config == Bitmap.Config.RGB_565) {
                ByteBuffer sampledBuffer = ImageUtil.alloc(sampledWidth * sampledHeight * 2);
                bitmap.copyPixelsToBuffer(sampledBuffer);
                ImageUtil.to8888From565(sampledBuffer, buffer,
                        maxx, maxy,
                        sampledWidth * 2, sampledWidth * 4);
                ImageUtil.free(sampledBuffer);
            } else {
                bitmap.copyPixelsToBuffer(buffer);
            }
            // The pixels now live in buffer, so the bitmap is no longer needed and is recycled
            // here.
            bitmap.recycle();

            // Only the two-thirds path lands here. resize writes into temp_allocated_buffer, both
            // wrapper Mats are released, and the sampled buffer is freed.
            if(sampledWidth != maxx || sampledHeight != maxy) {
                // scale the sampled image up to the requested size
                temp_allocated_buffer = ImageUtil.alloc(maxx * maxy * 4);
                Mat src = new Mat(sampledHeight, sampledWidth, 24, buffer);
                Mat dst = new Mat(maxy, maxx, 24, temp_allocated_buffer);
                OpenCV.resize(src.nativePtr, dst.nativePtr, maxx, maxy, 0, 0, 2);
                src.release();
                dst.release();

                ImageUtil.free(buffer);
            } else {
                temp_allocated_buffer = buffer;
            }
            // This Mat wraps temp_allocated_buffer; the Mat is released after the blur, and only
            // then is the buffer freed.
            image = new Mat(maxy, maxx, 24, temp_allocated_buffer);
        } else {
            image = new Mat(imageHeight, imageWidth, 24, originalBuffer);
            temp_allocated_buffer = null;
        }

        BlurType blurType;
        int param1 = 0, param2 = 0;
        // Each blur kind takes two extra ints: aperture sides and highlight threshold for lens
        // blur, direction and threshold for motion blur, and the centre in pixels for zoom blur.
        // Example: maxx 2000 with blurCenterXRatio 0.5 gives param1 1000.
        switch(blurSettings.effectId) {
            case LensBlur:
                blurType = BlurType.LensBlur;
                param1 = blurSettings.apertureNumSides;
                param2 = blurSettings.hilightThreshold;
                break;
            case MotionBlur:
                blurType = BlurType.MotionBlur;
                param1 = blurSettings.motionBlurDirection;
                param2 = blurSettings.hilightThreshold;
                break;
            case ZoomBlur:
                blurType = BlurType.ZoomBlur;
                param1 = (int)(maxx * blurSettings.blurCenterXRatio);
                param2 = (int)(maxy * blurSettings.blurCenterYRatio);
                break;
            default:
                throw new RuntimeException();
        }

        // The kernel scales with the requested width, so maxx 2000 at a ratio of 0.02 gives 40.
        int kernel_size = (int)(maxx * kernel_ratio_blur);
        Mat output = AfterFocusTool.blur(image, mask, blurType, kernel_size, blurSettings.sharpenStrength, param1, param2, visible, callback);
        // image is released before its backing buffer is freed below.
        image.release();

        if(temp_allocated_buffer != null) {
            ImageUtil.free(temp_allocated_buffer);
        }

        return output;
    }

    // Preparation methods

    public boolean loadImage(final String image_path) {
        // Clears the previous photo's bitmaps, buffers, depth map, settings and strokes first, so
        // a load always starts a fresh session.
        reset();

        // persistent and temp info
        this.imagePath = image_path;

        Point optimal_size_could_be_larger = new Point();
        // readImageInfo fills the Point with a decode size that can exceed the display size it
        // also reports. A null result ends the load with false, after the session has already been
        // reset.
        imageInfo = ImageUtil.readImageInfo(imagePath, this.canvasSize, optimal_size_could_be_larger);
        if(imageInfo == null) return false;

        Point actual_size_to_display = new Point(imageInfo.displayWidth, imageInfo.displayHeight);

        originalBitmap = ImageUtil.decodeSampled(
                imagePath, imageInfo,
                optimal_size_could_be_larger.x, optimal_size_could_be_larger.y,
                Bitmap.Config.ARGB_8888, true, false);

        // Display sizes come from imageInfo and can differ from the decoded bitmap's sizes kept in
        // imageWidth and imageHeight; Mats of the photo use the decoded sizes.
        originalWidth = actual_size_to_display.x;
        originalHeight = actual_size_to_display.y;
        imageWidth = originalBitmap.getWidth();
        imageHeight = originalBitmap.getHeight();
        // Copy of the decoded pixels at 4 bytes each, which renderBlurWithCallback wraps without
        // decoding again; reset frees it.
        originalBuffer = ImageUtil.alloc(imageWidth * imageHeight * 4);
        originalBitmap.copyPixelsToBuffer(originalBuffer);

        return true;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    /**
     * Needs loadImage first. Makes a preview 250 pixels wide that keeps the display aspect ratio
     * through integer division, so 4000x3000 gives 250x187. The mask file is decoded at that same
     * size so runForegroundDetection can pair their pixels.
     */
    public void createPreview(final String mask_path) {
        final int PREVIEW_SIZE = 250;
        previewBitmap = Bitmap.createScaledBitmap(originalBitmap,
                PREVIEW_SIZE,
                PREVIEW_SIZE * originalHeight / originalWidth,
                true);

        Point optimal_size_could_be_larger = new Point();
        ImageInfo image_info = ImageUtil.readImageInfo(mask_path, PREVIEW_SIZE, optimal_size_could_be_larger);
        scaledMaskBitmap = ImageUtil.decodeSampled(
                mask_path, image_info,
                PREVIEW_SIZE,
                PREVIEW_SIZE * originalHeight / originalWidth,
                Bitmap.Config.ARGB_8888, true, false);
        // A new Matrix is identity, so until it is changed the mask is drawn at its own position.
        drawMatrix = new android.graphics.Matrix();
    }

    /**
     * Takes ownership of the given Mat and releases any previous one. The new Mat is in turn
     * released by reset or by the next replacement.
     */
    public void setDepthMap(Mat depthMap) {
        if(this.depthMap != null) {
            this.depthMap.release();
        }
        this.depthMap = depthMap;
        // antialias follows whether the new map is binary.
        depthMapIsBinary = AfterFocusTool.isBinary(depthMap);
        blurSettings.antialias = depthMapIsBinary;
    }

    public void setSelection(Mat selectionMask, Mat selectionBuffer) {
        this.selectionMask = selectionMask;
        this.selectionBuffer = selectionBuffer;
    }

    /**
     * Releases every held bitmap, buffer and depth map, and resets each field to null so a
     * repeated call does nothing twice. It then makes fresh settings objects and a new stroke
     * storage.
     */
    public void reset() {
        // bitmap extracted from input image
        if(originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if(originalBuffer != null) {
            ImageUtil.free(originalBuffer);
            originalBuffer = null;
        }

        if(previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }

        if(scaledMaskBitmap != null) {
            scaledMaskBitmap.recycle();
            scaledMaskBitmap = null;
        }

        if(depthMap != null) {
            depthMap.release();
            depthMap = null;
        }

        smartMode = false;

        blurSettings = new BlurEffectSettings();
        afterEffectSettings = new AfterEffectSettings();
        stickerSettings = new StickerSettings();

        // strokeStorage is 0 only before the first reset, so the first call just creates one.
        if(strokeStorage != 0) {
            SelectorIF.StrokeStorage_delete(strokeStorage);
        }
        strokeStorage = SelectorIF.StrokeStorage_create();
    }

    public void setCanvasSize(int canvasSize) {
        this.canvasSize = canvasSize;
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    /**
     * Needs createPreview first, which sets scaledMaskBitmap, previewBitmap and drawMatrix. The
     * mask is drawn through drawMatrix onto a blank bitmap of its own size, and both pixel sets
     * then go to a native detector along with newPX and newPY.
     */
    public void runForegroundDetection(int newPX, int newPY) {
        Bitmap placedMaskBitmap = Bitmap.createBitmap(scaledMaskBitmap.getWidth(), scaledMaskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(placedMaskBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Parts of the mask that the matrix moves off the bitmap are dropped, and uncovered areas
        // stay transparent.
        canvas.drawBitmap(scaledMaskBitmap, drawMatrix, paint);

        // previewBitmap
        ByteBuffer image = ImageUtil.alloc(previewBitmap.getWidth() * previewBitmap.getHeight() * 4);
        previewBitmap.copyPixelsToBuffer(image);

        // placedMaskBitmap
        ByteBuffer mask = ImageUtil.alloc(previewBitmap.getWidth() * previewBitmap.getHeight() * 4);
        // The buffer is sized from the preview, which matches placedMaskBitmap only while the
        // mask decodes to the preview size.
        placedMaskBitmap.copyPixelsToBuffer(mask);

        // Width and height are taken from the preview, so the image and mask buffers are both read
        // at preview size.
        long detectorPtr = createDetectorNative(image, mask, previewBitmap.getWidth(), previewBitmap.getHeight());

        // The depth map is replaced by a new one at the decoded image size, not the preview size,
        // for the detector to write into.
        if(depthMap != null) {
            depthMap.release();
        }
        depthMap = new Mat(imageHeight, imageWidth, 0);

        detectGCNative(detectorPtr, newPX, newPY, depthMap.nativePtr);

        // The detector is deleted only after the depth map has been written, and the two pixel
        // buffers are freed last.
        deleteDetectorNative(detectorPtr);

        ImageUtil.free(image);
        ImageUtil.free(mask);
    }

    public Matrix getDrawMatrix() {
        return drawMatrix;
    }

    /**
     * Runs only for a strength above 0, so the default 0 leaves source alone.
     */
    public void applyVignetteEffect(Mat source) {
        if(stickerSettings.vignetteStrength > 0) {
            Effector.applyVignette(source, stickerSettings.vignetteStrength);
        }
    }

    public void applyAfterEffects(final Mat source, final Mat mask, final boolean enable_callback) {
        if(stickerSettings.stickerSizeRatio > 0) {
            // step is the longest side divided by 50, truncated, and the sticker size is step
            // times the ratio over 100. Example: 3000x2000 gives step 60, and a ratio of 50 gives
            // 30. A 200-pixel image gives step 4, and a ratio of 20 gives 80/100 = 0, so the
            // sticker is skipped.
            int step = (int)(((source.rows() > source.cols()) ? source.rows() : source.cols()) / 50.f);
            int sticker_size = step * stickerSettings.stickerSizeRatio / 100;
            if(sticker_size > 0)
                Effector.applySticker(source, mask, sticker_size);
        }

        // The dual filter always runs. Brightness and contrast are stored as percentages and
        // passed as factors, so 120 becomes 1.2, and filter ids go by their toString names.
        Effector.applyDualFilter(source, mask,
                afterEffectSettings.fgBrightness / 100.f,
                afterEffectSettings.fgContrast / 100.f,
                afterEffectSettings.effectId.toString(),
                afterEffectSettings.effectStrength,
                afterEffectSettings.bgBrightness / 100.f,
                afterEffectSettings.bgContrast / 100.f,
                afterEffectSettings.bgEffectId.toString(),
                afterEffectSettings.bgEffectStrength,
                enable_callback);
    }

    // Persistent methods

    public boolean loadFromBundle(final Bundle bundle)
    {
        boolean isSuccess = true;

        // A missing "version" key reads as 1, and any value other than 2 takes the old-format
        // branch.
        int version = bundle.getInt("version", 1); // 1(old version) by default
        if(version == 2) {
            // current format
            canvasSize = bundle.getInt("canvas_size", 400);

            // loadImage resets the session, so strokes and settings are read only after it; if it
            // fails, nothing else is restored.
            if (loadImage(bundle.getString("org_img_path")) == false) {
                isSuccess = false;
            } else {
                smartMode = bundle.getBoolean("is_smart_mode");
                // Strokes exist only for smart-mode saves, matching what saveToBundle writes.
                if (smartMode) {
                    SelectorIF.StrokeContainer strokes = new SelectorIF.StrokeContainer();
                    strokes.load(bundle);

                    // assign points
                    SelectorIF.StrokeStorage_set(strokeStorage, strokes.strokes);
                }

                // Built at the decoded size to receive the saved bytes. It replaces the current
                // depth map even when there is no "m_depthMap" key, as with smart-mode saves, and
                // then no bytes are written into it.
                Mat depthMap = new Mat(originalBitmap.getHeight(), originalBitmap.getWidth(), 0);
                try {
                    String depthMapText = bundle.getString("m_depthMap");
                    if (depthMapText != null) {
                        // The text is Base64 over a gzip stream, the reverse of saveToBundle.
                        byte[] depthMapBinary = Base64.decode(depthMapText, Base64.DEFAULT);

                        // decompress
                        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(depthMapBinary);
                        GZIPInputStream gzipInputStream = new GZIPInputStream(new BufferedInputStream(byteArrayInputStream));

                        // Bytes go in at the buffer's current position through relative put. More
                        // data than the Mat holds makes put throw, which fails the load.
                        ByteBuffer depthMapData = depthMap.getData();

                        byte[] temp_byte = new byte[1024 * 10];
                        for (; ; ) {
                            int readAmount = gzipInputStream.read(temp_byte);
                            // Reading stops at the end of the stream or once available() reports
                            // 0. An exception makes the load fail; loading continues with the
                            // settings.
                            if (readAmount < 0)
                                break;
                            depthMapData.put(temp_byte, 0, readAmount);
                            if (gzipInputStream.available() == 0)
                                break;
                        }
                        gzipInputStream.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    isSuccess = false;
                }

                // override depth map
                if(this.depthMap != null) {
                    this.depthMap.release();
                }
                this.depthMap = depthMap;

                blurSettings.loadState(bundle);
                afterEffectSettings.loadState(bundle);
                // Reads the three sticker keys that saveToBundle writes.
                stickerSettings.readFromBundle(bundle);
            }
        } else {
            // version 1 for compatibility (old format)

            canvasSize = bundle.getInt("canvas_size", 400);
            String org_img_path = bundle.getString("org_img_path");

            if(loadImage(org_img_path) == false) {
                isSuccess = false;
            } else {
                // retrieve stroke data in old format and import to new format
                Bundle cut_data = bundle.getBundle("cut_data");

                // point group ... stroke
                PointGroupSet pointGroupSet = new PointGroupSet();
                // The old format keeps strokes under "cut_data" as an array of Bundles, each with
                // flat "pts", a "color" and a "brush_size".
                Parcelable[] groups = cut_data.getParcelableArray("strokes");
                pointGroupSet.groups = new ArrayList<PointGroup>();
                for (Parcelable _group : groups) {
                    Bundle group = (Bundle)_group;

                    PointGroup pointGroup = new PointGroup();
                    pointGroup.points = new ArrayList<Point>();

                    int pts[] = group.getIntArray("pts");
                    // pts holds x,y pairs side by side, so {10, 20, 30, 40} becomes (10,20) and
                    // (30,40).
                    for(int i=0;i<pts.length;i+=2) {
                        pointGroup.points.add(new Point(pts[i], pts[i+1]));
                    }

                    pointGroup.color = group.getInt("color");
                    pointGroup.brushSize = group.getFloat("brush_size");
                    pointGroupSet.groups.add(pointGroup);
                }

                // smart edit?
                String cut_method = cut_data.getString("cut_method");
                // Only the exact text "SmartEdit" turns smart mode on.
                if(cut_method.equals("SmartEdit")) {
                    smartMode = true;
                } else {
                    smartMode = false;
                }

                // assign them to stroke storage
                SelectorIF.StrokeContainer strokes = new SelectorIF.StrokeContainer();
                // One stroke per group, copied in order into a fixed-size array.
                strokes.strokes = new Stroke[pointGroupSet.groups.size()];
                int group_i = 0;
                for(PointGroup pg : pointGroupSet.groups) {
                    Stroke stroke = new Stroke();
                    stroke.pts = new Point[pg.points.size()];

                    int point_i = 0;
                    for(Point pt : pg.points) {
                        // Points of non-smart strokes are halved by integer division, so (101, 51)
                        // becomes (50, 25); smart-mode points keep their coordinates. The Point
                        // objects are changed in place.
                        if(!smartMode) {
                            pt.x /= 2;
                            pt.y /= 2;
                        }
                        stroke.pts[point_i++] = pt;
                    }

                    stroke.brush_color = pg.color;
                    // The brush size is truncated, so 12.7 becomes 12, and every imported stroke
                    // gets mode 0.
                    stroke.brush_size = (int)pg.brushSize;
                    stroke.mode = 0;

                    strokes.strokes[group_i++] = stroke;
                }

                SelectorIF.StrokeStorage_set(strokeStorage, strokes.strokes);

                // No depth map is restored in this branch, and the reset inside loadImage left
                // depthMap null.
                blurSettings.loadState(bundle);
                afterEffectSettings.loadState(bundle);
                stickerSettings.readFromBundle(bundle);
            }
        }

        // Returns false when the image did not load or the depth map could not be decoded; in the
        // second case the rest is still restored.
        return isSuccess;
    }

    /**
     * Writes the same bundle as JSON text, so a saved project is a text file. target_path also
     * decides where saveToBundle puts the image, and any exception during the write returns false.
     */
    public boolean saveToFile(final String target_path) {
        Bundle bundle = new Bundle();
        saveToBundle(bundle, target_path);
        // write to file
        JSONObject object = BundleJson.toJson(bundle);
        try {
            String string = object.toString();
            File file = new File(target_path);
            FileWriter writer = new FileWriter(file);
            BufferedWriter buf = new BufferedWriter(writer);
            buf.write(string);
            buf.close();
        } catch (Exception io_ex) {
            return false;
        }

        return true;
    }

    /**
     * Writes the version 2 layout that loadFromBundle reads. With a target_path, the image first
     * moves next to that project file; null keeps it where it is.
     */
    public void saveToBundle(final Bundle bundle, final String target_path) {
        if(target_path != null) {
            File target_file = new File(target_path);
            String folder = target_file.getParent();
            String file_title = target_file.getName();
            // The extension is cut at the last dot, so "trip.afp" gives "trip.img". A name with no
            // dot, or with only a leading dot, gives an empty title and the image name ".img".
            int dot_pos = file_title.lastIndexOf('.');
            if(dot_pos > 0) {
                file_title = file_title.substring(0, dot_pos);
            } else {
                file_title = "";
            }
            String image_name = file_title + ".img";
            File image_file = new File(folder, image_name);
            File original_image_file = new File(imagePath);
            // The imported photo is renamed into the project folder. A photo that already belongs
            // to a saved project (an .img) is copied instead, so that project keeps it; an overwrite
            // names the same file, which the copy leaves as it is. If the rename or copy fails, the
            // old path is what gets saved.
            try {
                if(imagePath.endsWith(".img")) {
                    Files.copy(original_image_file.toPath(), image_file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    imagePath = image_file.getAbsolutePath();
                } else if(original_image_file.renameTo(image_file)) {
                    imagePath = image_file.getAbsolutePath();
                }
            } catch(IOException e) {}
        }

        // Always version 2, the value loadFromBundle checks first.
        bundle.putInt("version", 2);

        // write canvas_size
        bundle.putInt("canvas_size", canvasSize);

        // write image file path
        bundle.putString("org_img_path", imagePath);

        // write smart mode flag
        bundle.putBoolean("is_smart_mode", smartMode);

        // write stroke data
        if(smartMode) {
            // Only one of the two is written: strokes in smart mode, and the compressed depth map
            // otherwise.
            SelectorIF.StrokeContainer strokes = new SelectorIF.StrokeContainer();
            strokes.strokes = SelectorIF.StrokeStorage_get(strokeStorage);
            strokes.save(bundle);
        } else {
            // write depth map
            try {
                if (depthMap != null) {

                    ByteBuffer depthMapData = depthMap.getData();

                    // compress
                    int depth_data_size = depthMapData.capacity();
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    GZIPOutputStream gzipOutputStream = new GZIPOutputStream(new BufferedOutputStream(os));
                    int total_written = 0;
                    byte[] temp = new byte[1024 * 10];

                    // Compresses capacity() bytes in 10 KB chunks read from the buffer's current
                    // position, so 25000 bytes go out as 10240, 10240 and 4520. The do-while runs
                    // once even on an empty buffer and then writes 0 bytes.
                    do {
                        int request = depth_data_size - total_written;
                        if(request > temp.length) {
                            request = temp.length;
                        }

                        depthMapData.get(temp, 0, request);
                        gzipOutputStream.write(temp, 0, request);

                        total_written += request;
                    } while(total_written < depth_data_size);

                    gzipOutputStream.close();

                    byte[] depthMapBinary = os.toByteArray();
                    // Base64 of the gzip bytes, which the loader decodes in the reverse order.
                    bundle.putString("m_depthMap", Base64.encodeToString(depthMapBinary, Base64.DEFAULT));
                }
            } catch (Exception ex) {
                // A failure leaves "m_depthMap" out of the bundle while the remaining keys are
                // still written.
                ex.printStackTrace();
            }
        }

        // write effect data
        blurSettings.saveState(bundle);

        // write after-effect settings
        bundle.putString("after_effect.effect_id", afterEffectSettings.effectId.toString());
        bundle.putInt("after_effect.effect_strength", afterEffectSettings.effectStrength);
        bundle.putString("after_effect.bg_effect_id", afterEffectSettings.bgEffectId.toString());
        bundle.putInt("after_effect.bg_effect_strength", afterEffectSettings.bgEffectStrength);
        bundle.putInt("after_effect.fg_brightness", afterEffectSettings.fgBrightness);
        bundle.putInt("after_effect.bg_brightness", afterEffectSettings.bgBrightness);
        bundle.putInt("after_effect.fg_contrast", afterEffectSettings.fgContrast);
        bundle.putInt("after_effect.bg_contrast", afterEffectSettings.bgContrast);

        // write sticker & vignette settings
        bundle.putInt("vignette_strength", stickerSettings.vignetteStrength);
        // These three keys match StickerSettings.readFromBundle.
        bundle.putInt("sticker_size_ratio", stickerSettings.stickerSizeRatio);
        bundle.putBoolean("color_mask", stickerSettings.colorMask);
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public String getImagePath() {
        return imagePath;
    }

    public Mat getDepthMap() {
        return depthMap;
    }

    public boolean isDepthMapBinary() {
        return depthMapIsBinary;
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public Bitmap getScaledMaskBitmap() {
        return scaledMaskBitmap;
    }

    /**
     * Returns the buffer itself, which reset frees, so it is only valid until the next load.
     */
    public ByteBuffer getOriginalBuffer() {
        return originalBuffer;
    }

    /**
     * The photo scaled to width x height, 4 bytes per pixel.
     */
    public ByteBuffer getResizedImageBuffer(int width, int height) {
        // Makes a new buffer on every call, filled from originalBitmap with filtering; elsewhere
        // in this class, buffers from ImageUtil.alloc are released with ImageUtil.free.
        Bitmap resized = Bitmap.createScaledBitmap(originalBitmap, width, height, true);
        ByteBuffer buffer = ImageUtil.alloc(width * height * 4);
        resized.copyPixelsToBuffer(buffer);
        return buffer;
    }

    /**
     * Work buffers of the segmentation model, made once: its input, the photo at
     * SEGMENTATION_SIZE squared with 4 bytes per pixel, and its output mask, 1 byte per pixel.
     */
    public ByteBuffer getSegmentationInput() {
        // 513 x 513 x 4 = 1,052,676 bytes, allocated on the first call and reused afterwards;
        // reset does not free it.
        if(segmentationInput == null) {
            segmentationInput = ImageUtil.alloc(SEGMENTATION_SIZE * SEGMENTATION_SIZE * 4);
        }
        return segmentationInput;
    }

    public ByteBuffer getSegmentationOutput() {
        if(segmentationOutput == null) {
            // 513 x 513 = 263,169 bytes, one per pixel of the output mask.
            segmentationOutput = ImageUtil.alloc(SEGMENTATION_SIZE * SEGMENTATION_SIZE);
        }
        return segmentationOutput;
    }
}
