/*
 * Applies fonts, resource-driven text and button styling to custom text widgets from their XML
 * attributes. Typefaces are loaded once into a static map on the first lookup, from the icon font
 * plus the paired font_keys and font_files arrays. handleWidget reads the SmartWidget attributes,
 * resolves text through the app's resource manager and shrinks text on 1.5-density screens; the
 * ViewGroup overload spreads pipe-separated resource keys across toggle boxes.
 */
package com.elladex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elladex.R;
import com.elladex.factories.ButtonViewModelFactory;
import com.elladex.ui.views.SmartButton;
import com.elladex.ui.views.SmartEditText;
import com.elladex.ui.views.SmartTextView;
import com.elladex.ui.views.SmartToggleBox;
import com.elladex.ui.views.SmartToggleButton;
import com.elladex.view_models.ButtonViewModel;

import java.util.HashMap;

public class FontUtils {

	public enum FontType {
		Normal, Bold, Italic
	}

	/**
	 * Null until the first getFont call; after that it maps font keys to typefaces created from
	 * assets under fonts/.
	 */
	private static HashMap<Object, Typeface> mFonts;
	/**
	 * Zero means not yet read; once set, the value is reused by every later call.
	 */
	private static float mDensity;


	/**
	 * Builds the text in a fixed order: the current text (or the hint of an EditText that has
	 * one), then the resource lookup, the RTL override, upper-casing, newline replacement, and
	 * finally prefix and suffix. For example "Pay\nnow" with upper-casing, newline replacement and
	 * prefix "> " becomes "> PAY NOW".
	 */
	public static void handleWidget(Context context, TextView widget, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SmartWidget);

			widget.setTypeface(getFont(context, typedArray.getString(3)));

			String text = widget.getText().toString();

			if (widget instanceof EditText && widget.getHint() != null) {
				text = widget.getHint().toString();
			}


			String resource = typedArray.getString(5);
			if (resource != null) {
				// The current text is passed as the fallback, and for the listed widget types the
				// resource key is stored as a tag under the widget's own id.
				text = MiscUtils.getApp(context).getResourceManager().getResource(resource, text);

				if (widget instanceof SmartEditText || widget instanceof SmartTextView || widget instanceof SmartButton) {
					widget.setTag(widget.getId(), resource);
				}
			}

			//for RTL
            if (MiscUtils.getApp(context).getStateManager().getLayoutDirectionRTL(context)) {
                // In right-to-left layouts a non-null value at index 6 replaces the text outright,
                // including any result of the resource lookup.
                resource = typedArray.getString(6);
				if (resource != null) {
					text = resource;
				}
			}

			if (typedArray.getBoolean(0, false)) {
				text = text.toUpperCase();
			}

			if (typedArray.getBoolean(4, false)) {
				text = text.replace('\n', ' ');
			}

			String prefix = typedArray.getString(8);
			String suffix = typedArray.getString(7);

			if (prefix != null) {
				text = prefix + text;
			}
			if (suffix != null) {
				text = text + suffix;
			}

			// An EditText shows the result as its hint; other widgets show it as their text.
			if (widget instanceof EditText) {
				widget.setHint(text);
			} else {
				widget.setText(text);
			}

			setButtonResources(context, widget, typedArray);

			// The array must not be read after recycling, so this stays after the last attribute
			// access.
			typedArray.recycle();
		}

		// slightly smaller text on 1.5 density screens
		if (getDensity(context) == 1.5) {
			// Scales the size by 0.95, so 20 px becomes 19 px; this runs even when no attributes
			// were given.
			widget.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (widget.getTextSize() * 0.95));
		}
	}

    /**
     * Acts only on a SmartToggleButton with attributes; its first child must be a ViewGroup that
     * holds the boxes.
     */
    public static void handleWidget(Context context, ViewGroup widget, AttributeSet attrs) {
        if (attrs != null && widget instanceof SmartToggleButton) {

            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SmartWidget);

            String keys = typedArray.getString(5);

            Typeface font = getFont(context, typedArray.getString(3));

            String[] resources = null;
            if (keys != null) {
                // Keys are split on '|', so "yes|no" gives two resolved strings, assigned in order
                // to the first two SmartToggleBox children; later boxes keep their text but still
                // get the font.
                String[] array = keys.split("\\|");
                resources = new String[array.length];
                for (int i = 0; i < array.length; i++) {
                    resources[i] = MiscUtils.getApp(context).getResourceManager().getResource(array[i], null);
                }
            }

            ViewGroup viewGroup2 = ((ViewGroup) widget.getChildAt(0));
            int rc = 0;
            for (int i = 0; i < viewGroup2.getChildCount(); i++) {
                View box = viewGroup2.getChildAt(i);
                if (box instanceof SmartToggleBox) {
                    if (keys != null && rc < resources.length) {
                        ((SmartToggleBox) box).setText(resources[rc]);
                        rc++;
                    }
                    ((SmartToggleBox) box).setTypeface(font);
                }
            }

            typedArray.recycle();
        }
    }


	/**
	 * Sets background and text color from the view model for the style at index 1, and only when
	 * that attribute is present.
	 */
	public static void setButtonResources(Context context, TextView view, TypedArray attrs) {
		if (attrs.hasValue(1)) {
			ButtonViewModel buttonViewModel = ButtonViewModelFactory.getButtonViewModel(context, attrs.getInt(1, 0));
			view.setBackground(buttonViewModel.getBackgroundDrawable());
			view.setTextColor(buttonViewModel.getFontColor());
		}
	}

	public static float getDensity(Context context) {
		if (mDensity == 0) {
			mDensity = MiscUtils.getApp(context).getResources().getDisplayMetrics().density;
		}

		return mDensity;
	}

	public static void setFont(Context context, TextView widget, String key) {
		Typeface font = getFont(context, key);
		widget.setTypeface(font);
	}

	public static Typeface getFont(Context context, int resourceKey) {
	    return getFont(context, context.getResources().getString(resourceKey));
    }

    public static Typeface getFont(Context context, String resourceKey) {
        return getFont(context.getResources(), resourceKey);
    }

	public static Typeface getIconFont(Context context) {
		return getFont(context.getResources(), "icons");
	}

	/**
	 * The first call builds the map from whichever resources it receives; an unknown key falls
	 * back to Typeface.DEFAULT.
	 */
	public static Typeface getFont(Resources resources, String resourceKey) {
		if (mFonts == null) {
			initFonts(resources);
		}

		Typeface typeface = mFonts.get(resourceKey);

		if (typeface == null) {
			return Typeface.DEFAULT;
		}

		return typeface;
	}

	private static void initFonts(Resources resources) {
		mFonts = new HashMap<>();

		// add icons
		mFonts.put("icons", Typeface.createFromAsset(resources.getAssets(), "fonts/" + "trdsymbols.ttf"));

		// add normal fonts
		String[] keys = resources.getStringArray(R.array.font_keys);
		String[] files = resources.getStringArray(R.array.font_files);

		// On a length mismatch only the icon font is registered, so every other key resolves to
		// the default typeface.
		if (keys.length != files.length) {
			return;
		}

		for (int i = 0; i < keys.length; i++) {

			// keys[i] is paired with files[i] by position.
			mFonts.put(keys[i], Typeface.createFromAsset(resources.getAssets(), "fonts/" + files[i]));

		}

	}

}
