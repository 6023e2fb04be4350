// Stand-in for the app's native library "afterfocus" (shared helpers of its .cpp files), written
// on OpenCV's core and imgproc modules.
//
// Conventions: images are CV_8UC4 with alpha in channel 3; colour filters read the channels as
// R,G,B (Android's ARGB_8888 memory order). Masks and depth maps are CV_8UC1, 255 = foreground
// (the subject, kept sharp), 0 = background.
#pragma once
#include <jni.h>
#include <algorithm>
#include <stdexcept>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>

using cv::Mat;

// The cv::Mat behind a Java Mat.nativePtr.
inline Mat& M(jlong p) { return *reinterpret_cast<Mat*>(p); }
inline jlong own(const Mat& m) { return reinterpret_cast<jlong>(new Mat(m)); }

// A header over a direct buffer's memory (no copy); throws unless the buffer is direct and large
// enough.
inline Mat wrap(JNIEnv* env, jobject buf, int rows, int cols, int type) {
    void* p = buf ? env->GetDirectBufferAddress(buf) : nullptr;
    if (!p || env->GetDirectBufferCapacity(buf) < (jlong)rows * cols * CV_ELEM_SIZE(type))
        throw std::invalid_argument("not a direct buffer, or too small");
    return Mat(rows, cols, type, p);
}

// Runs f, turning a C++ exception into a Java RuntimeException.
template <class F> auto guard(JNIEnv* env, F f) -> decltype(f()) {
    try {
        return f();
    } catch (const std::exception& e) {
        env->ThrowNew(env->FindClass("java/lang/RuntimeException"), e.what());
        return decltype(f())();
    }
}

// mask at size s (linear resize when the sizes differ).
inline Mat fit(const Mat& mask, cv::Size s) {
    if (mask.size() == s) return mask;
    Mat r;
    cv::resize(mask, r, s, 0, 0, cv::INTER_LINEAR);
    return r;
}

// Per-pixel weights 0..1 of the foreground, from a mask fitted to s.
inline Mat weights(const Mat& mask, cv::Size s) {
    Mat w;
    fit(mask, s).convertTo(w, CV_32F, 1 / 255.0);
    return w;
}
