/*
 * Shows a paged help popup that nearly fills the screen, for one of the sections defined at the
 * end of the class. show decides whether to display it, using the section's preference flag unless
 * forced, then copies the section into the dialog and opens the first page. Each page rebuilds the
 * whole content view: image, title, HTML paragraphs whose img tags resolve through getDrawable,
 * the page counter and the button states. Back, Next and any touch on the root view move between
 * pages, and on dismiss a ticked do-not-show box clears the section's preference.
 */
package com.quamera.afterfocus.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamera.afterfocus.data.AppPrefs;
import com.quamera.afterfocus_pro.R;
import com.quamera.ui.VideoPlayerActivity;

public class HelpDialog extends Dialog implements Html.ImageGetter, View.OnClickListener, View.OnTouchListener, DialogInterface.OnDismissListener {

    /**
     * Reached only through show. The no-title feature must be requested before any content view is
     * set, which showPage does later.
     */
    private HelpDialog(Context context) {
        super(context, R.style.frameless_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setOnDismissListener(this);
    }

    /**
     * sectionId indexes sections, so only 0 to 3 are valid. force forces the dialog
     * to show and sets prefKey to -1, so the do-not-show checkbox is never revealed.
     */
    public static void show(Context context, int sectionId, boolean force) {
        // When not forced, the preference stored under the section's key must be true for the
        // popup to appear. onDismiss writes false there once the user ticks the do-not-show box.
        if (force  ||  AppPrefs.getInstance(context).getBoolean(sections[sectionId].prefKey)) {
            HelpDialog dialog = new HelpDialog(context);
            dialog.pages = sections[sectionId].pages;
            // Starting at -1 lets showPage(true) advance to index 0 for the first page.
            dialog.pageIndex = -1;
            dialog.prefKey = force ? -1 : sections[sectionId].prefKey;
            dialog.videoId = sections[sectionId].videoId;
            dialog.showPage(true);
            dialog.show();

        }
    }

    /**
     * Moves one page forward or back and rebuilds the content. A request past the first or last
     * page is ignored, so with 2 pages at index 1, showPage(true) returns at once and a touch does
     * nothing.
     */
    public void showPage(boolean nextPage) {
        if (nextPage) {
            if (pageIndex == pages.length - 1)
                return;
        } else {
            if (pageIndex == 0)
                return;
        }

        // Setting the content view again discards the previous page's views, including added
        // paragraphs, disabled buttons and the checkbox state, so every page starts from the
        // layout's defaults.
        setContentView(R.layout.help_popup);

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Sizes the window to 98% of the screen width and 95% of its height; a 1080x1920 screen
        // gives 1058x1824 pixels after truncation.
        int dialogWidthPx = (int) (metrics.widthPixels * 0.98);
        int dialogHeightPx = (int) (metrics.heightPixels * 0.95);
        getWindow().setLayout(dialogWidthPx, dialogHeightPx);

        View doNotShowAgain = findViewById(R.id.do_not_show_again);
        if (nextPage) {
            pageIndex++;
            // The do-not-show box is revealed only on the last page and only when prefKey is not
            // -1. Going back rebuilds the layout and resets it.
            if (prefKey != -1  &&  pageIndex == pages.length - 1)
                doNotShowAgain.setVisibility(View.VISIBLE);
        } else
            pageIndex--;
        // A page scale other than 100 shrinks the image's layout height proportionally; at 85, a
        // 400-pixel height becomes 340.
        if (pages[pageIndex].scalePercent != 100) {
            ImageView image = (ImageView) findViewById(R.id.image);
            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
            layoutParams.height = (int) (pages[pageIndex].scalePercent / 100f * layoutParams.height);
            image.setLayoutParams(layoutParams);
        }

        if (pageIndex == 0)
            findViewById(R.id.back).setEnabled(false);
        if (pageIndex == pages.length - 1)
            findViewById(R.id.next).setEnabled(false);

        // Every section defined below uses videoId -1, so this hides the video button for all of
        // them.
        if (videoId == -1)
            findViewById(R.id.video).setVisibility(View.GONE);

        rootView = (ViewGroup) findViewById(R.id.root_view);
        rootView.setOnTouchListener(this);

        ((TextView) findViewById(R.id.title)).setText(pages[pageIndex].titleRes);

        int[] textResIds = pages[pageIndex].textRes;
        int imageResId = pages[pageIndex].imageRes;
        ((ImageView) findViewById(R.id.image)).setImageResource(imageResId);
        textContainer = (ViewGroup) findViewById(R.id.texts);
        // Each string is parsed as HTML with this dialog as the image getter, so img tags load
        // drawables through getDrawable. Each paragraph becomes its own TextView in the texts
        // container, in array order.
        for (int textResId : textResIds) {
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setTextColor(0xFF222222);
            String html = getContext().getResources().getString(textResId);
            Spanned spanned = Html.fromHtml(html, this, null);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setText(spanned);
            textContainer.addView(textView);
        }
        ((TextView) findViewById(R.id.page_no)).setText(String.format("%d/%d", pageIndex + 1, pages.length));

        // Listeners must be attached again on every page because setContentView created fresh
        // views.
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        findViewById(R.id.video).setOnClickListener(this);
        findViewById(R.id.close_popup).setOnClickListener(this);
    }

    @Override
    public Drawable getDrawable(String source) {
        int resId;
        if (source.equals("one"))
            resId = R.drawable.one;
        else if (source.equals("two"))
            resId = R.drawable.two;
        else if (source.equals("bullet"))
            resId = R.drawable.bullet;
        else // Not recognizable tag
            resId = -1;

        if (resId != -1) {
            Drawable drawable = getContext().getResources().getDrawable(resId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        } else
            return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
        case R.id.next:
            showPage(v.getId() == R.id.next);
            break;
        case R.id.close_popup:
            dismiss();
            break;
        case R.id.video:
            // Builds an android.resource URI from the package name and the resource id and passes
            // it to the player as the "uri" extra.
            if (videoId != -1) {
                Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
                String uri = new StringBuilder().append("android.resource://")
                        .append(getContext().getPackageName())
                        .append("/")
                        .append(videoId).toString();
                intent.putExtra("uri", uri);
                getContext().startActivity(intent);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The checkbox belongs to the page built last, so a tick counts only if it is on the page
        // visible when the dialog is dismissed.
        CheckBox doNotShowAgain = (CheckBox) findViewById(R.id.do_not_show_again);
        if (doNotShowAgain != null  &&  doNotShowAgain.isChecked())
            AppPrefs.getInstance(getContext()).setBoolean(prefKey, false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the root view advances one page, like Next. Returning false leaves the
        // event unconsumed, so the view's own touch handling still runs.
        showPage(true);
        return false;
    }

    private ViewGroup rootView;
    private ViewGroup textContainer;
    private HelpPage[] pages;
    /**
     * Resource id for the video button, or -1 to hide it.
     */
    private int videoId;
    /**
     * Index into pages of the page on display; it is -1 until the first showPage.
     */
    private int pageIndex;
    /**
     * Key written on dismiss; -1 for forced shows, which never reveal the checkbox.
     */
    private int prefKey;

    /**
     * Pages appear in array order, so this section's counter reads 1/2, then 2/2.
     */
    private final static HelpPage[] twoShotPages = new HelpPage[] {
        new HelpPage(R.string.howto_twoshot_title, R.drawable.howto_twoshot_1, 90, new int[] { R.string.howto_twoshot_1_1, R.string.howto_twoshot_1_2, R.string.howto_twoshot_1_3 }),
        new HelpPage(R.string.howto_twoshot_title, R.drawable.howto_twoshot_2, 85, new int[] { R.string.howto_twoshot_2_1, R.string.howto_twoshot_2_2 }),
    };
    private final static HelpPage[] calibPages = new HelpPage[] {
        new HelpPage(R.string.howto_calib_title, R.drawable.howto_calib_1, 80, new int[] { R.string.howto_calib_1_1, R.string.howto_calib_1_2 })
    };
    private final static HelpPage[] smartPages = new HelpPage[] {
        new HelpPage(R.string.howto_smart_title, R.drawable.howto_smart_1, 100, new int[] { R.string.howto_smart_1_1 }),
        new HelpPage(R.string.howto_smart_title, R.drawable.howto_smart_2, 100, new int[] { R.string.howto_smart_2_1, R.string.howto_smart_2_2 }),
        new HelpPage(R.string.howto_smart_title, R.drawable.howto_smart_3, 100, new int[] { R.string.howto_smart_3_1, R.string.howto_smart_3_2 }),
        new HelpPage(R.string.howto_smart_title, R.drawable.howto_smart_4, 100, new int[] { R.string.howto_smart_4_1, R.string.howto_smart_4_2 }),
        new HelpPage(R.string.howto_smart_title, R.drawable.howto_smart_5, 100, new int[] { R.string.howto_smart_5_1, R.string.howto_smart_5_2 }),
        new HelpPage(R.string.howto_smart_title, R.drawable.howto_smart_6, 100, new int[] { R.string.howto_smart_6_1 }),
    };
    private final static HelpPage[] manualPages = new HelpPage[] {
        new HelpPage(R.string.howto_manual_title, R.drawable.howto_manual_1, 100, new int[] { R.string.howto_manual_1_1 }),
        new HelpPage(R.string.howto_manual_title, R.drawable.howto_manual_2, 100, new int[] { R.string.howto_manual_2_1 }),
    };
    // First argument is the preference key that controls whether the section is shown
    private final static HelpSection[] sections = new HelpSection[] {
        new HelpSection(5, twoShotPages, -1),
        new HelpSection(6, calibPages, -1),
        new HelpSection(7, smartPages, -1),
        new HelpSection(8, manualPages, -1),
    };
}
