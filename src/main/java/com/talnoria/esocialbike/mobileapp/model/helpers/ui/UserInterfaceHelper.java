package com.talnoria.esocialbike.mobileapp.model.helpers.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.google.android.material.tabs.TabLayout;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers shared by the screens: unit conversion, showing and hiding views, two-part texts
 * with their own font and size, switch tints, image URLs and the route screens' start for result.
 */
public final class UserInterfaceHelper {

    /**
     * Request code of the screens opened with openActivityForResult. The route screens check it
     * (355) in their onActivityResult.
     */
    private static final int OPEN_ACTIVITY_REQUEST_CODE = 355;

    /**
     * Duration of the background cross-fade, in milliseconds.
     */
    private static final int FADE_DURATION = 300;

    private UserInterfaceHelper() {
    }

    //region Units and screen

    /**
     * Density-independent pixels to pixels, rounded to the nearest pixel. Example: 20 dp on a 3.0
     * density screen gives 60 px.
     */
    public static int fromDpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * One of Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE; ORIENTATION_UNDEFINED
     * without a context (a fragment no longer attached).
     */
    public static int getScreenOrientation(Context context) {
        return context == null ? Configuration.ORIENTATION_UNDEFINED : context.getResources().getConfiguration().orientation;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focused = activity.getCurrentFocus();
        if (focused == null) {
            focused = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * Draws any drawable on a bitmap of its intrinsic size (1x1 when it has none).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    //endregion

    //region Views

    /**
     * Makes every non-null view VISIBLE.
     */
    public static void show(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Makes every non-null view GONE.
     */
    public static void hide(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public static void changeText(TextView textView, int stringRes) {
        if (textView != null) {
            textView.setText(stringRes);
        }
    }

    public static void changeBackgroundDrawable(View view, int drawableRes) {
        if (view != null) {
            view.setBackground(ContextCompat.getDrawable(view.getContext(), drawableRes));
        }
    }

    public static void changeBackgroundColor(View view, int colorRes) {
        if (view != null) {
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), colorRes));
        }
    }

    /**
     * Cross-fades from the view's current background to the given drawable. A view without a
     * background gets the new one at once.
     */
    public static void changeBackgroundDrawableFadeIn(View view, int drawableRes) {
        if (view == null) {
            return;
        }
        Drawable newBackground = ContextCompat.getDrawable(view.getContext(), drawableRes);
        Drawable oldBackground = view.getBackground();
        if (oldBackground == null || newBackground == null) {
            view.setBackground(newBackground);
            return;
        }
        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{oldBackground, newBackground});
        view.setBackground(transition);
        transition.startTransition(FADE_DURATION);
    }

    /**
     * Changes the weight of a view laid out in a LinearLayout; other views are left as they are.
     */
    public static void changeLayoutWeight(View view, float weight) {
        if (view != null && view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.weight = weight;
            view.setLayoutParams(params);
        }
    }

