/*
 * A view for an icon bitmap with a title, configured from styleable XML attributes. The
 * constructor reads the text, colour, text size, image resource and scale type, decodes the
 * bitmap, and measures the title's bounds once. viewMeasure sizes the view from padding, bitmap
 * and text bounds into the shared width and height fields. viewDraw then reads those fields to
 * place the bitmap. onMeasure and onDraw defer to View's defaults.
 */
package com.veldatix.sdk.floatmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.veldatix.sdk.R;

public class FloatingMenuIconView extends View {
    private String titleText = "";
    private int titleTextColor;
    private int titleTextSize;
    private Bitmap iconBitmap;

    private int iconScaleType;
    private Paint paint;
    private Rect textBoundRect;
    private TextPaint textPaint;

    private Rect rect;

    // 测量得到的宽高
    int width;
    int height;

    public FloatingMenuIconView(Context context) {
        this(context, null);
    }

    public FloatingMenuIconView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingMenuIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads attributes against defStyleAttr with no default style resource.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FloatingMenuIconView,
                defStyleAttr, 0);
        // Only attributes actually set in XML are visited. Unset ones keep their field defaults:
        // empty text, colour 0, size 0, null bitmap and scale type 0. The fallbacks passed to
        // getColor and getDimensionPixelSize apply only to those branches.
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.FloatingMenuIconView_titleText) {
                titleText = typedArray.getString(attr);
            } else if (attr == R.styleable.FloatingMenuIconView_titleTextColor) {
                titleTextColor = typedArray.getColor(attr, Color.BLACK);
            } else if (attr == R.styleable.FloatingMenuIconView_titleTextSize) {
                titleTextSize = typedArray.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue
                        .COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics()));
            } else if (attr == R.styleable.FloatingMenuIconView_image) {
                // The resource id is decoded straight into a bitmap. The view keeps that bitmap
                // instead of a drawable.
                iconBitmap = BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(attr, 0));
            } else if (attr == R.styleable.FloatingMenuIconView_imageScaleType) {
                iconScaleType = typedArray.getInt(attr, 0);
            }
        }
        // The TypedArray is recycled once all values are copied into fields.
        typedArray.recycle();

        rect = new Rect();

        paint = new Paint();
        textBoundRect = new Rect();
        paint.setTextSize(titleTextSize);
        // titleText defaults to empty when the layout gives none. Text bounds are measured once
        // here, at titleTextSize.
        paint.getTextBounds(titleText, 0, titleText.length(), textBoundRect);
        // Built from paint, so it carries the text size set above.
        textPaint = new TextPaint(paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * EXACTLY takes the spec size. AT_MOST takes the wider of padded bitmap and padded text,
     * capped at the spec size. For example, padding 8 per side, bitmap 96 and text 60 give 112,
     * which becomes 100 under AT_MOST 100. UNSPECIFIED leaves the field unchanged.
     */
    private void viewMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);

        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == View.MeasureSpec.AT_MOST) {
            int w = getPaddingLeft() + iconBitmap.getWidth() + getPaddingRight();
            int textW = getPaddingLeft() + textBoundRect.width() + getPaddingRight();
            w = Math.max(w, textW);

            width = Math.min(w, widthSize);
        }

        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == View.MeasureSpec.AT_MOST) {

            // Height stacks the bitmap above the title text.
            int h = getPaddingTop() + iconBitmap.getHeight() + textBoundRect.height() + getPaddingBottom();
            height = Math.min(h, heightSize);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Starts from the padded content area of the measured size.
     */
    private void viewDraw(Canvas canvas) {
        paint.setStrokeWidth(4);
        paint.setColor(titleTextColor);
        paint.setStyle(Paint.Style.FILL);

        rect.left = getPaddingLeft();
        rect.right = width - getPaddingRight();
        rect.top = getPaddingTop();
        rect.bottom = height - getPaddingBottom();


        if (iconScaleType == 0) { // 0 拉伸填满内容区域

            // Scale type 0 stretches the whole bitmap to fill the content rect.
            canvas.drawBitmap(iconBitmap, null, rect, paint);

        }
        else if (iconScaleType == 1) { // 1 原尺寸居中，留出文字高度

            // Scale type 1 keeps the bitmap's own size, centred horizontally and centred
            // vertically in the height left after the text. For example, height 200, text 40 and
            // bitmap 96 give top = 32 and bottom = 128.
            rect.left = width / 2 - iconBitmap.getWidth() / 2;
            rect.right = width / 2 + iconBitmap.getWidth() / 2;
            rect.top = (height - textBoundRect.height()) / 2 - iconBitmap.getHeight() / 2;
            rect.bottom = (height - textBoundRect.height()) / 2 + iconBitmap.getHeight() / 2;

            canvas.drawBitmap(iconBitmap, null, rect, paint);

        }
    }
}
