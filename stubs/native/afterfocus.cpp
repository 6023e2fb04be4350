// Stand-in for the app's native library "afterfocus", written on OpenCV (core, imgproc).
// This file: com.quamera.opencv (Mat, OpenCV), AppData's foreground detector and
// cif.AfterFocusTool (mask preparation, fading, blur, transparency crop).
#include "afterfocus.h"

using cv::Point;
using cv::Size;

// Lens kernel of odd size n: aperture 0 circle, 3..999 polygon with that many sides, 1000 heart,
// 1001 star.
static Mat apertureKernel(int n, int aperture) {
    Mat k = Mat::zeros(n, n, CV_8U);
    int r = n / 2;
    std::vector<Point> p;
    if (aperture == 1000) {
        for (int i = 0; i < 64; i++) {
            double t = i * CV_PI / 32, s = std::sin(t);
            double y = 13 * std::cos(t) - 5 * std::cos(2 * t) - 2 * std::cos(3 * t) - std::cos(4 * t);
            p.emplace_back(r + cvRound(r * 16 * s * s * s / 16.5), r - cvRound(r * (y + 2.5) / 16.5));
        }
    } else {
        int corners = aperture == 1001 ? 10 : aperture >= 3 && aperture < 1000 ? aperture : 0;
        for (int i = 0; i < corners; i++) {
            double t = -CV_PI / 2 + 2 * CV_PI * i / corners, rad = aperture == 1001 && i % 2 ? 0.4 * r : r;
            p.emplace_back(r + cvRound(rad * std::cos(t)), r + cvRound(rad * std::sin(t)));
        }
    }
    if (p.empty()) cv::circle(k, Point(r, r), r, 255, cv::FILLED, cv::LINE_AA);
    else cv::fillPoly(k, std::vector<std::vector<Point>>{p}, 255, cv::LINE_AA);
    return k;
}

// Motion kernel of odd size n: a line through the centre, `degrees` counter-clockwise from the
// x axis.
static Mat motionKernel(int n, int degrees) {
    Mat k = Mat::zeros(n, n, CV_8U);
    double t = degrees * CV_PI / 180, r = n / 2;
    cv::Point2d c(r, r), d(r * std::cos(t), -r * std::sin(t));
    cv::line(k, c - d, c + d, 255, 1, cv::LINE_AA);
    return k;
}

// Radial blur around c: the mean of up to 16 copies scaled from 1 up to
// 1 + k / (half the shorter side).
static void zoomBlur(Mat& f, int k, cv::Point2f c) {
    int steps = std::min(k, 16);
    double top = k / (0.5 * std::min(f.cols, f.rows));
    Mat sum = Mat::zeros(f.size(), f.type()), scaled;
    for (int i = 0; i < steps; i++) {
        cv::warpAffine(f, scaled, cv::getRotationMatrix2D(c, 0, 1 + top * i / (steps - 1)), f.size(), cv::INTER_LINEAR, cv::BORDER_REFLECT);
        sum += scaled;
    }
    f = sum / steps;
}

// Copies of the preview image and of the drawn mask (white = subject), both RGBA.
struct Detector { Mat image, mask; };