    /**
     * Greys a text out and makes it ignore taps.
     */
    public static void turnTextDisabled(TextView textView) {
        if (textView != null) {
            textView.setEnabled(false);
            textView.setClickable(false);
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.color_grey_alternate));
        }
    }

    /**
     * Tints a drawable (e.g. a view background) with a colour resource.
     */
    public static void setDrawableFilterColor(Context context, int colorRes, Drawable drawable) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static void setSwitchCompactColorDefault(Context context, SwitchCompat switchCompat) {
        tintSwitch(context, switchCompat, R.color.esb_thumb_color_default, R.color.esb_switch_color_default);
    }

    public static void setSwitchCompactColorAlarm(Context context, SwitchCompat switchCompat) {
        tintSwitch(context, switchCompat, R.color.esb_thumb_color_alarm, R.color.esb_switch_color_alarm);
    }

    private static void tintSwitch(Context context, SwitchCompat switchCompat, int thumbColorRes, int trackColorRes) {
        if (context == null || switchCompat == null) {
            return;
        }
        if (switchCompat.getThumbDrawable() != null) {
            DrawableCompat.setTintList(switchCompat.getThumbDrawable(), ContextCompat.getColorStateList(context, thumbColorRes));
        }
        if (switchCompat.getTrackDrawable() != null) {
            DrawableCompat.setTintList(switchCompat.getTrackDrawable(), ContextCompat.getColorStateList(context, trackColorRes));
        }
    }

    /**
     * Gives the tab titles of a TabLayout the medium font.
     */
    public static void setCustomTabFont(Context context, TabLayout tabLayout) {
        if (tabLayout == null) {
            return;
        }
        Typeface typeface = loadFont(context, R.string.font_path_medium);
        if (typeface != null) {
            applyTypeface(tabLayout, typeface);
        }
    }

    private static void applyTypeface(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypeface(group.getChildAt(i), typeface);
            }
        }
    }
    //endregion

    //region Two-part texts

    /**
     * Shows first + second in the text view, each part with its own font (asset path string
     * resources) and its own size in sp.
     */
    public static void combineMultipleStringWithSize(Context context, String first, String second,
                                                     int firstFontRes, int secondFontRes,
                                                     int firstSize, int secondSize, TextView textView) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendPart(context, builder, first, firstFontRes, new AbsoluteSizeSpan(firstSize, true));
        appendPart(context, builder, second, secondFontRes, new AbsoluteSizeSpan(secondSize, true));
        textView.setText(builder);
    }

    /**
     * Like combineMultipleStringWithSize; the second part also gets the given style (a Typeface
     * constant) and colour.
     */
    public static void combineMultipleStringWithSizeAndColor(Context context, String first, String second,
                                                             int firstFontRes, int secondFontRes,
                                                             int firstSize, int secondSize, TextView textView,
                                                             int secondStyle, int secondColorRes) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendPart(context, builder, first, firstFontRes, new AbsoluteSizeSpan(firstSize, true));
        int start = builder.length();
        appendPart(context, builder, second, secondFontRes, new AbsoluteSizeSpan(secondSize, true));
        if (builder.length() > start) {
            builder.setSpan(new StyleSpan(secondStyle), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, secondColorRes)), start,
                    builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
    }

    /**
     * Shows first (in the first font) and second (in the second font) in the text view.
     *
     * @param separateWithSpace a space goes between the parts when both are non-empty
     * @param underlineSecond   the second part is underlined, as a link
     * @param secondOnNewLine   the second part starts on a new line
     */
    public static void mediumAndLightFontFamily(Context context, String first, String second,
                                                int firstFontRes, int secondFontRes, TextView textView,
                                                boolean separateWithSpace, boolean underlineSecond,
                                                boolean secondOnNewLine) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendPart(context, builder, first, firstFontRes, null);
        if (first != null && !first.isEmpty() && second != null && !second.isEmpty()) {
            if (secondOnNewLine) {
                builder.append('\n');
            } else if (separateWithSpace) {
                builder.append(' ');
            }
        }
        int start = builder.length();
        appendPart(context, builder, second, secondFontRes, null);
        if (underlineSecond && builder.length() > start) {
            builder.setSpan(new UnderlineSpan(), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
    }

    /**
     * Shows first + second, each in its own font and at its own size relative to the view's text
     * size (1.0 keeps it).
     */
    public static void setText(TextView textView, String first, String second, int firstFontRes,
                               int secondFontRes, float firstRelativeSize, float secondRelativeSize) {
        Context context = textView.getContext();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendPart(context, builder, first, firstFontRes, new RelativeSizeSpan(firstRelativeSize));
        appendPart(context, builder, second, secondFontRes, new RelativeSizeSpan(secondRelativeSize));
        textView.setText(builder);
    }

    /**
     * Like setText above, with a colour resource for each part.
     */
    public static void setText(TextView textView, String first, String second, int firstFontRes,
                               int secondFontRes, float firstRelativeSize, float secondRelativeSize,
                               int firstColorRes, int secondColorRes) {
        Context context = textView.getContext();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendPart(context, builder, first, firstFontRes, new RelativeSizeSpan(firstRelativeSize));
        if (builder.length() > 0) {
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, firstColorRes)), 0,
                    builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        int start = builder.length();
        appendPart(context, builder, second, secondFontRes, new RelativeSizeSpan(secondRelativeSize));
        if (builder.length() > start) {
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, secondColorRes)), start,
                    builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
    }

    /**
     * Appends text with the font of fontRes and the given size span. Null or empty text appends
     * nothing; a font that can't be loaded leaves the text in the view's font.
     */
    private static void appendPart(Context context, SpannableStringBuilder builder, String text,
                                   int fontRes, Object sizeSpan) {
        if (text == null || text.isEmpty()) {
            return;
        }
        int start = builder.length();
        builder.append(text);
        Typeface typeface = loadFont(context, fontRes);
        if (typeface != null) {
            builder.setSpan(new CalligraphyTypefaceSpan(typeface), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (sizeSpan != null) {
            builder.setSpan(sizeSpan, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Loads (and caches, through Calligraphy) the font whose asset path is the string resource.
     */
    private static Typeface loadFont(Context context, int fontPathRes) {
        if (context == null) {
            return null;
        }
        return TypefaceUtils.load(context.getAssets(), context.getString(fontPathRes));
    }
    //endregion

    //region Images and navigation

    /**
     * Server path + "bikeGetImage" path + "?image=" + the image name.
     */
    public static String getBikeImageUrl(String imageName) {
        return ApplicationSingleton.getApplication().getServerPath()
                + ApplicationSingleton.getApplication().getPath("bikeGetImage")
                + "?image=" + imageName;
    }

    /**
     * Server path + "bikeGetLandscapeBrandImage" path + "?image=" + the brand logo of the bike.
     * A bike without a brand gives an empty image name, so the load fails and the caller hides
     * the logo.
     */
    public static String getBrandImageUrl(BikeEntity bike) {
        String logo = "";
        if (bike != null && bike.getBrandEntity() != null && bike.getBrandEntity().getImgLogo() != null) {
            logo = bike.getBrandEntity().getImgLogo();
        }
        return ApplicationSingleton.getApplication().getServerPath()
                + ApplicationSingleton.getApplication().getPath("bikeGetLandscapeBrandImage")
                + "?image=" + logo;
    }

    /**
     * Starts the screen for result with request code 355, putting every entry as a Serializable
     * extra. A null activity (a detached fragment) starts nothing.
     */
    public static void openActivityForResult(Activity activity, Class<?> activityClass,
                                             HashMap<String, Serializable> extras) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, activityClass);
        if (extras != null) {
            for (Map.Entry<String, Serializable> extra : extras.entrySet()) {
                intent.putExtra(extra.getKey(), extra.getValue());
            }
        }
        activity.startActivityForResult(intent, OPEN_ACTIVITY_REQUEST_CODE);
    }
    //endregion
}
