/*
 * Draws a scanner overlay around the rectangle held in ScanFrame.rectHolder. It dims the area
 * outside the rectangle, draws a thin border, L-shaped corner marks and a text label below it, and
 * moves a glowing oval scan line down the rectangle. Colors and the label are read once from XML
 * attributes in the constructor. The scan line position lives in two static fields that every
 * instance shares. Each onDraw advances the line and then asks for a delayed redraw of the
 * rectangle, so drawing repeats about every 10 ms while a rectangle is available.
 */
package com.bytedance.topgo.base.zxing.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.bytedance.topgo.R;
import com.bytedance.topgo.TopGoApplication;

import unnamed.ScanFrame;
import unnamed.AppState;

/**
 * 扫描框视图
 */
public final class ViewfinderView extends View {

    /**
     * Static, so all ViewfinderView instances share one scan line position. A zero in either field
     * makes the next onDraw reset both from the current rectangle.
     */
    public static int scanLineY = 0;
    /**
     * Set only during that reset, so it keeps the bottom of the rectangle seen at that moment.
     * Afterwards only scanLineY is set back, to the current top.
     */
    public static int scanLineBottom = 0;

    /**
     * One Paint serves every drawing step. onDraw sets its color before each group and clears its
     * shader at the end, so the order of those calls matters.
     */
    public final Paint paint;

    public final int frameColor;
    public final int cornerColor;
    public final String labelText;
    public final int labelColor;
    public final float labelTextSize;
    public final int maskColor;
    public final int gradientColor;