extern "C" {

// ---- com.quamera.opencv.Mat ----

// rows or cols 0: an empty Mat; no buffer: zeroed memory; a buffer: a header over its memory.
JNIEXPORT jlong JNICALL Java_com_quamera_opencv_Mat_nAlloc(JNIEnv* env, jclass, jint rows, jint cols, jint type, jobject buf) {
    return guard(env, [&]() -> jlong {
        if (rows <= 0 || cols <= 0) return own(Mat());
        return own(buf ? wrap(env, buf, rows, cols, type) : Mat(Mat::zeros(rows, cols, type)));
    });
}

JNIEXPORT jlong JNICALL Java_com_quamera_opencv_Mat_nRoi(JNIEnv* env, jclass, jlong p, jint x, jint y, jint w, jint h) {
    return guard(env, [&] { return own(M(p)(cv::Rect(x, y, w, h))); });
}

JNIEXPORT jint JNICALL Java_com_quamera_opencv_Mat_nRows(JNIEnv*, jclass, jlong p) { return M(p).rows; }

JNIEXPORT jint JNICALL Java_com_quamera_opencv_Mat_nCols(JNIEnv*, jclass, jlong p) { return M(p).cols; }

JNIEXPORT void JNICALL Java_com_quamera_opencv_Mat_nCopy(JNIEnv* env, jclass, jlong src, jlong dst) {
    guard(env, [&] { M(src).copyTo(M(dst)); });
}

JNIEXPORT void JNICALL Java_com_quamera_opencv_Mat_nFree(JNIEnv*, jclass, jlong p) { delete &M(p); }

JNIEXPORT jobject JNICALL Java_com_quamera_opencv_Mat_nData(JNIEnv* env, jclass, jlong p) {
    return guard(env, [&] {
        Mat& m = M(p);
        if (!m.isContinuous()) throw std::invalid_argument("Mat: pixels are not continuous");
        return env->NewDirectByteBuffer(m.data, m.total() * m.elemSize());
    });
}

// ---- com.quamera.opencv.OpenCV ----

JNIEXPORT void JNICALL Java_com_quamera_opencv_OpenCV_resize(JNIEnv* env, jclass, jlong src, jlong dst, jint w, jint h, jdouble fx, jdouble fy, jint interpolation) {
    guard(env, [&] { cv::resize(M(src), M(dst), Size(w, h), fx, fy, interpolation); });
}

JNIEXPORT void JNICALL Java_com_quamera_opencv_OpenCV_nThreshold(JNIEnv* env, jclass, jlong src, jlong dst, jdouble thresh, jdouble maxval, jint type) {
    guard(env, [&] { cv::threshold(M(src), M(dst), thresh, maxval, type); });
}

// ---- com.quamera.afterfocus.data.AppData: foreground detector ----

JNIEXPORT jlong JNICALL Java_com_quamera_afterfocus_data_AppData_createDetectorNative(JNIEnv* env, jobject, jobject image, jobject mask, jint w, jint h) {
    return guard(env, [&] {
        return reinterpret_cast<jlong>(new Detector{wrap(env, image, h, w, CV_8UC4).clone(), wrap(env, mask, h, w, CV_8UC4).clone()});
    });
}

JNIEXPORT void JNICALL Java_com_quamera_afterfocus_data_AppData_deleteDetectorNative(JNIEnv*, jobject, jlong d) {
    delete reinterpret_cast<Detector*>(d);
}

// cv::grabCut from the drawn mask. margin (newPX, preview pixels): mask pixels deeper than this
// inside the subject are sure foreground, farther outside it sure background, the band between
// is probable. iterations (newPY): grabCut iterations (at least 1). The binary result (255 fg,
// 0 bg) is scaled to the size of dst, which must be an allocated CV_8UC1.
JNIEXPORT void JNICALL Java_com_quamera_afterfocus_data_AppData_detectGCNative(JNIEnv* env, jobject, jlong det, jint margin, jint iterations, jlong dst) {
    guard(env, [&] {
        Detector& d = *reinterpret_cast<Detector*>(det);
        Mat fg, result;
        cv::extractChannel(d.mask, fg, 1);  // green: the same channel in RGBA and BGRA
        result = fg = fg > 127;
        if (cv::countNonZero(fg) && cv::countNonZero(~fg)) {  // grabCut needs both kinds of pixels
            int k = 2 * std::max(0, (int)margin) + 1;
            Mat se = cv::getStructuringElement(cv::MORPH_ELLIPSE, Size(k, k)), sureFg, maybe, gc(fg.size(), CV_8U, cv::Scalar(cv::GC_BGD));
            cv::erode(fg, sureFg, se);
            cv::dilate(fg, maybe, se);
            gc.setTo(cv::GC_PR_BGD, maybe);
            gc.setTo(cv::GC_PR_FGD, fg);
            gc.setTo(cv::GC_FGD, sureFg);
            Mat rgb, bgModel, fgModel;
            cv::cvtColor(d.image, rgb, cv::COLOR_RGBA2RGB);
            cv::grabCut(rgb, gc, cv::Rect(), bgModel, fgModel, std::max(1, (int)iterations), cv::GC_INIT_WITH_MASK);
            result = (gc == cv::GC_FGD) | (gc == cv::GC_PR_FGD);
        }
        Mat& out = M(dst);
        cv::resize(result, result, out.size(), 0, 0, cv::INTER_LINEAR);
        cv::threshold(result, out, 127, 255, cv::THRESH_BINARY);
    });
}

// ---- com.quamera.afterfocus.cif.AfterFocusTool ----

// A new mask at dstW x dstH. antialias smooths the staircase of a binary mask (blur, cut again
// at half, 1 px soft edge). feather > 1 blurs the edge over that many pixels; blurBackground
// makes the feather spread only outward, so the subject keeps 255 up to its edge.
JNIEXPORT jlong JNICALL Java_com_quamera_afterfocus_cif_AfterFocusTool_AdjustForeground(JNIEnv* env, jclass, jlong mask, jint w, jint h, jboolean blurBackground, jboolean antialias, jint feather) {
    return guard(env, [&] {
        const Mat& src = M(mask);
        Mat m = fit(src, Size(w, h)).clone();
        if (antialias) {
            cv::GaussianBlur(m, m, Size(), std::max({1.0, double(w) / src.cols, double(h) / src.rows}));
            cv::threshold(m, m, 127, 255, cv::THRESH_BINARY);
            cv::GaussianBlur(m, m, Size(3, 3), 0);
        }
        if (feather > 1) {
            Mat f;
            cv::GaussianBlur(m, f, Size(feather | 1, feather | 1), 0);
            if (blurBackground) cv::max(m, f, m);
            else m = f;
        }
        return own(m);
    });
}

// In place: mask = max(mask, band). The band (fractions of the height for Vertical, of the width
// for Horizontal) is 255 on the focus line `end` and falls linearly to 0 at `start` and at the
// mirror end + (end - start). Direction None leaves the mask.
JNIEXPORT void JNICALL Java_com_quamera_afterfocus_cif_AfterFocusTool_FadeBackground(JNIEnv* env, jclass, jlong mask, jint direction, jdouble start, jdouble end) {
    guard(env, [&] {
        Mat& m = M(mask);
        if (direction != 1 && direction != 2) return;
        bool vertical = direction == 2;
        int n = vertical ? m.rows : m.cols;
        double e = end * (n - 1), half = std::max(std::abs(end - start) * (n - 1), 1.0);  // 0 first, 1 last row/column
        Mat band(vertical ? n : 1, vertical ? 1 : n, CV_8U);
        for (int i = 0; i < n; i++) band.data[i] = cv::saturate_cast<uchar>(255 * (1 - std::abs(i - e) / half));
        cv::max(m, cv::repeat(band, vertical ? 1 : m.rows, vertical ? m.cols : 1), m);
    });
}

JNIEXPORT jboolean JNICALL Java_com_quamera_afterfocus_cif_AfterFocusTool_IsBinary(JNIEnv* env, jclass, jlong mask) {
    return guard(env, [&]() -> jboolean {
        const Mat& m = M(mask);
        Mat between = (m > 0) & (m < 255);
        return cv::countNonZero(between.reshape(1)) == 0;
    });
}

// Fraction of the height at the bottom edge of the lowest row holding foreground (> 127).
// An empty mask gives 1.0, the image bottom.
JNIEXPORT jdouble JNICALL Java_com_quamera_afterfocus_cif_AfterFocusTool_FindObjectBottom(JNIEnv* env, jclass, jlong mask) {
    return guard(env, [&] {
        Mat rows;
        cv::reduce(M(mask) > 127, rows, 1, cv::REDUCE_MAX);
        for (int y = rows.rows - 1; y >= 0; y--)
            if (rows.at<uchar>(y)) return (y + 1.0) / rows.rows;
        return 1.0;
    });
}

// A new image cropped to the bounding box of the pixels with alpha > 0, colour premultiplied by
// alpha: the layout in which Android stores ARGB_8888 pixels and that copyPixelsFromBuffer takes.
// The channel order is kept (the buffer's own, R,G,B,A on a device). A fully transparent input
// gives one transparent pixel.
JNIEXPORT jlong JNICALL Java_com_quamera_afterfocus_cif_AfterFocusTool_CropTransparencyAndConvertTomRGBA(JNIEnv* env, jclass, jlong p) {
    return guard(env, [&] {
        const Mat& img = M(p);
        Mat a, a4;
        cv::extractChannel(img, a, 3);
        cv::Rect r = cv::boundingRect(a);
        if (r.empty()) return own(Mat::zeros(1, 1, CV_8UC4));
        Mat out = img(r).clone();
        cv::cvtColor(a(r), a4, cv::COLOR_GRAY2RGBA);  // alpha,alpha,alpha,255
        cv::multiply(out, a4, out, 1 / 255.0);
        return own(out);
    });
}

// A new image: the background blurred, blended with the (optionally sharpened) original by the
// mask. blurType 0 lens (p1 aperture, p2 highlight threshold or -1), 1 motion (p1 direction in
// degrees, p2 highlight threshold), 2 zoom (p1, p2 the centre in pixels). Highlights: colour of
// pixels brighter than p2 is raised (up to 1 + kernelSize times, at 255) before blurring, so
// they bloom into visible bokeh shapes.
// sharpen 0..100: unsharp mask of the foreground. `visible` has no effect. callback: its
// onProgress(int) gets 0..100.
JNIEXPORT jlong JNICALL Java_com_quamera_afterfocus_cif_AfterFocusTool_Blur(JNIEnv* env, jclass, jlong image, jlong mask, jint type, jint k, jint sharpen, jint p1, jint p2, jboolean, jobject callback) {
    return guard(env, [&] {
        jmethodID onProgress = callback ? env->GetMethodID(env->GetObjectClass(callback), "onProgress", "(I)V") : nullptr;
        if (!onProgress) env->ExceptionClear();  // a callback without onProgress is skipped
        auto report = [&](int percent) {
            if (onProgress) env->CallVoidMethod(callback, onProgress, percent);
            if (env->ExceptionCheck()) onProgress = nullptr;
        };
        report(0);
        const Mat& img = M(image);
        // Results go to new Mats: a header sharing img's memory would be written through.
        Mat f, blurred, sharp, out;
        if (k > 1) {
            img.convertTo(f, CV_32F);
            if (type != 2 && p2 >= 0 && p2 < 255) {
                Mat gray, g4;
                cv::cvtColor(f, gray, cv::COLOR_RGBA2GRAY);
                Mat gain = cv::max(gray - p2, 0) * (double(k) / (255 - p2)) + 1;
                cv::merge(std::vector<Mat>{gain, gain, gain, Mat::ones(gain.size(), CV_32F)}, g4);
                f = f.mul(g4);
            }
            report(10);
            if (type == 2) zoomBlur(f, k, cv::Point2f(p1, p2));
            else {
                Mat kernel;
                (type == 1 ? motionKernel(k | 1, p1) : apertureKernel(k | 1, p1)).convertTo(kernel, CV_32F);
                cv::flip(kernel, kernel, -1);  // filter2D correlates; flipped, a highlight takes the kernel's shape
                cv::filter2D(f, f, -1, kernel / cv::sum(kernel)[0], Point(-1, -1), 0, cv::BORDER_REFLECT);
            }
            f.convertTo(blurred, CV_8U);
        } else {
            blurred = img;
        }
        report(70);
        if (sharpen > 0) {
            Mat soft;
            cv::GaussianBlur(img, soft, Size(), 2);
            cv::addWeighted(img, 1 + sharpen / 50.0, soft, -sharpen / 50.0, 0, sharp);
        } else {
            sharp = img;
        }
        report(90);
        Mat w = weights(M(mask), img.size());
        cv::blendLinear(sharp, blurred, w, 1 - w, out);
        report(100);
        return own(out);
    });
}

}  // extern "C"
