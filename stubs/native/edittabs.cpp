// Stand-in for the app's native library "afterfocus", written on OpenCV (core, imgproc).
// This file: the natives of the older cut screen's SmartEditTab (strokes, cv::watershed) and
// ManualEditTab (a painted drawing).
#include "afterfocus.h"
#include <memory>

using cv::Point;
using cv::Scalar;

// Canvas colours (R, G, B, A): foreground green, mid-ground yellow, background strokes blue.
static const Scalar FG(0, 255, 0, 255), MID(255, 255, 0, 255), BG(0, 0, 255, 255);

// img blended half and half with colour c where `where` is set.
static void tint(Mat& img, const Mat& where, const Scalar& c) {
    Mat t;
    cv::addWeighted(img, 0.5, Mat(img.size(), img.type(), c), 0.5, 0, t);
    t.copyTo(img, where);
}

static jobject buffer(JNIEnv* env, Mat& m) { return env->NewDirectByteBuffer(m.data, m.total() * m.elemSize()); }

static cv::Rect clip(jint x, jint y, jint w, jint h, const Mat& m) { return cv::Rect(x, y, w, h) & cv::Rect(0, 0, m.cols, m.rows); }

// Smart tab. Drawing size = the depth map's; the canvas has the bitmap (image) size, and stroke
// coordinates arrive in image pixels.
struct Smart {
    Mat photo;       // RGBA at the drawing size
    Mat strokes[3];  // foreground, mid, background strokes (255 where drawn)
    Mat segments;    // 255 fg, 128 mid, 0 bg; empty while there is no segmentation
    Mat segImage;    // photo tinted by the segments
    Mat canvas;      // RGBA at the image size
};

static Smart& S(jlong h) { return *reinterpret_cast<Smart*>(h); }

// Manual tab: photo, drawing (255 fg, 100 mid, 0 bg) and canvas all at the drawing size.
struct Manual { Mat photo, drawing, canvas; };

static Manual& Man(jlong h) { return *reinterpret_cast<Manual*>(h); }