    /**
     * @param color 如：0xffff00ff
     */
    public static int withLowAlpha(int color) {
        // Replaces the first two hex digits, which are the alpha byte of an eight-digit ARGB
        // string, with 20. For example 0xffff00ff gives "ffff00ff", then "ff00ff", then
        // 0x20ff00ff, which has alpha 32 out of 255.
        String hexStr = "20" + Integer.toHexString(color).substring(2);
        return Integer.valueOf(hexStr, 16);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes come from the ViewfinderView styleable, and any attribute left unset falls
        // back to the default given in the call that reads it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewfinderView);

        gradientColor = typedArray.getColor(R.styleable.ViewfinderView_laserColor, 0xFF00);
        cornerColor = typedArray.getColor(R.styleable.ViewfinderView_cornerColor, 0xFF00);
        frameColor = typedArray.getColor(R.styleable.ViewfinderView_frameColor, 0xFFFFFF);
        typedArray.getColor(R.styleable.ViewfinderView_resultPointColor, 0xC0FFFF00);
        maskColor = typedArray.getColor(R.styleable.ViewfinderView_maskColor, 0x60000000);
        typedArray.getColor(R.styleable.ViewfinderView_resultColor, 0xB0000000);
        labelColor = typedArray.getColor(R.styleable.ViewfinderView_labelTextColor, 0x90FFFFFF);
        labelText = typedArray.getString(R.styleable.ViewfinderView_labelText);
        // Read as a plain float and passed straight to Paint.setTextSize, so it is used as a pixel
        // size with no density scaling.
        labelTextSize = typedArray.getFloat(R.styleable.ViewfinderView_labelTextSize, 36.0f);

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect currentFrame = ScanFrame.rectHolder.get();
        // With no rectangle, nothing is drawn and this method schedules no further redraw.
        if(currentFrame == null) return;

        float screenWidth = canvas.getWidth();
        float screenHeight = canvas.getHeight();

        // caliper*2 = 40 px is the arm length of each corner mark and cornerThickness is its
        // width. scanLineHeight is the oval's height, and scanRate is the number of pixels it
        // moves per draw.
        int caliper = 20;
        int cornerThickness = 8;
        int scanLineHeight = 10;
        int scanRate = 5;

        if(scanLineY == 0 || scanLineBottom == 0) {
            scanLineY = currentFrame.top;
            scanLineBottom = currentFrame.bottom;
        }

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(maskColor);
        canvas.drawRect(0, 0, screenWidth, currentFrame.top, paint);
        // The side bands run to bottom + 1 and the right band starts at right + 1, so the mask
        // leaves the rectangle's right and bottom edge pixels uncovered.
        canvas.drawRect(0, currentFrame.top, currentFrame.left, currentFrame.bottom + 1, paint);
        canvas.drawRect(currentFrame.right + 1, currentFrame.top, screenWidth, currentFrame.bottom + 1, paint);
        canvas.drawRect(0, currentFrame.bottom + 1, screenWidth, screenHeight, paint);

        // Draw the border of the framing rect
        paint.setColor(frameColor);
        // Four strips 2 px thick form the top, left, right and bottom edges. The bottom strip
        // spans bottom - 1 to bottom + 1.
        canvas.drawRect(currentFrame.left, currentFrame.top, currentFrame.right + 1, currentFrame.top + 2, paint);
        canvas.drawRect(currentFrame.left, currentFrame.top + 2, currentFrame.left + 2, currentFrame.bottom - 1, paint);
        canvas.drawRect(currentFrame.right - 1, currentFrame.top , currentFrame.right + 1, currentFrame.bottom - 1, paint);
        canvas.drawRect(currentFrame.left, currentFrame.bottom - 1, currentFrame.right + 1 , currentFrame.bottom + 1, paint);

        paint.setColor(cornerColor);
        // Each corner is two overlapping rectangles that form an L. For the top-left corner they
        // span left..left+8 by top..top+40, and left..left+40 by top..top+8.
        canvas.drawRect(currentFrame.left, currentFrame.top, currentFrame.left+cornerThickness, currentFrame.top + caliper*2, paint);
        canvas.drawRect(currentFrame.left, currentFrame.top, currentFrame.left+caliper*2, currentFrame.top + cornerThickness, paint);

        canvas.drawRect(currentFrame.right-cornerThickness, currentFrame.top, currentFrame.right, currentFrame.top + caliper*2, paint);
        canvas.drawRect(currentFrame.right-caliper*2, currentFrame.top, currentFrame.right, currentFrame.top + cornerThickness, paint);

        canvas.drawRect(currentFrame.left, currentFrame.bottom-cornerThickness, currentFrame.left+caliper*2, currentFrame.bottom, paint);
        canvas.drawRect(currentFrame.left, currentFrame.bottom-caliper*2, currentFrame.left+cornerThickness, currentFrame.bottom, paint);

        canvas.drawRect(currentFrame.right-cornerThickness, currentFrame.bottom-caliper*2, currentFrame.right, currentFrame.bottom, paint);
        canvas.drawRect(currentFrame.right-caliper*2, currentFrame.bottom-cornerThickness, currentFrame.right, currentFrame.bottom, paint);

        paint.setColor(labelColor);
        paint.setTextSize(labelTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text is centered at the rectangle's horizontal midpoint, and its baseline sits
        // AppState.dpToPx(..., 40) below the bottom, inside the masked area.
        canvas.drawText(labelText,currentFrame.left + currentFrame.width() / 2,
                currentFrame.bottom + AppState.dpToPx(TopGoApplication.instance, 40), paint);

        paint.setColor(gradientColor);

        LinearGradient linearGradient = new LinearGradient(currentFrame.left, scanLineY,
                currentFrame.left, scanLineY + 10, withLowAlpha(gradientColor), gradientColor,
                Shader.TileMode.MIRROR);
        // Centered on the middle of the 10 px scan band, the gradient runs from full color at the
        // center to the withLowAlpha color at radius 360, then mirrors. It is rebuilt on every
        // draw because its center follows scanLineY.
        RadialGradient radialGradient = new RadialGradient(currentFrame.left + currentFrame.width() / 2,
                scanLineY + 5, 360, gradientColor, withLowAlpha(gradientColor), Shader.TileMode.MIRROR);
        // The sweep and compose shaders are built but never applied
        new SweepGradient(currentFrame.left + currentFrame.width() / 2,
                scanLineY + 10, withLowAlpha(gradientColor), gradientColor);
        new ComposeShader(radialGradient, linearGradient, PorterDuff.Mode.ADD);

        // With this shader set, the oval is filled from the radial gradient rather than from the
        // flat gradientColor.
        paint.setShader(radialGradient);

        // Worked example with top 100 and bottom 400: ovals are drawn at y = 100, 105, ..., 400,
        // which is 61 draws. At y = 405 the line is past the bottom, so that draw shows no oval
        // and y returns to 100.
        if(scanLineY <= scanLineBottom) {
            canvas.drawOval(new RectF(currentFrame.left + 20, scanLineY, currentFrame.right - 20, scanLineY + scanLineHeight), paint);
            scanLineY += scanRate;
        } else {
            scanLineY = currentFrame.top;
        }

        // The shader is cleared because the same Paint draws the mask and border on the next call,
        // and a leftover shader would color them.
        paint.setShader(null);

        // 局部更新，不清屏
        postInvalidateDelayed(10, currentFrame.left, currentFrame.top, currentFrame.right, currentFrame.bottom);
    }
}
