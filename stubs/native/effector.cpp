// Stand-in for the app's native library "afterfocus", written on OpenCV (core, imgproc).
// This file: cif.Effector (colour filters by name, two-sided filter through the mask, vignette,
// sticker border).
#include "afterfocus.h"
#include <string>

// A plain colour rule: saturation around the luminance, contrast around 128, then a gain and an
// offset per channel (R, G, B).
struct Look { const char* name; float sat, con, gain[3], offset[3]; };

static const Look looks[] = {
    {"GrayScale1", 0, 1, {1, 1, 1}, {0, 0, 0}},
    {"GrayScale2", 0, 1.4f, {1, 1, 1}, {0, 0, 0}},
    {"Sepia1", 0, 1, {1.2f, 1, .8f}, {10, 5, -5}},
    {"Sepia2", .3f, 1, {1.1f, .95f, .75f}, {15, 5, 0}},
    {"CrossProcess1", 1.2f, 1.2f, {1.1f, 1.05f, .7f}, {0, 5, 35}},
    {"CrossProcess2", 1.1f, 1.2f, {.85f, 1.05f, 1.15f}, {25, 0, -10}},
    {"Vintage", .7f, .9f, {1, .95f, .8f}, {20, 15, 25}},
    {"Antique", .4f, .9f, {1.05f, 1, .8f}, {20, 10, 0}},
    {"Cold", 1, 1, {.9f, 1, 1.15f}, {0, 5, 15}},
    {"Country", 1.1f, 1.05f, {1.05f, 1.05f, .9f}, {5, 10, -5}},
    {"Olive", .8f, 1, {.95f, 1.05f, .8f}, {0, 10, 0}},
    {"Faded", .7f, .75f, {1, 1, 1}, {10, 10, 10}},
    {"Dream", .8f, .8f, {1.05f, .95f, 1.05f}, {25, 15, 25}},
    {"Cocktail", 1.3f, 1.1f, {1.1f, .9f, 1.05f}, {0, 0, 10}},
    {"Sunny", 1.15f, 1.05f, {1.1f, 1.05f, .9f}, {15, 10, 0}},
    {"Cream", .8f, .9f, {1, .97f, .88f}, {25, 20, 10}},
    {"Winter", .6f, 1.05f, {.9f, 1, 1.1f}, {5, 10, 25}},
    {"Kelvin", 1.1f, 1, {1.15f, 1, .75f}, {15, 5, 0}},
    {"Brannan", .8f, 1.3f, {1.05f, 1, .9f}, {10, 0, 0}},
    {"Hefe", 1.2f, 1.25f, {1.05f, 1, .9f}, {5, 0, -5}},
    {"CyanTint", 1, 1, {.85f, 1, 1}, {0, 15, 15}},
    {"YellowTint", 1, 1, {1, 1, .85f}, {15, 15, 0}},
    {"MagentaTint", 1, 1, {1, .85f, 1}, {15, 0, 15}},
};

// img = the 4x5 colour matrix t applied to img, in img's own memory.
static void transform(Mat& img, const Mat& t) {
    Mat out;
    cv::transform(img, out, t);
    out.copyTo(img);
}

// Applies the filter `name` in place; false (and no change) for "None" or an unknown name.
// Clahe equalizes the lightness (Lab L) in 8x8 tiles. Alpha is never changed.
static bool filter(Mat& img, const std::string& name) {
    if (name == "Clahe") {
        Mat rgb, lab;
        std::vector<Mat> ch;
        cv::cvtColor(img, rgb, cv::COLOR_RGBA2RGB);
        cv::cvtColor(rgb, lab, cv::COLOR_RGB2Lab);
        cv::split(lab, ch);
        cv::createCLAHE(2.0, cv::Size(8, 8))->apply(ch[0], ch[0]);
        cv::merge(ch, lab);
        cv::cvtColor(lab, rgb, cv::COLOR_Lab2RGB);
        int fromTo[] = {0, 0, 1, 1, 2, 2};
        cv::mixChannels(&rgb, 1, &img, 1, fromTo, 3);
        return true;
    }
    static const float lum[3] = {.299f, .587f, .114f};
    for (const Look& l : looks) {
        if (name != l.name) continue;
        cv::Mat_<float> t = cv::Mat_<float>::zeros(4, 5);
        for (int c = 0; c < 3; c++) {
            for (int k = 0; k < 3; k++) t(c, k) = l.gain[c] * l.con * ((c == k) * l.sat + (1 - l.sat) * lum[k]);
            t(c, 4) = l.gain[c] * 128 * (1 - l.con) + l.offset[c];
        }
        t(3, 3) = 1;
        transform(img, t);
        return true;
    }
    return false;
}