extern "C" {

// ---- com.quamera.afterfocus.SmartEditTab ----

JNIEXPORT jlong JNICALL Java_com_quamera_afterfocus_SmartEditTab_initNative(JNIEnv* env, jobject, jobject image, jint w, jint h, jint imageW, jint imageH) {
    return guard(env, [&] {
        auto s = std::make_unique<Smart>();
        s->photo = wrap(env, image, h, w, CV_8UC4).clone();
        for (Mat& m : s->strokes) m = Mat::zeros(h, w, CV_8U);
        s->segImage = s->photo.clone();
        s->canvas = Mat::zeros(imageH, imageW, CV_8UC4);
        return reinterpret_cast<jlong>(s.release());
    });
}

JNIEXPORT void JNICALL Java_com_quamera_afterfocus_SmartEditTab_disposeNative(JNIEnv*, jobject, jlong h) { delete &S(h); }

// A round-capped segment brushSize wide (image pixels) on the layer of alpha: 255 foreground,
// 100 mid, 0 background (nearest of these); a negative alpha erases all layers.
JNIEXPORT void JNICALL Java_com_quamera_afterfocus_SmartEditTab_drawStrokeSegmentNative(JNIEnv* env, jobject, jlong h, jint x0, jint y0, jint x1, jint y1, jint alpha, jint brushSize) {
    guard(env, [&] {
        Smart& s = S(h);
        double sx = double(s.photo.cols) / s.canvas.cols, sy = double(s.photo.rows) / s.canvas.rows;
        Point a(cvRound(x0 * sx), cvRound(y0 * sy)), b(cvRound(x1 * sx), cvRound(y1 * sy));
        int width = std::max(1, cvRound(brushSize * (sx + sy) / 2));
        if (alpha < 0) {
            for (Mat& m : s.strokes) cv::line(m, a, b, 0, width);
        } else {
            cv::line(s.strokes[alpha > 177 ? 0 : alpha > 50 ? 1 : 2], a, b, 255, width);
        }
    });
}

JNIEXPORT void JNICALL Java_com_quamera_afterfocus_SmartEditTab_clearLinesBufferNative(JNIEnv*, jobject, jlong h) {
    for (Mat& m : S(h).strokes) m.setTo(0);
}

JNIEXPORT void JNICALL Java_com_quamera_afterfocus_SmartEditTab_clearSegmentsBufferNative(JNIEnv*, jobject, jlong h) {
    S(h).segments.release();
}

// Segments the photo by cv::watershed from the strokes. false, leaving the segments, when strokes
// of two layers overlap. The 1 px ridges between regions join their brightest neighbour label
// (foreground before mid before background). No strokes: no segmentation.
JNIEXPORT jboolean JNICALL Java_com_quamera_afterfocus_SmartEditTab_watershedNative(JNIEnv* env, jobject, jlong h) {
    return guard(env, [&]() -> jboolean {
        Smart& s = S(h);
        const Mat &f = s.strokes[0], &m = s.strokes[1], &b = s.strokes[2];
        if (cv::countNonZero((f & m) | (f & b) | (m & b))) return false;
        Mat markers = Mat::zeros(f.size(), CV_32S);
        markers.setTo(1, f);
        markers.setTo(2, m);
        markers.setTo(3, b);
        if (!cv::countNonZero(markers)) {
            s.segments.release();
            return true;
        }
        Mat rgb, grown, seg = Mat::zeros(f.size(), CV_8U);
        cv::cvtColor(s.photo, rgb, cv::COLOR_RGBA2RGB);
        cv::watershed(rgb, markers);
        seg.setTo(255, markers == 1);
        seg.setTo(128, markers == 2);
        cv::dilate(seg, grown, Mat());
        grown.copyTo(seg, markers == -1);
        s.segments = seg;
        return true;
    });
}

// The photo with foreground segments tinted green, mid yellow, background dark grey.
JNIEXPORT void JNICALL Java_com_quamera_afterfocus_SmartEditTab_invalidateSegmentImageNative(JNIEnv* env, jobject, jlong h) {
    guard(env, [&] {
        Smart& s = S(h);
        s.segImage = s.photo.clone();
        if (s.segments.empty()) return;
        Mat gray, dark;
        cv::cvtColor(s.photo, gray, cv::COLOR_RGBA2GRAY);
        cv::cvtColor(gray / 2, dark, cv::COLOR_GRAY2RGBA);
        dark.copyTo(s.segImage, s.segments == 0);
        tint(s.segImage, s.segments == 255, FG);
        tint(s.segImage, s.segments == 128, MID);
    });
}

// Renders the segment image with the strokes on top into the canvas inside the rectangle
// (image pixels) and returns the whole canvas, imageW x imageH RGBA.
JNIEXPORT jobject JNICALL Java_com_quamera_afterfocus_SmartEditTab_invalidateCanvasNative(JNIEnv* env, jobject, jlong h, jint x, jint y, jint w, jint hh) {
    return guard(env, [&] {
        Smart& s = S(h);
        cv::Rect r = clip(x, y, w, hh, s.canvas);
        if (!r.empty()) {
            Mat view = s.segImage.clone();
            view.setTo(FG, s.strokes[0]);
            view.setTo(MID, s.strokes[1]);
            view.setTo(BG, s.strokes[2]);
            cv::resize(view, view, s.canvas.size(), 0, 0, cv::INTER_NEAREST);
            view(r).copyTo(s.canvas(r));
        }
        return buffer(env, s.canvas);
    });
}

// Writes the segments into the depth map (255 fg, 128 mid, 0 bg), scaled to its size. Without a
// segmentation the depth map stays as it is.
JNIEXPORT void JNICALL Java_com_quamera_afterfocus_SmartEditTab_applyToDepthMapNative(JNIEnv* env, jobject, jlong h, jlong depth) {
    guard(env, [&] {
        Smart& s = S(h);
        Mat& d = M(depth);
        if (!s.segments.empty()) cv::resize(s.segments, d, d.size(), 0, 0, cv::INTER_NEAREST);
    });
}

// ---- com.quamera.afterfocus.ManualEditTab ----

// image: the photo, imageW x imageH RGBA (as the caller passes it); the drawing and canvas are
// drawW x drawH.
JNIEXPORT jlong JNICALL Java_com_quamera_afterfocus_ManualEditTab_initNative(JNIEnv* env, jobject, jobject image, jint imageW, jint imageH, jint drawW, jint drawH) {
    return guard(env, [&] {
        auto m = std::make_unique<Manual>();
        cv::resize(wrap(env, image, imageH, imageW, CV_8UC4), m->photo, cv::Size(drawW, drawH), 0, 0, cv::INTER_AREA);
        m->drawing = Mat::zeros(drawH, drawW, CV_8U);
        m->canvas = m->photo.clone();
        return reinterpret_cast<jlong>(m.release());
    });
}

JNIEXPORT void JNICALL Java_com_quamera_afterfocus_ManualEditTab_disposeNative(JNIEnv*, jobject, jlong h) { delete &Man(h); }

JNIEXPORT void JNICALL Java_com_quamera_afterfocus_ManualEditTab_copyDepthMapToDrawingNative(JNIEnv* env, jobject, jlong h, jlong depth) {
    guard(env, [&] {
        Mat& d = Man(h).drawing;
        cv::resize(M(depth), d, d.size(), 0, 0, cv::INTER_LINEAR);
    });
}

// A round-capped segment brushSize wide painted with the value alpha (255 fg, 100 mid, 0 bg).
JNIEXPORT void JNICALL Java_com_quamera_afterfocus_ManualEditTab_drawStrokeSegmentNative(JNIEnv* env, jobject, jlong h, jint x0, jint y0, jint x1, jint y1, jint alpha, jint brushSize) {
    guard(env, [&] { cv::line(Man(h).drawing, Point(x0, y0), Point(x1, y1), std::clamp((int)alpha, 0, 255), std::max(1, (int)brushSize)); });
}

JNIEXPORT void JNICALL Java_com_quamera_afterfocus_ManualEditTab_clearDrawingNative(JNIEnv*, jobject, jlong h) {
    Man(h).drawing.setTo(0);
}

// Renders the photo tinted where the drawing is foreground (> 177, green) or mid (51..177,
// yellow) inside the rectangle and returns the whole canvas, drawW x drawH RGBA.
JNIEXPORT jobject JNICALL Java_com_quamera_afterfocus_ManualEditTab_invalidateCanvasNative(JNIEnv* env, jobject, jlong h, jint x, jint y, jint w, jint hh) {
    return guard(env, [&] {
        Manual& m = Man(h);
        cv::Rect r = clip(x, y, w, hh, m.canvas);
        if (!r.empty()) {
            Mat c = m.canvas(r), d = m.drawing(r);
            m.photo(r).copyTo(c);
            tint(c, d > 177, FG);
            tint(c, (d > 50) & (d <= 177), MID);
        }
        return buffer(env, m.canvas);
    });
}

// Copies the drawing into the depth map, scaled to its size.
JNIEXPORT void JNICALL Java_com_quamera_afterfocus_ManualEditTab_applyToDepthMapNative(JNIEnv* env, jobject, jlong h, jlong depth) {
    guard(env, [&] {
        Mat& d = M(depth);
        cv::resize(Man(h).drawing, d, d.size(), 0, 0, cv::INTER_LINEAR);
    });
}

}  // extern "C"
