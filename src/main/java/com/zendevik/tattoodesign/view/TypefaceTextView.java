/*
 * A TextView that uses a font loaded from an app asset named in a custom XML attribute. Loaded
 * typefaces go into a static map keyed by asset path and shared by every instance, so each font
 * asset is read once and then reused. The two shorter constructors pass null attributes and a
 * default style of 0 to the full constructor.
 */
package com.zendevik.tattoodesign.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zendevik.tattoodesign.R;

import java.util.HashMap;
import java.util.Map;

public class TypefaceTextView extends TextView {

    private static Map<String, Typeface> mTypefaces;

    public TypefaceTextView(Context context) {
        this(context, null);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The cache is created on first construction and lasts as long as the class.
        if (mTypefaces == null)
            mTypefaces = new HashMap<>();

        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView);

        if (array != null) {
            // The attribute's value is an asset path.
            final String typeface = array.getString(R.styleable.TypefaceTextView_typefaceAsset);

            // Without the attribute, the view keeps the default typeface.
            if (typeface != null) {
                Typeface t;

                if (mTypefaces.containsKey(typeface)) {
                    t = mTypefaces.get(typeface);
                } else {
                    AssetManager a = context.getAssets();
                    t = Typeface.createFromAsset(a, typeface);
                    mTypefaces.put(typeface, t);
                }

                setTypeface(t);
            }

            // Releases the TypedArray for reuse, so it must not be read after this call.
            array.recycle();
        }
    }
}