// One side of Filter2: the filter at strength percent over the unfiltered image, then brightness
// (+255 * bright) and contrast (x (1 + con) around 128).
static Mat side(const Mat& img, const std::string& name, int strength, float bright, float con) {
    Mat f = img.clone();
    if (filter(f, name) && strength < 100) cv::addWeighted(f, strength / 100.0, img, 1 - strength / 100.0, 0, f);
    if (bright != 0 || con != 0) {
        cv::Mat_<float> t = cv::Mat_<float>::zeros(4, 5);
        for (int c = 0; c < 3; c++) {
            t(c, c) = 1 + con;
            t(c, 4) = -128 * con + 255 * bright;
        }
        t(3, 3) = 1;
        transform(f, t);
    }
    return f;
}

static std::string str(JNIEnv* env, jstring s) {
    if (!s) return "";
    const char* c = env->GetStringUTFChars(s, nullptr);
    std::string r(c);
    env->ReleaseStringUTFChars(s, c);
    return r;
}

extern "C" {

// Darkens toward the corners: colour x (1 - rate/255 x d^2), d = 0 at the centre, 1 at a corner.
JNIEXPORT void JNICALL Java_com_quamera_afterfocus_cif_Effector_Vignette(JNIEnv* env, jclass, jlong p, jint rate) {
    guard(env, [&] {
        Mat& img = M(p);
        float k = rate / 255.f, cx = std::max((img.cols - 1) / 2.f, 1.f), cy = std::max((img.rows - 1) / 2.f, 1.f);
        for (int y = 0; y < img.rows; y++) {
            cv::Vec4b* px = img.ptr<cv::Vec4b>(y);
            float v = (y - cy) / cy;
            for (int x = 0; x < img.cols; x++) {
                float u = (x - cx) / cx, g = 1 - k * (u * u + v * v) / 2;
                for (int c = 0; c < 3; c++) px[x][c] = cv::saturate_cast<uchar>(px[x][c] * g);
            }
        }
    });
}

JNIEXPORT void JNICALL Java_com_quamera_afterfocus_cif_Effector_Filter(JNIEnv* env, jclass, jlong p, jstring name) {
    guard(env, [&] { filter(M(p), str(env, name)); });
}

// The foreground side (fg filter at fgStrength %, brightness, contrast) and the background side
// blended per pixel by the mask. `visible` has no effect.
JNIEXPORT void JNICALL Java_com_quamera_afterfocus_cif_Effector_Filter2(JNIEnv* env, jclass, jlong image, jlong mask,
        jfloat fgBright, jfloat fgCon, jstring fgName, jint fgStrength,
        jfloat bgBright, jfloat bgCon, jstring bgName, jint bgStrength, jboolean) {
    guard(env, [&] {
        Mat& img = M(image);
        Mat fg = side(img, str(env, fgName), fgStrength, fgBright, fgCon);
        Mat bg = side(img, str(env, bgName), bgStrength, bgBright, bgCon);
        Mat w = weights(M(mask), img.size()), out;
        cv::blendLinear(fg, bg, w, 1 - w, out);
        out.copyTo(img);
    });
}

// A white border `size` px wide around the foreground (mask > 127), outside the subject.
JNIEXPORT void JNICALL Java_com_quamera_afterfocus_cif_Effector_StickerEffect(JNIEnv* env, jclass, jlong image, jlong mask, jint size) {
    guard(env, [&] {
        Mat& img = M(image);
        Mat fg = fit(M(mask), img.size()) > 127, grown;
        cv::dilate(fg, grown, cv::getStructuringElement(cv::MORPH_ELLIPSE, cv::Size(2 * size + 1, 2 * size + 1)));
        img.setTo(cv::Scalar::all(255), grown & ~fg);
    });
}

}  // extern "C"
